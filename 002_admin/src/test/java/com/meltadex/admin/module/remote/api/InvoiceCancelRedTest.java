/*
 * Posts cancel and red-rush requests over HTTP and checks three things: the answer, the marks left
 * on the invoice row and the upload messages recorded in the log. Each test seeds a settlement and
 * an invoice under a fresh code through the base class and builds its body with request().
 * Refusals are checked by their message text and by no upload being recorded. The send-failure
 * test swaps both handlers' netty client for a mock and restores it afterwards, because the
 * application context is shared with other tests.
 */
package com.meltadex.admin.module.remote.api;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.apollo.client.base.web.starter.netty.INettyClient;
import com.meltadex.admin.module.remote.RemoteTestBase;
import com.meltadex.admin.module.remote.handler.IInvoiceCancel;
import com.meltadex.admin.module.remote.handler.IInvoiceRed;

import java.util.Map;

import org.junit.Test;
import org.mockito.Mockito;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * 任务2：OA/X计划的作废 /api/InvoiceCancel/pushCancel 与红冲 /api/InvoiceRed/pushRed
 */
public class InvoiceCancelRedTest extends RemoteTestBase {

    @Autowired
    private IInvoiceCancel cancel;
    @Autowired
    private IInvoiceRed red;

    /**
     * invoiceNo is always the code plus N, and systemCode is always 02. The more text is pasted
     * raw before the closing brace, so it must start with a comma.
     */
    private String request(String orderNo, String code, String more) {
        return "{\"orderNo\":\"" + orderNo + "\",\"invoiceType\":\"c\",\"invoiceCode\":\"" + code + "\",\"invoiceNo\":\"" + code
                + "N\",\"systemCode\":\"02\",\"sellerCode\":\"" + SELLER + "\"" + more + "}";
    }

    @Test
    public void cancelWithPublicReopenSendsOneMessagePerMiCodeAndMovesReceiptUse() throws Exception {
        String code = "C" + System.nanoTime() % 1000000000;
        String no = settlement("02", "01", "150");
        invoice(code, no, "150", "02");
        // A public receipt of 400, of which 150 is used by this settlement. A public reopen must
        // move that 150 use onto the cancel number.
        jdbc.update("insert into t_public_receipt (org_code, account_code, receipt_amount, status) values (?, 'ACC1', 400, '1')", SELLER);
        jdbc.update("insert into t_receipt_make_Invoice (org_code, account_code, settlement_no, make_inv_amount) values (?, 'ACC1', ?, 150)", SELLER, no);

        JSONObject r = postJson("/api/InvoiceCancel/pushCancel", request("CX1", code, ",\"invalidReopen\":\"Y\",\"isPublic\":\"Y\""));
        assertEquals(1, (int) r.getInteger("result"));
        assertEquals("CX1", r.getString("orderNo"));
        // The message body sits in the log line as an escaped JSON string, which is why the
        // pattern has backslashes. One message is expected per agent code: one for MIA and one for
        // MIB.
        assertEquals(1, sent("invoiceValidUpload", code, "\\\"invoiceAgentCode\\\":\\\"MIA\\\""));
        assertEquals(1, sent("invoiceValidUpload", code, "\\\"invoiceAgentCode\\\":\\\"MIB\\\""));
        Map<String, Object> inv = jdbc.queryForMap("select cancel_no, cancel_source, cancel_return_status, is_reopen, reopen_is_public "
                + "from t_seller_invoice_main where invoice_code = ?", code);
        // Joining the values relies on queryForMap keeping column order and on every column being
        // a String, because toArray into String[] throws otherwise.
        assertEquals("CX1,02,0,Y,Y", String.join(",", inv.values().toArray(new String[0])));
        // 原结算单的占用删除，作废单号占用一次
        assertEquals("CX1 150.00", jdbc.queryForObject("select group_concat(concat(settlement_no, ' ', make_inv_amount)) "
                + "from t_receipt_make_Invoice where org_code = ?", String.class, SELLER));
    }

