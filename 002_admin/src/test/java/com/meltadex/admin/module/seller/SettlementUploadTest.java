/*
 * Checks that posting two settlement ids to /seller/settlement/upload sends one settlementUpload
 * message per settlement to the platform double, and that each message carries the header
 * credentials and groupFlag for its settlement's group. The second settlement gets its group_flag
 * changed in the database first, so the two messages must differ. Messages are read back from the
 * RECORD buffer with recorded, which polls because sending is asynchronous. Both rows must end in
 * settlement_status 02.
 */
package com.meltadex.admin.module.seller;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * 任务6：/seller/settlement/upload 经 NettyClient 向平台（测试内启动的替身）发送 settlementUpload
 */
public class SettlementUploadTest extends SellerTestBase {

    /** 平台替身记录的、posNo 为 no 的 settlementUpload 消息 */
    private JSONObject recorded(String no) throws Exception {
        // Polls up to 100 times, 100 ms apart, so it waits about 10 s before failing. The whole
        // buffer is decoded again on each pass because new lines may have arrived.
        for (int i = 0; i < 100; i++) {
            for (String l : new String(RECORD.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
                // Matches by substring only, so the first line that mentions both the request name
                // and the number wins.
                if (l.contains("settlementUpload") && l.contains(no)) {
                    return JSON.parseObject(l);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no settlementUpload for " + no);
    }

    @Test
    public void uploadSendsOneMessagePerSettlementWithTheSchmidtSwitchAndMarksThem02() throws Exception {
        // The nanoTime suffix gives each run a value no earlier run used.
        long sfy = settlement(SELLER, "P6U-SFY-" + System.nanoTime());
        long schmidt = settlement("108", "P6U-108-" + System.nanoTime());
        jdbc.update("update t_seller_settlement_main set group_flag = 'Schmidt' where tssm_id = ?", schmidt);
        // The body is a JSON array of the two tssm_id values, in the same order they were created.
        String r = body(post("/seller/settlement/upload").contentType("application/json").content("[" + sfy + "," + schmidt + "]"));
        assertEquals("0", JSON.parseObject(r).getString("code"));

        // The message is looked up by the settlement_no the database holds, not by the value
        // passed to settlement.
        JSONObject m = recorded(jdbc.queryForObject("select settlement_no from t_seller_settlement_main where tssm_id = ?", String.class, sfy));
        assertEquals("meltadex_client", m.getJSONObject("header").getString("userId"));
        assertEquals("meltadex_appkey", m.getJSONObject("header").getJSONObject("others").getString("appKey"));
        // payload.obj is a JSON string, not an object, so it is parsed a second time.
        JSONObject bill = JSON.parseObject(m.getJSONObject("payload").getString("obj"));
        assertEquals("SFY", bill.getString("groupFlag"));
        JSONObject main = bill.getJSONArray("main").getJSONObject(0);
        // 表头 290 + 明细含税折扣 10
        assertEquals(0, new BigDecimal("300").compareTo(main.getBigDecimal("amountWithTax")));
        assertEquals("测试销方P6", main.getString("sellerName"));
        assertEquals(2, main.getJSONArray("details").size());
        assertEquals("购方甲公司", bill.getJSONArray("title").getJSONObject(0).getString("name"));

        JSONObject s = recorded(jdbc.queryForObject("select settlement_no from t_seller_settlement_main where tssm_id = ?", String.class, schmidt));
        assertEquals("schmidt_client", s.getJSONObject("header").getString("userId"));
        assertEquals("schmidt_appkey", s.getJSONObject("header").getJSONObject("others").getString("appKey"));
        assertEquals("Schmidt", JSON.parseObject(s.getJSONObject("payload").getString("obj")).getString("groupFlag"));
        // One query counts both ids with status 02, so a result of 2 means the upload marked every
        // sent settlement.
        assertEquals(2, (int) jdbc.queryForObject("select count(*) from t_seller_settlement_main where tssm_id in (?, ?) and settlement_status = '02'",
                Integer.class, sfy, schmidt));
    }
}
