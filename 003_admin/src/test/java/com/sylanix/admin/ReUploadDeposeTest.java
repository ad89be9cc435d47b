/*
 * Exercises the reUpload and depose endpoints on settlements created by apply, setting up each
 * case by editing t_seller_settlement_main through jdbc. Each test checks the JSON reply of call,
 * the stored row, and what reached the platform or the callback endpoint. Each test uses its own
 * order numbers, so no row is shared between tests.
 */
package com.sylanix.admin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 2: POST /api/MyjInvoice/reUpload and /depose. */
public class ReUploadDeposeTest extends MyjTestBase {

    /**
     * operateType is left null for reUpload, while depose uses "0" to pause and "9" to delete.
     */
    private static JSONObject order(String orderNo, String operateType) {
        return new JSONObject().fluentPut("orderNo", orderNo).fluentPut("operateType", operateType);
    }

    @Test
    public void reUploadSendsAgainWhileUploading() throws Exception {
        apply("TJ2A");
        // Status '02' is the one state these tests accept for reUpload, and request_count must
        // then go from 1 to 2.
        jdbc.update("UPDATE t_seller_settlement_main SET settlement_status='02', request_count=1 WHERE order_no='TJ2A'");
        assertEquals(1, (int) call("reUpload", order("TJ2A", null)).getInteger("result"));
        await(() -> Integer.valueOf(2).equals(row("TJ2A").get("request_count")));
        assertTrue(!platform("settlementUpload", "TJ2A").isEmpty());
    }

    @Test
    public void reUploadOfOtherStatusIsRefusedAndCalledBack() throws Exception {
        apply("TJ2B");
        // A refused reUpload still calls back, carrying the stored result_msg with result 0.
        jdbc.update("UPDATE t_seller_settlement_main SET settlement_status='00', result_msg='税号有误' WHERE order_no='TJ2B'");
        assertEquals("该结算单【TJ2B】状态不是【上传中】，无法操作；", call("reUpload", order("TJ2B", null)).getString("resultMsg"));
        await(() -> !http("/mfs/settlement/callback", "TJ2B").isEmpty());
        JSONObject body = JSON.parseObject(http("/mfs/settlement/callback", "TJ2B").get(0).getString("body"));
        assertEquals("税号有误", body.getString("resultMsg"));
        assertEquals(0, (int) body.getInteger("result"));
        assertEquals("该结算单【TJ2X】不存在，无法操作；", call("reUpload", order("TJ2X", null)).getString("resultMsg"));
    }

    @Test
    public void pauseSendsStatusZeroAndMarks06KeepingRequestCount() throws Exception {
        apply("TJ2C");
        // A count of 3 set before pausing shows that depose changes the status to '06' but leaves
        // the count alone.
        jdbc.update("UPDATE t_seller_settlement_main SET request_count=3 WHERE order_no='TJ2C'");
        assertEquals(1, (int) call("depose", order("TJ2C", "0")).getInteger("result"));
        assertEquals("06", row("TJ2C").get("settlement_status"));
        assertEquals(3, row("TJ2C").get("request_count"));
        await(() -> !platform("settlementUpload", "TJ2C").isEmpty());
        // The bill travels as JSON text in payload.obj, so it is parsed a second time to reach
        // main[0].
        JSONObject main = JSON.parseObject(platform("settlementUpload", "TJ2C").get(0).getJSONObject("payload")
                .getString("obj")).getJSONArray("main").getJSONObject(0);
        assertEquals("0", main.getString("status"));
    }

    @Test
    public void deleteSendsStatusNineAndRemovesSettlementAndLines() throws Exception {
        Long id = apply("TJ2D");
        assertEquals(1, (int) call("depose", order("TJ2D", "9")).getInteger("result"));
        assertEquals(0, (long) jdbc.queryForObject("SELECT count(*) FROM t_seller_settlement_main WHERE order_no='TJ2D'", Long.class));
        // Detail lines are found by tssm_id, which is the id that apply returned.
        assertEquals(0, (long) jdbc.queryForObject("SELECT count(*) FROM t_seller_settlement_detail WHERE tssm_id=?", Long.class, id));
        await(() -> !platform("settlementUpload", "TJ2D").isEmpty());
    }

    @Test
    public void deposeIsRefusedForInvoicedOrderOrBadType() throws Exception {
        apply("TJ2E");
        jdbc.update("INSERT INTO t_seller_invoice_main (invoice_code, invoice_no, status, order_no) VALUES ('TJC', 'TJ2E1', '1', 'TJ2E')");
        assertEquals("该结算单【TJ2E】已开票，无法操作；", call("depose", order("TJ2E", "0")).getString("resultMsg"));
        // The invoice row is still present here, yet type "5" gets the type error rather than the
        // invoiced one.
        assertEquals("操作类型有误operateType【5】；", call("depose", order("TJ2E", "5")).getString("resultMsg"));
        // Neither refusal changes the status or sends anything to the platform.
        assertEquals("01", row("TJ2E").get("settlement_status"));
        assertTrue(platform("settlementUpload", "TJ2E").isEmpty());
    }
}