    @Test
    public void cancelAndRedAnswerFailureAndMarkNothingWhenTheMessageIsNotSent() throws Exception {
        String code = "F" + System.nanoTime() % 1000000000;
        invoice(code, settlement("02", "01", "150"), "150", "02");
        // The fields are set on the beans behind the proxies. The client read from the cancel
        // handler is written back into both handlers in finally.
        Object[] targets = {AopTestUtils.getUltimateTargetObject(cancel), AopTestUtils.getUltimateTargetObject(red)};
        Object client = ReflectionTestUtils.getField(targets[0], "nettyClient");
        try {
            for (Object t : targets) {
                // A bare mock returns default values for every call, and the handlers must report
                // that as a failed send.
                ReflectionTestUtils.setField(t, "nettyClient", Mockito.mock(INettyClient.class));
            }
            assertEquals("发票作废上传失败", postJson("/api/InvoiceCancel/pushCancel", request("CX3", code, ",\"invalidReopen\":\"N\"")).getString("resultMsg"));
            assertEquals("发票红冲上传失败", postJson("/api/InvoiceRed/pushRed", request("RD3", code, ",\"redReopen\":\"N\"")).getString("resultMsg"));
        } finally {
            for (Object t : targets) {
                ReflectionTestUtils.setField(t, "nettyClient", client);
            }
        }
        // MySQL concat yields null if either column is null, so a null result shows the two
        // numbers were not both written.
        assertEquals(null, jdbc.queryForObject("select concat(cancel_no, redrush_no) from t_seller_invoice_main where invoice_code = ?", String.class, code));
    }

    @Test
    public void cancelRefusesOtherMonthAndXplanReopenTogether() throws Exception {
        String code = "C" + System.nanoTime() % 1000000000;
        invoice(code, settlement("03", "01", "150"), "150", "03");
        // Period 202001 differs from the current month, so the period rule fires together with the
        // X-plan reopen rule, and both are listed in one answer.
        jdbc.update("update t_seller_invoice_main set paper_drew_date = '20200115' where invoice_code = ?", code);
        // Replacing the quoted 02 switches systemCode to 03, which is its only occurrence in the
        // request.
        JSONObject r = postJson("/api/InvoiceCancel/pushCancel", request("CX2", code, ",\"invalidReopen\":\"Y\"").replace("\"02\"", "\"03\""));
        assertEquals("X计划不允许作废重开；发票属期[202001]，当前属期[" + new java.text.SimpleDateFormat("yyyyMM").format(new java.util.Date())
                + "]不允许作废；", r.getString("resultMsg"));
        assertEquals(0, sent("invoiceValidUpload", code));
    }

    @Test
    public void redSendsRedSettlementUploadAndMarksInvoice() throws Exception {
        String code = "R" + System.nanoTime() % 1000000000;
        String no = settlement("02", "01", "150");
        invoice(code, no, "150", "02");
        JSONObject r = postJson("/api/InvoiceRed/pushRed", request("RD1", code, ",\"redReopen\":\"N\""));
        assertEquals(1, (int) r.getInteger("result"));
        assertEquals("RD1,02,0,N", String.join(",", jdbc.queryForMap("select redrush_no, redrush_source, redrush_return_status, is_reopen "
                + "from t_seller_invoice_main where invoice_code = ?", code).values().toArray(new String[0])));
        waitFor(() -> sent("settlementUpload", code) > 0);
        String line = new String(RECORD.toByteArray(), "UTF-8").lines().filter(l -> l.contains("settlementUpload") && l.contains(code))
                .findFirst().get();
        // The obj field is itself a JSON string, so it is parsed a second time before the first
        // main row is taken.
        JSONObject main = JSON.parseObject(JSON.parseObject(line).getJSONObject("payload").getString("obj")).getJSONArray("main").getJSONObject(0);
        assertEquals(no, main.getString("posNo"));
        assertEquals(code + "N", main.getString("originInvoiceNo"));
    }

    @Test
    public void redRefusesSpecialInvoiceWithoutSixteenDigitNoticeAndUnknownInvoice() throws Exception {
        String code = "R" + System.nanoTime() % 1000000000;
        invoice(code, settlement("02", "01", "150"), "150", "02");
        // Setting type s on both the stored row and the request brings in the notice-number rule,
        // and 12345 has five digits rather than 16.
        jdbc.update("update t_seller_invoice_main set invoice_type = 's' where invoice_code = ?", code);
        String req = request("RD2", code, ",\"redReopen\":\"N\",\"redNotificationNo\":\"12345\"").replace("\"c\"", "\"s\"");
        assertEquals("红字信息表编号是16位数字；", postJson("/api/InvoiceRed/pushRed", req).getString("resultMsg"));
        // With a 16-digit notice number the notice check passes and the lookup fails instead.
        // Replacing the code also turns the invoice number into NOPEN.
        assertEquals("系统中不存在该发票；", postJson("/api/InvoiceRed/pushRed", req.replace(code, "NOPE").replace("12345", "1234567890123456")).getString("resultMsg"));
    }
}
