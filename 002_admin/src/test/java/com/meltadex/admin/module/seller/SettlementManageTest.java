/*
 * Tests settlement management: the main and detail lists, update, cancel with or without returning
 * amounts to ERP lines, marking as not to be invoiced, Excel import and both exports. Most tests
 * start from the two-line settlement made by SellerTestBase.settlement; the cancel-with-return
 * test makes one through generate. Import files are built in memory with three lines above the
 * data. The three tests marked NOT_SUPPORTED commit their writes, check that a failure leaves
 * nothing half done, and clean up with dropSeller.
 */
package com.meltadex.admin.module.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 任务5：结算单列表、明细、修改、取消、不开票、导入、导出
 */
public class SettlementManageTest extends SellerTestBase {

    @Test
    public void mainListShowsOnlyTheUsersSellersAndDetailsComeInLineOrder() throws Exception {
        long id = settlement(SELLER, "P6S-MINE");
        // P6Z gets no data authority in seedSeller, so its settlement must not be listed for this
        // user.
        settlement("P6Z", "P6S-OTHER");
        JSONObject mine = call(token, "/seller/settlement/mainList", "page", "1", "limit", "10", "settlementNo", "P6S-MINE");
        assertEquals(1, mine.getIntValue("count"));
        assertEquals("测试销方P6", mine.getJSONArray("data").getJSONObject(0).getString("orgName"));
        assertEquals(0, call(token, "/seller/settlement/mainList", "page", "1", "limit", "10", "settlementNo", "P6S-OTHER").getIntValue("count"));
        JSONObject d = call(token, "/seller/settlement/detailsList", "page", "1", "limit", "10", "tssmId", String.valueOf(id));
        assertEquals(2, d.getIntValue("count"));
        assertEquals("门板", d.getJSONArray("data").getJSONObject(1).getString("itemName"));
    }

    @Test
    public void updateWritesHeaderAndLines() throws Exception {
        long id = settlement(SELLER, "P6S-UPD");
        long line = jdbc.queryForObject("select tssd_id from t_seller_settlement_detail where tssm_id = ? and order_item_no = 1", Long.class, id);
        // The JSON body holds the header under "settlement" and the lines under
        // "settlementDetails", each matched by its id. Only the fields given are checked
        // afterwards.
        JSONObject r = json("/seller/settlement/update", "{\"settlement\":{\"tssmId\":" + id + ",\"remark\":\"新备注\"},"
                + "\"settlementDetails\":[{\"tssdId\":" + line + ",\"itemSpec\":\"规格Z\"}]}");
        assertEquals("0", r.getString("code"));
        Map<String, Object> m = jdbc.queryForMap("select remark, update_user from t_seller_settlement_main where tssm_id = ?", id);
        assertEquals("新备注", m.get("remark"));
        // The updating user is recorded as 1, the user given data authority in seedSeller.
        assertEquals(1, m.get("update_user"));
        assertEquals("规格Z", jdbc.queryForObject("select item_spec from t_seller_settlement_detail where tssd_id = ?", String.class, line));
    }

    @Test
    public void cancelWithReturnGivesTheAmountsBackToTheCollatedLines() throws Exception {
        mergerRule("N", "N");
        pushFourLines(null);
        generate();
        Map<String, Object> m = jdbc.queryForMap("select tssm_id, settlement_no from t_seller_settlement_main where seller_code = ?", SELLER);
        // A make-invoice record for this settlement lets the test check that cancelling removes
        // it.
        jdbc.update("insert into t_receipt_make_Invoice (org_code, settlement_no, make_inv_amount) values (?, ?, 5)", SELLER, m.get("settlement_no"));
        // isReturnErp "Y" sets status "06" and returns the amounts to ERP. All four collated lines
        // go back to unopened, and the usage links and make-invoice rows of the settlement are
        // deleted.
        JSONObject r = call(token, "/seller/settlement/delete", "idsReturn", m.get("tssm_id").toString(), "isReturnErp", "Y");
        assertEquals("0", r.getString("code"));
        assertEquals("06", jdbc.queryForObject("select settlement_status from t_seller_settlement_main where tssm_id = ?", String.class, m.get("tssm_id")));
        assertEquals(4, (int) jdbc.queryForObject("select count(*) from t_erp_saleslist_arrange where seller_code = ? and is_opened = 'N' "
                + "and opened_amount = 0 and unopen_amount = amount_with_tax", Integer.class, SELLER));
        assertEquals(0, (int) jdbc.queryForObject("select count(*) from t_erpsales_settlement where settlement_no = ?", Integer.class, m.get("settlement_no")));
        assertEquals(0, (int) jdbc.queryForObject("select count(*) from t_receipt_make_Invoice where settlement_no = ?", Integer.class, m.get("settlement_no")));
    }

