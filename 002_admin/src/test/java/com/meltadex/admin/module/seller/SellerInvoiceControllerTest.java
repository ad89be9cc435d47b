/*
 * Tests the seller invoice endpoints for list, export, upload and manual callback. Each test first
 * creates settlement and invoice rows for a unique invoice code through RemoteTestBase helpers,
 * then adjusts status columns with JDBC. It then calls the endpoint with the admin token and
 * checks the response body, the invoice row, and what the helpers sent or received report for that
 * code.
 */
package com.meltadex.admin.module.seller;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSONObject;
import com.meltadex.admin.module.remote.RemoteTestBase;

import java.io.ByteArrayInputStream;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;

/**
 * 任务4、5：/seller/invoice/list、/export、/upload、/callback
 */
public class SellerInvoiceControllerTest extends RemoteTestBase {

    /**
     * Each JUnit test runs on a new instance, so every test gets its own code. Lookups by
     * invoice_code therefore only hit rows of the running test.
     */
    private final String code = "V" + System.nanoTime() % 1000000000;

    @Test
    public void listShowsInvoicesOfAuthorisedSellersWithSettlementFields() throws Exception {
        invoice(code, settlement("03", "01", "150"), "150", "03");
        JSONObject r = call(admin(), "/seller/invoice/list", "page", "1", "limit", "10", "invoiceCode", code);
        assertEquals(1, (int) r.getInteger("count"));
        JSONObject row = r.getJSONArray("data").getJSONObject(0);
        // Two fields are joined with a space so a single assertion checks both.
        assertEquals("a@b.cn 03", row.getString("email") + " " + row.getString("dataSource"));
    }

    @Test
    public void exportWritesXlsxWithNamesForCodes() throws Exception {
        invoice(code, settlement("02", "01", "150"), "150", "02");
        // Open return status '2' must be exported under its name, checked in column 22.
        jdbc.update("update t_seller_invoice_main set open_return_status = '2' where invoice_code = ?", code);
        // Row 0 of the sheet is the header, so row 1 holds this invoice.
        byte[] xlsx = mvc.perform(post("/seller/invoice/export").header("X-Access-Token", admin()).param("invoiceCode", code))
                .andReturn().getResponse().getContentAsByteArray();
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
            Row row = wb.getSheetAt(0).getRow(1);
            DataFormatter f = new DataFormatter();
            assertEquals(code, f.formatCellValue(row.getCell(7)));
            assertEquals("回调失败", f.formatCellValue(row.getCell(22)));
            assertEquals("OA", f.formatCellValue(row.getCell(27)));
        }
    }

    @Test
    public void uploadResendsPendingCancelAndRed() throws Exception {
        invoice(code, settlement("02", "01", "150"), "150", "02");
        // Cancel status '2' and red-flush status '1' mark both as waiting to be resent.
        jdbc.update("update t_seller_invoice_main set cancel_no = 'CX7', cancel_return_status = '2', redrush_no = 'RD7', "
                + "redrush_return_status = '1' where invoice_code = ?", code);
        String id = jdbc.queryForObject("select tsim_id from t_seller_invoice_main where invoice_code = ?", String.class, code);
        assertEquals("提交成功", call(admin(), "/seller/invoice/upload", "invoiceIds", "[" + id + "]").getString("message"));
        // Upload sends two valid-upload messages, one for the cancel and one for the red flush,
        // and no settlement upload. The cancel return status is reset to "0".
        assertEquals(2, sent("invoiceValidUpload", code));
        assertEquals(0, sent("settlementUpload", code));
        assertEquals("0", jdbc.queryForObject("select cancel_return_status from t_seller_invoice_main where invoice_code = ?", String.class, code));
    }

    @Test
    public void manualCallbackResendsOpenOfReopenedInvoiceWithTheCancelOrderNo() throws Exception {
        String old = settlement("02", "01", "150");
        invoice("W" + code, old, "150", "02");
        // The old invoice, prefixed "W", is set to status '0' and marked reopened, with cancel
        // number CX6.
        jdbc.update("update t_seller_invoice_main set status = '0', is_reopen = 'Y', cancel_no = 'CX6' where invoice_code = ?", "W" + code);
        String no = settlement("02", "01", "150");
        // The new settlement's order_no is "O" plus the old settlement number, and it is flagged
        // as reopened.
        jdbc.update("update t_seller_settlement_main set order_no = ?, is_reopen = 'Y' where settlement_no = ?", "O" + old, no);
        invoice(code, no, "150", "02");
        String id = jdbc.queryForObject("select tsim_id from t_seller_invoice_main where invoice_code = ?", String.class, code);
        // optType "3" resends the open request. The open return status becomes "1", and the order
        // number sent is the old invoice's cancel number CX6.
        assertEquals("0", call(admin(), "/seller/invoice/callback", "invoiceIds", "[" + id + "]", "optType", "3").getString("code"));
        assertEquals("1", jdbc.queryForObject("select open_return_status from t_seller_invoice_main where invoice_code = ?", String.class, code));
        assertEquals("CX6", received("/oa/open", code).getJSONObject("got").getJSONObject("jsonData").getString("orderNo"));
    }
}
