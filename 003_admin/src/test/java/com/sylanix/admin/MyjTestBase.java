/*
 * A shared Spring Boot test base. Its static block starts the platform and HTTP doubles on free
 * ports before any context loads and points the app's properties at them; their output buffers are
 * read back as one JSON object per line. Tests act through MockMvc and JdbcTemplate, then search
 * the buffers with platform and http, or poll with await. Before every test, rows whose order_no
 * starts with TJ are deleted, so each test works on its own TJ numbers.
 */
package com.sylanix.admin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.apollo.msg.SealedMessage;
import com.sylanix.admin.common.utils.EncryptUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import stubs.http.HttpStandIn;
import stubs.platform.PlatformServer;

/**
 * One context for all tests, against MariaDB (database myj), the platform stand-in and the HTTP
 * stand-in, both started here on free ports. Each test works on order numbers starting with "TJ".
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = MyjApplication.class)
@AutoConfigureMockMvc
public abstract class MyjTestBase {

    /**
     * These buffers live for the whole JVM and are never cleared, so every lookup filters by
     * request name or path and by text.
     */
    protected static final ByteArrayOutputStream PLATFORM = new ByteArrayOutputStream();
    protected static final ByteArrayOutputStream HTTP = new ByteArrayOutputStream();
    protected static final int PLATFORM_PORT;
    protected static final String HTTP_HOST;

    static {
        try {
            PLATFORM_PORT = freePort();
            int httpPort = freePort();
            HTTP_HOST = "127.0.0.1:" + httpPort;
            new PlatformServer(new PrintStream(PLATFORM, true, "UTF-8")).start(PLATFORM_PORT);
            new HttpStandIn(new PrintStream(HTTP, true, "UTF-8")).start(httpPort);
            // Set during class initialisation, which runs before SpringRunner builds the context,
            // so the app's Environment sees these ports and URLs.
            System.setProperty("calnelor.apollo.netty.port", String.valueOf(PLATFORM_PORT));
            System.setProperty("calnelor.apollo.http.baseUrl", "http://" + HTTP_HOST + "/device/status");
            System.setProperty("calnelor.dingTalk.dingUrl", "http://" + HTTP_HOST + "/robot/send");
            System.setProperty("calnelor.wechat.wxUrl", "http://" + HTTP_HOST + "/cgi-bin/webhook/send");
        } catch (Exception e) {
            // Any failure to start the doubles fails class initialisation, and with it every test.
            throw new IllegalStateException(e);
        }
    }

    @Autowired
    protected MockMvc mvc;
    @Autowired
    protected JdbcTemplate jdbc;

    @Before
    public void resetOwnRows() {
        // Runs before each test, so a number reused from an earlier run does not hit the
        // duplicate-order check.
        jdbc.update("DELETE FROM t_seller_settlement_detail WHERE order_no LIKE 'TJ%'");
        jdbc.update("DELETE FROM t_seller_settlement_main WHERE order_no LIKE 'TJ%'");
        jdbc.update("DELETE FROM t_seller_invoice_detail WHERE order_no LIKE 'TJ%'");
        jdbc.update("DELETE FROM t_seller_invoice_main WHERE order_no LIKE 'TJ%'");
    }

    protected static int freePort() throws Exception {
        // Port 0 lets the OS pick a free port; the socket is closed at once so the caller can bind
        // it.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** A settlement with two lines: 113.00 at 13% (no discount) and 50.00 at 6% (discount 10.00). */
    protected static JSONObject settlement(String orderNo, String systemCode, String ip) {
        // fastjson accepts the unquoted keys. The header discount of 10 matches line B's discount,
        // and the lines total 113 + 50 = 163.
        JSONObject s = JSON.parseObject("{operateType:'1',contractNo:'HT1',orderDate:'20261212',invoiceType:'ce',"
                + "sellerCode:'S001',companyCode:'C001',purchaserName:'购方',outerDiscountWithTax:10,details:["
                + "{itemNo:'1',itemCode:'101',itemName:'A',unitPrice:113,quantity:1,taxRate:13,amountWithTax:113.00,outerDiscountWithTax:0},"
                + "{itemNo:'2',itemCode:'102',itemName:'B',unitPrice:50,quantity:1,taxRate:6,amountWithTax:50.00,outerDiscountWithTax:10.00}]}");
        // fluentPut returns the same object, so the three puts chain.
        return s.fluentPut("orderNo", orderNo).fluentPut("systemCode", systemCode).fluentPut("ipAddress", ip);
    }

    protected JSONObject call(String action, JSONObject body, String sign) throws Exception {
        String rsp = mvc.perform(post("/api/MyjInvoice/" + action).header("sign", sign)
                .contentType(MediaType.APPLICATION_JSON).content(body.toJSONString()))
                .andReturn().getResponse().getContentAsString();
        return JSON.parseObject(rsp);
    }

    protected JSONObject call(String action, JSONObject body) throws Exception {
        // The default sign is the MD5 of a fixed prefix, the orderNo and a fixed suffix. A body
        // without orderNo puts the text "null" in the middle.
        return call(action, body, EncryptUtil.md5Encrypt("myj-app" + body.getString("orderNo") + "myj-secret"));
    }

    /** Applies a settlement for the MFS system at the HTTP stand-in and gives its tssm_id. */
    protected Long apply(String orderNo) throws Exception {
        call("apply", settlement(orderNo, "MFS", HTTP_HOST));
        // queryForObject throws if apply stored no row for this number.
        return jdbc.queryForObject("SELECT tssm_id FROM t_seller_settlement_main WHERE order_no = ?", Long.class, orderNo);
    }

    protected Map<String, Object> row(String orderNo) {
        // Throws EmptyResultDataAccessException when no row matches.
        return jdbc.queryForMap("SELECT * FROM t_seller_settlement_main WHERE order_no = ?", orderNo);
    }

    protected static List<JSONObject> records(ByteArrayOutputStream out) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        String text = out.toString("UTF-8");
        // Parses only up to the last newline so a line still being written is skipped. With no
        // newline yet, the substring is empty, split gives one empty string, and the blank check
        // drops it.
        for (String line : text.substring(0, text.lastIndexOf('\n') + 1).split("\n")) {
            if (!line.trim().isEmpty()) {
                list.add(JSON.parseObject(line));
            }
        }
        return list;
    }

    /** Messages the platform received with this requestName whose text contains the given text. */
    protected static List<JSONObject> platform(String requestName, String text) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject m : records(PLATFORM)) {
            // The text is matched against the whole re-serialised message, header included.
            if (requestName.equals(m.getJSONObject("header").getString("requestName")) && m.toJSONString().contains(text)) {
                list.add(m);
            }
        }
        return list;
    }

    /** Requests the HTTP stand-in received on this path whose body contains the given text. */
    protected static List<JSONObject> http(String path, String text) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject r : records(HTTP)) {
            // The path must match exactly. An empty text matches every request on that path, which
            // is how tests ask for all of them.
            if (r.getString("path").equals(path) && r.getString("body").contains(text)) {
                list.add(r);
            }
        }
        return list;
    }

    protected static String header(JSONObject httpRecord, String name) {
        JSONArray values = httpRecord.getJSONObject("headers").getJSONArray(name);
        // Returns null when the header is absent, and otherwise only its first value.
        return values == null ? null : values.getString(0);
    }

    /** Sends a message from user "from" to the app through the platform stand-in; gives its msgId. */
    protected static String push(String from, String requestName, Map<String, String> others, Object payload) throws Exception {
        // Adds the app's client as the destination, changing the caller's map.
        others.put("others_destinations", "[\"myj-client\"]");
        SealedMessage msg = new SealedMessage(new SealedMessage.Header(from, requestName, others),
                new SealedMessage.Payload(payload));
        PlatformServer.push("127.0.0.1", PLATFORM_PORT, msg);
        // Returned so tests can find the receipt that cites it as sourceMsgId.
        return msg.getHeader().getMsgId();
    }

    protected static void await(Callable<Boolean> done) throws Exception {
        // Checks up to 100 times, 100 ms apart, which is about 10 s.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(100);
        }
        // One final check catches a condition that became true during the last sleep.
        if (!done.call()) {
            throw new AssertionError("not done in 10 s");
        }
    }
}