    /** 批量取消中后一张的销方正在生成：整批不动，前一张的开票数据不被删除 */
    @Test
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void aRefusedCancelOfSeveralSettlementsChangesNone() throws Exception {
        // This test runs without the test transaction, so the service's work is committed and a
        // partial cancel would stay visible.
        try {
            long id = settlement(SELLER, "P6S-CA");
            jdbc.update("insert into t_receipt_make_Invoice (org_code, settlement_no, make_inv_amount) values (?, 'P6S-CA', 5)", SELLER);
            // A request row with status '01' for P6Z marks a generation as running for that
            // seller.
            jdbc.update("insert into t_request_parameters (seller_code, start_date, end_date, request_date, status) values ('P6Z', '2024-03-01', '2024-03-31', now(), '01')");
            // The second id belongs to P6Z, so the whole batch is refused with code "1". The first
            // settlement's make-invoice row is still there.
            JSONObject r = call(token, "/seller/settlement/delete", "idsReturn", id + "," + settlement("P6Z", "P6S-CB"), "isReturnErp", "N");
            assertEquals("1", r.getString("code"));
            assertEquals(1, (int) jdbc.queryForObject("select count(*) from t_receipt_make_Invoice where settlement_no = 'P6S-CA'", Integer.class));
        } finally {
            dropSeller();
        }
    }

    @Test
    public void uninvoicedMarksTheSettlements() throws Exception {
        long id = settlement(SELLER, "P6S-UNI");
        // The endpoint takes a JSON array of ids and sets each settlement to status "07".
        assertEquals("0", JSON.parseObject(body(post("/seller/settlement/uninvoiced").contentType("application/json").content("[" + id + "]")))
                .getString("code"));
        assertEquals("07", jdbc.queryForObject("select settlement_status from t_seller_settlement_main where tssm_id = ?", String.class, id));
    }

    /**
     * Rows 0 to 2 hold the title, the notes and the column header, so data starts at index 3,
     * shown in Excel as row 4. An empty string leaves its cell absent.
     */
    private byte[] xlsx(String[]... rows) throws Exception {
        try (XSSFWorkbook wb = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            XSSFSheet sh = wb.createSheet();
            sh.createRow(0).createCell(0).setCellValue("结算单导入");
            sh.createRow(1).createCell(0).setCellValue("说明");
            sh.createRow(2).createCell(0).setCellValue("发票类型");
            for (int i = 0; i < rows.length; i++) {
                XSSFRow row = sh.createRow(3 + i);
                for (int c = 0; c < rows[i].length; c++) {
                    if (!rows[i][c].isEmpty()) {
                        row.createCell(c).setCellValue(rows[i][c]);
                    }
                }
            }
            wb.write(out);
            return out.toByteArray();
        }
    }

    private JSONObject importFile(byte[] content) throws Exception {
        return JSON.parseObject(body(fileUpload("/seller/settlement/import").file(new MockMultipartFile("file", "s.xlsx", null, content))));
    }

    /**
     * Index 1 is the seller name, 4 the tax conversion code, 11 the amount with tax and 17 the
     * discount.
     */
    private static String[] importRow(String amount, String discount) {
        return new String[]{"c", "测试销方P6", "购方乙公司", "91110000XX01", "1070101", "实木家具", "", "套", "1", "13", "", amount,
                "上海", "021-1", "建行", "6217001", "", discount, "", "0", "", ""};
    }

