/*
 * Drives settlement uploads in two ways: by posting ids to /seller/settlement/upload through
 * MockMvc, and by calling the sellerScheduled jobs directly instead of waiting for their
 * schedules. Both tests check the row after the upload and that an apply-bill message reached the
 * platform.
 */
package com.sylanix.admin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sylanix.admin.module.seller.scheduled.sellerScheduled;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/** Job 4: /seller/settlement/upload and the scheduled uploads of status 01 and stale 02 settlements. */
public class UploadTest extends MyjTestBase {

    @Autowired
    private sellerScheduled scheduled;

    @Test
    public void uploadSendsApplyBillAndMarks02() throws Exception {
        Long id = apply("TJ4A");
        // The body is a JSON array of settlement ids, such as "[42]" for one id.
        mvc.perform(post("/seller/settlement/upload").contentType(MediaType.APPLICATION_JSON).content("[" + id + "]"))
                .andExpect(jsonPath("$.code").value("0"));
        assertEquals("02", row("TJ4A").get("settlement_status"));
        assertEquals(1, row("TJ4A").get("request_count"));
        JSONObject msg = platform("settlementUpload", "TJ4A").get(0);
        assertEquals("myj-client", msg.getJSONObject("header").getString("userId"));
        assertEquals("myj-appkey", msg.getJSONObject("header").getJSONObject("others").getString("appKey"));
        // payload.obj holds the bill as JSON text, so it is parsed again.
        JSONObject bill = JSON.parseObject(msg.getJSONObject("payload").getString("obj"));
        JSONObject main = bill.getJSONArray("main").getJSONObject(0);
        assertEquals("1", main.getString("status"));
        // Amounts compare as text, with two decimals for amountWithTax and six for unitPrice, so a
        // change of scale fails here.
        assertEquals("163.00", main.getString("amountWithTax"));
        assertEquals("10001", main.getJSONArray("details").getJSONObject(0).getString("orderItemNo"));
        assertEquals("113.000000", main.getJSONArray("details").getJSONObject(0).getString("unitPrice"));
        assertEquals("购方", bill.getJSONArray("title").getJSONObject(0).getString("name"));
        assertEquals("MYJ", bill.getString("groupFlag"));
    }

    @Test
    public void scheduledUploadsWaitingAndStaleUploadingSettlements() throws Exception {
        apply("TJ4B");
        apply("TJ4C");
        // Status '02' with a create_time 31 minutes back makes TJ4C a stale upload that the
        // holding job must resend, raising its count to 2.
        jdbc.update("UPDATE t_seller_settlement_main SET settlement_status='02', request_count=1, "
                + "create_time = NOW() - INTERVAL 31 MINUTE WHERE order_no='TJ4C'");
        scheduled.uploadSettlementByWait();
        // The wait job runs first, so TJ4B is already '02' at this point; its create_time is
        // recent, and the count of 1 asserted below shows it is not sent again.
        scheduled.uploadSettlementByHolding();
        await(() -> "02".equals(row("TJ4B").get("settlement_status")) && Integer.valueOf(2).equals(row("TJ4C").get("request_count")));
        assertEquals(1, row("TJ4B").get("request_count"));
        assertTrue(!platform("settlementUpload", "TJ4B").isEmpty());
        assertTrue(!platform("settlementUpload", "TJ4C").isEmpty());
    }
}
