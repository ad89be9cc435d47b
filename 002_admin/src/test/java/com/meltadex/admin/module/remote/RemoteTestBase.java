package com.meltadex.admin.module.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.apollo.msg.SealedMessage;
import com.meltadex.admin.BaseWebTest;
import com.meltadex.admin.module.remote.callback.sender.CallbackConf;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.springframework.http.MediaType;

import stubs.http.HttpStandIn;
import stubs.platform.PlatformServer;

/**
 * 发票/回传测试基类：HTTP 替身（OA、X计划、ERP）在本进程的空闲端口上，回传地址指向它；
 * 销方 P7T（两个 MI），数据不回滚（异步处理线程要看到），测试后按销方删除。
 */
public abstract class RemoteTestBase extends BaseWebTest {

    protected static final String SELLER = "P7T";
    /**
     * Never cleared, so it holds the requests of every test in the run, and searches must match on
     * text unique to the test.
     */
    protected static final ByteArrayOutputStream HTTP = new ByteArrayOutputStream();
    protected static final String HTTP_URL;

    static {
        try {
            int port = freePort();
            new HttpStandIn(new PrintStream(HTTP, true, "UTF-8")).start(port);
            HTTP_URL = "http://127.0.0.1:" + port;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Before
    public void seed() throws Exception {
        urls(HTTP_URL);
        waitFor(() -> PLATFORM.isConnected("meltadex_client"));
        // The seller gets mi_code MIA,MIB, and user 1 is granted it through sys_user_data_auth on
        // the next line.
        jdbc.update("insert into sys_company (org_code, org_name, mi_code) values (?, '测试销方P7', 'MIA,MIB')", SELLER);
        jdbc.update("insert into sys_user_data_auth (user_id, company_id) select 1, id from sys_company where org_code = ?", SELLER);
    }

    /** 回传地址（CallbackConf 的静态值，应用启动时取自配置） */
    protected static void urls(String base) {
        CallbackConf.oaOpenCallbackUrl = base + "/oa/open";
        CallbackConf.oaCancelCallbackUrl = base + "/oa/cancel";
        CallbackConf.oaRedrushCallbackUrl = base + "/oa/redrush";
        CallbackConf.xplanOpenCallbackUrl = base + "/xplan/open";
        CallbackConf.xplanCancelCallbackUrl = base + "/xplan/cancel";
        CallbackConf.xplanRedrushCallbackUrl = base + "/xplan/redrush";
        CallbackConf.erpOpenCallbackUrl = base + "/erp/open";
        CallbackConf.erpCancelCallbackUrl = base + "/erp/cancel";
        CallbackConf.erpRedrushCallbackUrl = base + "/erp/redrush";
    }

    @After
    public void clean() {
        // Details are deleted first, found through their main rows, because the sub-select needs
        // those main rows to still exist.
        jdbc.update("delete from t_seller_invoice_detail where tsim_id in (select tsim_id from t_seller_invoice_main where seller_no = ?)", SELLER);
        jdbc.update("delete from t_seller_invoice_main where seller_no = ?", SELLER);
        jdbc.update("delete from t_seller_settlement_detail where tssm_id in (select tssm_id from t_seller_settlement_main where seller_code = ?)", SELLER);
        jdbc.update("delete from t_seller_settlement_main where seller_code = ?", SELLER);
        jdbc.update("delete from t_receipt_make_Invoice where org_code = ?", SELLER);
        jdbc.update("delete from t_public_receipt where org_code = ?", SELLER);
        jdbc.update("delete from sys_user_data_auth where company_id in (select id from sys_company where org_code = ?)", SELLER);
        jdbc.update("delete from sys_company where org_code = ?", SELLER);
    }

    protected JSONObject postJson(String url, String json) throws Exception {
        return JSON.parseObject(mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(json))
                .andReturn().getResponse().getContentAsString());
    }

    /** 结算单（明细两行，行号 1、2），业务类型 type，来源 source，返回结算单号 */
    protected String settlement(String source, String businessType, String amount) {
        // System.nanoTime gives a different value on each call within the run, so settlement and
        // order numbers do not clash with rows from other tests.
        String no = "S" + System.nanoTime();
        jdbc.update("insert into t_seller_settlement_main (settlement_no, order_no, seller_code, invoice_type, purchaser_name, "
                + "amount_with_tax, settlement_status, data_source, business_type, project_code, email, customer_code) "
                + "values (?, ?, ?, 'c', '购方甲', ?, '02', ?, ?, 'ACC1', 'a@b.cn', 'CU1')", no, "O" + no, SELLER, amount, source, businessType);
        // The two detail lines are fixed at 100 and 50, 150 in all, whatever amount is passed; the
        // union inserts both from the main row just written.
        jdbc.update("insert into t_seller_settlement_detail (tssm_id, settlement_no, order_item_no, item_name, quantity, amount_with_tax, "
                + "tax_rate, unit_price) select tssm_id, settlement_no, 1, '柜', 1, 100, 13, 100 from t_seller_settlement_main where settlement_no = ? "
                + "union all select tssm_id, settlement_no, 2, '门', 1, 50, 13, 50 from t_seller_settlement_main where settlement_no = ?", no, no);
        return no;
    }

    /** 发票（状态 1，当月开具） */
    protected String invoice(String code, String settlementNo, String amount, String openSource) {
        // paper_drew_date is today's date as yyyyMMdd, which puts the invoice in the current
        // month; the invoice number is code plus N, and that is what the method returns.
        jdbc.update("insert into t_seller_invoice_main (status, invoice_type, invoice_code, invoice_no, paper_drew_date, amount_with_tax, "
                + "seller_no, settlement_no, open_no, open_source, account_code, is_redrush, purchaser_name) values "
                + "('1', 'c', ?, ?, date_format(now(), '%Y%m%d'), ?, ?, ?, 'O1', ?, 'ACC1', '1', '购方甲')",
                code, code + "N", amount, SELLER, settlementNo, openSource);
        return code + "N";
    }

    /** 平台替身把一条消息推给应用的 clientUserId */
    protected void push(String requestName, Map<String, String> others, Object payload) throws Exception {
        // Waits for the connection again before pushing, since the message is addressed to
        // meltadex_client.
        waitFor(() -> PLATFORM.isConnected("meltadex_client"));
        // Copies others so that adding the destination header leaves the caller's map unchanged.
        Map<String, String> o = new HashMap<>(others);
        o.put("others_destinations", "[\"meltadex_client\"]");
        PlatformServer.push("127.0.0.1", PORT, new SealedMessage(new SealedMessage.Header("platform", requestName, o),
                new SealedMessage.Payload(payload)));
    }

    /**
     * Turns alternating keys and values into a map, so others("a", "1", "b", "2") gives {a=1,
     * b=2}; an odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    protected static Map<String, String> others(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    /** HTTP 替身记录的、路径为 path 且请求体含 text 的一行 */
    protected JSONObject received(String path, String text) throws Exception {
        // A one-element array, so the lambda can set the result.
        JSONObject[] found = new JSONObject[1];
        waitFor(() -> {
            // Each poll re-reads the whole buffer, and when several lines match, the last one
            // wins.
            for (String l : new String(HTTP.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
                if (l.contains("\"path\":\"" + path + "\"") && l.contains(text)) {
                    found[0] = JSON.parseObject(l);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** 平台替身记录的、requestName 为 name 且含全部 texts 的消息数 */
    protected long sent(String name, String... texts) {
        // Unlike received, this counts once without waiting, so callers wait first, for example
        // with expect, before calling it.
        return new String(RECORD.toByteArray(), StandardCharsets.UTF_8).lines()
                .filter(l -> l.contains("\"requestName\":\"" + name + "\"") && java.util.Arrays.stream(texts).allMatch(l::contains)).count();
    }

    /** 等到 sql 的第一列值为 expected（异步处理完成） */
    protected void expect(String expected, String sql, Object... args) throws Exception {
        String[] v = new String[1];
        for (int i = 0; i < 100; i++) {
            // Takes the first row's value, or null when the query returns no rows, which never
            // equals expected.
            v[0] = jdbc.queryForList(sql, String.class, args).stream().findFirst().orElse(null);
            if (expected.equals(v[0])) {
                return;
            }
            Thread.sleep(100);
        }
        // After about ten seconds, this assert reports the last value read.
        assertEquals(expected, v[0]);
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks up to 100 times at 100 ms; the final assertTrue calls the condition once more, so
        // a condition that turns true late still passes.
        for (int i = 0; i < 100 && !condition.call(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }
}
