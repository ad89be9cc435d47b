/*
 * Sends sellerInvoicePush messages through the base class and checks what is stored and which
 * callbacks the stub HTTP endpoints receive. payload() builds an invoice with a 100 line and a -10
 * line for the same settlement item. Tests vary its status, amount and origin fields, and the
 * headers from others(), to reach the normal, compressed, tax-plate, cancel-reopen, red-rush and
 * failing-callback paths. Results are read with expect() and waitFor(), and checks that something
 * did not happen wait a fixed time instead.
 */
package com.meltadex.admin.module.remote.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.meltadex.admin.module.remote.RemoteTestBase;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;

import org.junit.Test;

/**
 * 任务3、4：平台推送 sellerInvoicePush 入库、更新结算单状态，并回传 OA / X计划 / ERP
 */
public class SellerInvoicePushTest extends RemoteTestBase {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own invoice code.
     */
    private final String code = "I" + System.nanoTime() % 1000000000;

    /**
     * amount is pasted unquoted, so it becomes a JSON number. origin is pasted raw before the main
     * object's closing brace, so it must be empty or start with a comma.
     */
    static String payload(String code, String settlementNo, String status, String amount, String origin) {
        return "{\"sellerInvoiceMain\":{\"status\":\"" + status + "\",\"invoiceType\":\"c\",\"invoiceCode\":\"" + code + "\",\"invoiceNo\":\""
                + code + "N\",\"paperDrewDate\":\"20240305\",\"amountWithTax\":" + amount + ",\"invoicerName\":\"开票员\",\"sellerNo\":\""
                + SELLER + "\",\"purchaserName\":\"购方甲\",\"pdfUrl\":\"http://pdf/" + code + "\",\"settlementNo\":\"" + settlementNo
                + "\",\"isRedrush\":\"1\",\"tenantCode\":\"SFY\"" + origin + "},\"sellerInvoiceDetails\":["
                + "{\"cargoName\":\"柜\",\"quantity\":1,\"amountWithTax\":100,\"settlementItemId\":\"1\"},"
                + "{\"cargoName\":\"柜\",\"amountWithTax\":-10,\"settlementItemId\":\"1\"}]}";
    }

    @Test
    public void pushStoresInvoiceSetsPartlyOpenedAndCallsBackOaAndErp() throws Exception {
        String no = settlement("02", "03", "150");
        // Status 1 for 90 against a 150 settlement leaves 60 open, and 05 is the settlement status
        // expected for that case.
        push("sellerInvoicePush", others(), payload(code, no, "1", "90", ""));
        expect("1", "select open_return_status from t_seller_invoice_main where invoice_code = ?", code);
        assertEquals("05", jdbc.queryForObject("select settlement_status from t_seller_settlement_main where settlement_no = ?", String.class, no));
        // Both detail lines are stored, including the -10 one.
        assertEquals("2", jdbc.queryForObject("select count(*) from t_seller_invoice_detail d join t_seller_invoice_main m on m.tsim_id = d.tsim_id "
                + "where m.invoice_code = ?", String.class, code));
        // The OA orderNo is expected to be O followed by the settlement number.
        JSONObject oa = received("/oa/open", code).getJSONObject("got").getJSONObject("jsonData");
        assertEquals("O" + no, oa.getString("orderNo"));
        assertEquals("a@b.cn", oa.getString("email"));
        JSONObject erp = received("/erp/open", code).getJSONObject("got");
        assertEquals("OA2ERP", erp.getString("username"));
        // The ERP call carries the paper date 20240305 reformatted as 2024-03-05.
        assertEquals("CU1 01 2024-03-05", erp.getString("CUSTOMERCODE") + " " + erp.getString("RETURNTYPE") + " " + erp.getString("PAPERDREWDATE"));
        // 起动器回执
        waitFor(() -> RECORD.toString("UTF-8").lines().anyMatch(l -> l.contains("request_receipt") && l.contains("sellerInvoicePush")));
    }

    @Test
    public void pushWithALineTooLongForItsColumnStoresNothing() throws Exception {
        String no = settlement("02", "03", "150");
        // Adds taxPre to the -10 line. The whole push must then roll back, leaving no invoice row
        // and the settlement still at 02.
        String bad = payload(code, no, "1", "90", "").replace("-10,", "-10,\"taxPre\":\"YES\",");
        push("sellerInvoicePush", others(), bad);
        // The same payload sent through the invoiceOrig 1 path must store nothing either.
        push("sellerInvoicePush", others("invoiceOrig", "1"), bad);
        // When nothing is written there is nothing to poll for, so the test waits a fixed second.
        Thread.sleep(1000);
        assertEquals("0", jdbc.queryForObject("select count(*) from t_seller_invoice_main where invoice_code = ?", String.class, code));
        assertEquals("02", jdbc.queryForObject("select settlement_status from t_seller_settlement_main where settlement_no = ?", String.class, no));
    }