    @Test
    public void importWithARowErrorSavesNothing() throws Exception {
        // The second data row is Excel row 5. The unknown seller and the negative amount are both
        // reported for it, and the valid first row is not saved either.
        String[] bad = importRow("-5", "");
        bad[1] = "无权限公司";
        JSONObject r = importFile(xlsx(importRow("113", ""), bad));
        assertEquals("1", r.getString("code"));
        assertEquals("第5行：无该销方的导入权限；第5行：含税金额必须大于0；", r.getString("message"));
        assertEquals(0, (int) jdbc.queryForObject("select count(*) from t_seller_settlement_main where seller_code = ?", Integer.class, SELLER));
    }

    @Test
    public void importGroupsRowsOfOnePurchaserIntoOneSettlementNetOfDiscount() throws Exception {
        // Both rows have the same purchaser, so they make one settlement: 113 + 226 - 26 = 313.
        assertEquals("0", importFile(xlsx(importRow("113", ""), importRow("226", "-26"))).getString("code"));
        Map<String, Object> m = jdbc.queryForMap("select * from t_seller_settlement_main where seller_code = ?", SELLER);
        assertEquals(0, new BigDecimal("313").compareTo((BigDecimal) m.get("amount_with_tax")));
        assertEquals("04", m.get("data_source"));
        assertEquals("01", m.get("settlement_status"));
        List<Map<String, Object>> d = rows("select * from t_seller_settlement_detail where tssm_id = ? order by order_item_no", m.get("tssm_id"));
        // 226 / 1.13 = 200.00. The discount is stored as the positive 26.
        assertEquals(0, new BigDecimal("200.00").compareTo((BigDecimal) d.get(1).get("amount_without_tax")));
        assertEquals(0, new BigDecimal("26").compareTo((BigDecimal) d.get(1).get("outer_discount_with_tax")));
    }

    /** 明细写入失败（税收转换代码超出列长）时，已写的结算单表头一并回滚 */
    @Test
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void aFailedDetailWriteLeavesNoImportedHeader() throws Exception {
        try {
            String[] row = importRow("113", "");
            // Seventy '7' characters are too long for the tax conversion column, so the detail
            // insert fails after the header was written.
            row[4] = new String(new char[70]).replace('\0', '7');
            assertEquals("1", importFile(xlsx(row)).getString("code"));
            assertEquals(0, (int) jdbc.queryForObject("select count(*) from t_seller_settlement_main where seller_code = ?", Integer.class, SELLER));
        } finally {
            dropSeller();
        }
    }

    @Test
    public void exportAndExportDetailWriteXlsx() throws Exception {
        long id = settlement(SELLER, "P6S-EXP");
        // Of the three settlements, one is cancelled and one is marked not to be invoiced; P6S-EXP
        // stays pending.
        assertEquals("0", call(token, "/seller/settlement/delete", "idsReturn", String.valueOf(settlement(SELLER, "P6S-EXC")),
                "isReturnErp", "N").getString("code"));
        body(post("/seller/settlement/uninvoiced").contentType("application/json").content("[" + settlement(SELLER, "P6S-EXU") + "]"));
        List<List<String>> list = sheet(mvc.perform(auth(get("/seller/settlement/export")).param("sellerCode", SELLER))
                .andReturn().getResponse().getContentAsByteArray());
        // One header row plus the three settlements, listed newest first: not invoiced, cancelled,
        // pending. Column 4 holds the status name and column 5 the seller name.
        assertEquals(4, list.size());
        assertEquals("状态", list.get(0).get(4));
        assertEquals("不开票", list.get(1).get(4));
        assertEquals("已取消", list.get(2).get(4));
        assertEquals("待提交", list.get(3).get(4));
        assertEquals("测试销方P6", list.get(3).get(5));
        List<List<String>> detail = sheet(mvc.perform(auth(get("/seller/settlement/exportDetail")).param("tssmId", String.valueOf(id)))
                .andReturn().getResponse().getContentAsByteArray());
        assertEquals(3, detail.size());
        assertTrue(detail.get(2).contains("门板"));
    }
}
