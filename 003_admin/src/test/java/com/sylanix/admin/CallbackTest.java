/*
 * Tests the callback workers. A settlement is set to status 00 and sent to reUpload; the app then
 * posts a callback to the system at the settlement's ipAddress, and the HTTP double's log is
 * searched to check the MFS token, the MPS Sign header, and the marking of an unreachable system
 * as failed. A last case runs the scheduled retry of failed invoice callbacks directly. Callbacks
 * finish asynchronously, so each test polls return_status with await.
 */
package com.sylanix.admin;

import com.alibaba.fastjson.JSONObject;
import com.sylanix.admin.common.utils.EncryptUtil;
import com.sylanix.admin.module.remote.callback.sender.Callback;
import com.sylanix.admin.module.remote.domain.MyjResult;
import com.sylanix.admin.module.seller.scheduled.sellerScheduled;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 6: the callback workers (MFS with a token, MPS with a sign, 3 tries) and the scheduled retry of invoice callbacks. */
public class CallbackTest extends MyjTestBase {

    @Autowired
    private sellerScheduled scheduled;
    @Autowired
    private Callback callback;

    /**
     * Status 00 is written directly, and reUpload is then called with only the order number; the
     * callback under test follows from these two steps.
     */
    private void failAndReUpload(String orderNo) throws Exception {
        jdbc.update("UPDATE t_seller_settlement_main SET settlement_status='00' WHERE order_no=?", orderNo);
        call("reUpload", new JSONObject().fluentPut("orderNo", orderNo));
    }

    @Test
    public void mfsCallbackCarriesTokenFromTokenService() throws Exception {
        apply("TJ6A");
        failAndReUpload("TJ6A");
        await(() -> "1".equals(row("TJ6A").get("return_status")));
        // The token request made before the callback carried the settlement's companyCode, C001.
        assertEquals("C001", JSONObject.parseObject(http("/api/authorization/GetToken", "").get(0).getString("body"))
                .getString("CompanyCode"));
        // The double's record flags the token the callback sent as valid.
        assertTrue(http("/mfs/settlement/callback", "TJ6A").get(0).getBooleanValue("credentialValid"));
    }

    @Test
    public void mpsCallbackCarriesSign() throws Exception {
        call("apply", settlement("TJ6B", "MPS", HTTP_HOST));
        failAndReUpload("TJ6B");
        await(() -> "1".equals(row("TJ6B").get("return_status")));
        JSONObject request = http("/mfs/settlement/callback", "TJ6B").get(0);
        // The MPS callback carries the MD5 of the shown string as Sign and no Authorization
        // header, unlike MFS.
        assertEquals(EncryptUtil.md5Encrypt("calnelorTJ6BSIGN_SECRET_PLACEHOLDER"), header(request, "Sign"));
        assertNull(header(request, "Authorization"));
    }

    @Test
    public void unreachableSystemIsTriedThreeTimesThenMarkedFailed() throws Exception {
        // freePort returns a port nothing listens on, so every try fails and return_status must
        // end at -1.
        call("apply", settlement("TJ6C", "MFS", "127.0.0.1:" + freePort()));
        failAndReUpload("TJ6C");
        await(() -> "-1".equals(row("TJ6C").get("return_status")));
    }

    @Test
    public void successCallbackForUnknownInvoiceIsNotHandled() {
        // There is no assertion; the test passes as long as a success callback for an invoice with
        // no row does not throw.
        callback.invoiceCallback(new MyjResult().setInvoiceCode("TJC").setInvoiceNo("TJ6E1").setXfStatus("1"));
    }

    @Test
    public void scheduledRetrySendsFailedInvoiceCallbacks() throws Exception {
        apply("TJ6D");
        // A row with open_return_status 2 is what callBackInvoice is expected to resend.
        // Afterwards the status must be 1 and exactly one request must be logged for TJ6D1.
        jdbc.update("INSERT INTO t_seller_invoice_main (invoice_code, invoice_no, status, order_no, open_return_status) "
                + "VALUES ('TJC', 'TJ6D1', '1', 'TJ6D', '2')");
        jdbc.update("INSERT INTO t_seller_invoice_detail (tsim_id, cargo_name, unit_price, order_no) "
                + "SELECT tsim_id, 'A', 100, 'TJ6D' FROM t_seller_invoice_main WHERE invoice_no='TJ6D1'");
        scheduled.callBackInvoice();
        await(() -> "1".equals(jdbc.queryForObject("SELECT open_return_status FROM t_seller_invoice_main "
                + "WHERE invoice_no='TJ6D1'", String.class)));
        assertEquals(1, http("/mfs/invoice/callback", "TJ6D1").size());
    }
}