    @Test
    public void compressedPushOpensSettlementFullyAndCallsBackXplanWithValidToken() throws Exception {
        String no = settlement("03", "01", "90");
        // The body is deflated from its UTF-8 bytes and sent as lowercase hex, two digits per
        // byte, with bigDataCompress set.
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(z)) {
            out.write(payload(code, no, "1", "90", "").getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : z.toByteArray()) {
            hex.append(String.format("%02x", b));
        }
        push("sellerInvoicePush", others("bigDataCompress", "true"), hex.toString());
        expect("1", "select open_return_status from t_seller_invoice_main where invoice_code = ?", code);
        // Here 90 covers the whole 90 settlement, so 04 is expected rather than 05.
        assertEquals("04", jdbc.queryForObject("select settlement_status from t_seller_settlement_main where settlement_no = ?", String.class, no));
        JSONObject got = received("/xplan/open", code).getJSONObject("got");
        assertEquals(true, got.getBoolean("tokenValid"));
        assertEquals("2024-03-05", got.getString("paperDrewDate"));
    }

    @Test
    public void taxPlatePushStoresInvoiceWithoutCallback() throws Exception {
        // With invoiceOrig 1 and an empty settlement number, the invoice is stored with group_flag
        // taken from tenantCode SFY. No HTTP call may mention the code.
        push("sellerInvoicePush", others("invoiceOrig", "1"), payload(code, "", "1", "90", ""));
        expect("SFY", "select group_flag from t_seller_invoice_main where invoice_code = ?", code);
        Thread.sleep(500);
        assertTrue(!HTTP.toString("UTF-8").contains(code));
    }

    @Test
    public void cancelledInvoiceToReopenCopiesSettlementAndCallsBackCancel() throws Exception {
        String no = settlement("02", "01", "150");
        invoice(code, no, "90", "02");
        // Marks the invoice as cancelled under CX9 for a non-public reopen. A status 0 push must
        // then call back the cancel and copy the settlement.
        jdbc.update("update t_seller_invoice_main set is_reopen = 'Y', reopen_is_public = 'N', cancel_no = 'CX9', cancel_source = '02' "
                + "where invoice_code = ?", code);
        push("sellerInvoicePush", others(), payload(code, no, "0", "90", ""));
        expect("1", "select cancel_return_status from t_seller_invoice_main where invoice_code = ?", code);
        assertEquals("CX9", received("/oa/cancel", code).getJSONObject("got").getJSONObject("jsonData").getString("orderNo"));
        // The copy has the same order number but its own settlement number, with status 01, amount
        // 90 and is_reopen Y.
        String copy = jdbc.queryForObject("select concat(settlement_status, ' ', amount_with_tax, ' ', is_reopen) from t_seller_settlement_main "
                + "where order_no = ? and settlement_no <> ?", String.class, "O" + no, no);
        assertEquals("01 90.00 Y", copy);
        // The -10 payload line becomes a 10.00 outer discount on the 100.00 line, and 100 - 10
        // gives the copy's 90.
        assertEquals("100.00 10.00", jdbc.queryForObject("select concat(d.amount_with_tax, ' ', d.outer_discount_with_tax) "
                + "from t_seller_settlement_detail d join t_seller_settlement_main m on m.tssm_id = d.tssm_id "
                + "where m.order_no = ? and m.settlement_no <> ?", String.class, "O" + no, no));
    }

    @Test
    public void redInvoiceCallsBackRedrushAndMarksBothInvoices() throws Exception {
        String no = settlement("03", "01", "150");
        String blue = "B" + code;
        invoice(blue, no, "90", "03");
        jdbc.update("update t_seller_invoice_main set redrush_no = 'RD9', redrush_source = '03' where invoice_code = ?", blue);
        // The red invoice's settlement number gets a -H1 suffix and its amount is -90. Its origin
        // fields point at the blue invoice, which carries red-rush number RD9.
        push("sellerInvoicePush", others(), payload(code, no + "-H1", "1", "-90",
                ",\"originInvoiceCode\":\"" + blue + "\",\"originInvoiceNo\":\"" + blue + "N\""));
        expect("1", "select redrush_return_status from t_seller_invoice_main where invoice_code = ?", blue);
        assertEquals("0", jdbc.queryForObject("select is_redrush from t_seller_invoice_main where invoice_code = ?", String.class, blue));
        assertEquals("1", jdbc.queryForObject("select open_return_status from t_seller_invoice_main where invoice_code = ?", String.class, code));
        JSONObject got = received("/xplan/redrush", code).getJSONObject("got");
        // The red time is the paper date with a zero time of day.
        assertEquals("RD9 2024-03-05 00:00:00", got.getString("orderNo") + " " + got.getString("redTime"));
    }

    @Test
    public void callbackWritesFailedAfterThreeTriesWhenOaIsDown() throws Exception {
        // Callbacks are pointed at a port from freePort(). Every attempt fails, so
        // open_return_status 2 is expected.
        urls("http://127.0.0.1:" + freePort());
        String no = settlement("02", "01", "150");
        push("sellerInvoicePush", others(), payload(code, no, "1", "90", ""));
        expect("2", "select open_return_status from t_seller_invoice_main where invoice_code = ?", code);
    }
}
