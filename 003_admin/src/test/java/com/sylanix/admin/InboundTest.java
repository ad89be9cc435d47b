/*
 * Pushes messages through the platform double and checks how ReceiveMsgListener and its handlers
 * act on them. An invoice push should store the invoice, move the settlement's status, send a
 * receipt and call the system back; settlementActionResult and settlementResult messages should
 * update the status and result message. The two settlementResult cases differ in sender, header
 * entries and payload shape, and the expected outcome differs with them. Handling is asynchronous,
 * so every test waits on a database condition, or on the executor's task count, before it asserts.
 */
package com.sylanix.admin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 5: messages from the platform, through the Janus stand-in to ReceiveMsgListener and its handlers. */
public class InboundTest extends MyjTestBase {

    /**
     * Watched when a push is expected to leave no row at all, so its completed-task count is the
     * only sign the push was handled.
     */
    @Autowired
    @Qualifier("resultAsync")
    private ThreadPoolTaskExecutor resultAsync;

    /**
     * The amount fills both the header and the single detail line, and settlementNo carries the
     * order number the invoice links to.
     */
    private static String invoice(String orderNo, String invoiceNo, String amount) {
        return "{\"sellerInvoiceMain\":{\"invoiceCode\":\"TJC\",\"invoiceNo\":\"" + invoiceNo + "\",\"status\":\"1\","
                + "\"invoiceType\":\"ce\",\"amountWithTax\":" + amount + ",\"invoicerName\":\"王五\","
                + "\"tenantCode\":\"MYJ\",\"settlementNo\":\"" + orderNo + "\"},\"sellerInvoiceDetails\":[{\"goodsTaxNo\":\"101\","
                + "\"cargoName\":\"A\",\"unitPrice\":100,\"amountWithTax\":" + amount + ",\"settlementItemId\":\"1\"}]}";
    }

    /**
     * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException. The
     * map is mutable because push adds an entry to it.
     */
    private static Map<String, String> others(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void invoicePushStoresInvoiceSetsStatusReceiptsAndCallsBack() throws Exception {
        apply("TJ5A");
        String msgId = push("platform-user", "sellerInvoicePush", others(), invoice("TJ5A", "TJ5A1", "113.00"));
        // MAX with IFNULL always yields one row, so queryForObject returns '' instead of throwing
        // while the invoice is not stored yet.
        await(() -> "1".equals(jdbc.queryForObject("SELECT IFNULL(MAX(open_return_status),'') FROM t_seller_invoice_main "
                + "WHERE invoice_no='TJ5A1'", String.class)));
        Map<String, Object> inv = jdbc.queryForMap("SELECT * FROM t_seller_invoice_main WHERE invoice_no='TJ5A1'");
        assertEquals("TJ5A", inv.get("order_no"));
        assertEquals("MYJ", inv.get("group_flag"));
        assertEquals("王五", inv.get("invoice_name"));
        assertEquals(1L, (long) jdbc.queryForObject("SELECT count(*) FROM t_seller_invoice_detail WHERE tsim_id=?",
                Long.class, inv.get("tsim_id")));
        // One invoice of 113.00 covers only part of the 153.00 settlement, so the expected status
        // is 05.
        assertEquals("05", row("TJ5A").get("settlement_status"));
        // The receipt names the pushed message through sourceMsgId.
        assertTrue(!platform("request_receipt", "\"sourceMsgId\":\"" + msgId).isEmpty());
        JSONObject body = JSON.parseObject(http("/mfs/invoice/callback", "TJ5A1").get(0).getString("body"));
        assertEquals("C001", body.getJSONObject("main").getString("companyCode"));
        assertEquals("101", body.getJSONArray("details").getJSONObject(0).getString("goodsTaxNo"));
    }

    @Test
    public void invoiceWhoseLineFailsIsNotStored() throws Exception {
        apply("TJ5F");
        // Taken before the push, so the wait ends once any later task completes.
        long done = resultAsync.getThreadPoolExecutor().getCompletedTaskCount();
        push("platform-user", "sellerInvoicePush", others(),
                invoice("TJ5F", "TJ5F1", "113.00").replace("\"unitPrice\"", "\"quantity\":12345678901234,\"unitPrice\""));
        await(() -> resultAsync.getThreadPoolExecutor().getCompletedTaskCount() > done);
        // No invoice header may remain after its line fails.
        assertEquals(0L, (long) jdbc.queryForObject("SELECT count(*) FROM t_seller_invoice_main WHERE invoice_no='TJ5F1'", Long.class));
    }

    @Test
    public void invoicesReachingTheSettlementAmountSetStatus04() throws Exception {
        apply("TJ5B");
        push("platform-user", "sellerInvoicePush", others(), invoice("TJ5B", "TJ5B1", "113.00"));
        await(() -> "05".equals(row("TJ5B").get("settlement_status")));
        push("platform-user", "sellerInvoicePush", others(), invoice("TJ5B", "TJ5B2", "40.00"));
        // 113.00 + 40.00 = 153.00 reaches the settlement amount, which moves the status from 05 to
        // 04.
        await(() -> "04".equals(row("TJ5B").get("settlement_status")));
    }

    @Test
    public void settlementActionResultUpdatesStatus() throws Exception {
        apply("TJ5C");
        // The header says status 0, and a result of 1 should give status 07 and keep the message
        // as result_msg.
        push("platform-user", "settlementActionResult", others("eventType", "settlementActionResult", "status", "0"),
                "{\"settlementNo\":\"TJ5C\",\"result\":\"1\",\"resultMsg\":\"暂停成功\"}");
        await(() -> "07".equals(row("TJ5C").get("settlement_status")));
        assertEquals("暂停成功", row("TJ5C").get("result_msg"));
    }

    @Test
    public void settlementResultFromPlatformGoesToSellerSettlementHandler() throws Exception {
        apply("TJ5D");
        // A success result should give status 03 and a callback whose body has result 1, after
        // which return_status becomes 1.
        push("platform-user", "settlementResult", others("interfaceType", "ITBus", "pt_status", "1"),
                "{\"settlementResult\":{\"settlementNo\":\"TJ5D\",\"result\":\"1\",\"resultMsg\":\"成功\"}}");
        await(() -> "1".equals(row("TJ5D").get("return_status")));
        assertEquals("03", row("TJ5D").get("settlement_status"));
        assertEquals(1, (int) JSON.parseObject(http("/mfs/settlement/callback", "TJ5D").get(0).getString("body")).getInteger("result"));
    }

    @Test
    public void failedSettlementResultFromWarehouseGoesToAthenaSettlementHandler() throws Exception {
        apply("TJ5E");
        Map<String, String> payload = new HashMap<>();
        // Here settlementResult is a JSON string inside a map. Result 0 should give status 00 and
        // pass the error text on in both the row and the callback.
        payload.put("settlementResult", "{\"settlementNo\":\"TJ5E\",\"result\":\"0\",\"resultMsg\":\"税号有误\",\"status\":\"1\"}");
        push("warehouse-user", "settlementResult", others(), payload);
        await(() -> "1".equals(row("TJ5E").get("return_status")));
        assertEquals("00", row("TJ5E").get("settlement_status"));
        assertEquals("税号有误", row("TJ5E").get("result_msg"));
        assertEquals("税号有误", JSON.parseObject(http("/mfs/settlement/callback", "TJ5E").get(0).getString("body")).getString("resultMsg"));
    }
}
