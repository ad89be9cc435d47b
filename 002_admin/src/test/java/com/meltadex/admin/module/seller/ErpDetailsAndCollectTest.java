/*
 * Covers the ERP detail screen and the invoice collection and receipt reports through their
 * endpoints. It checks the JSON pages and the exported sheets read back by sheet(). Lines,
 * settlements, invoices and receipts are seeded through the base class or by direct inserts, and
 * each asserted figure follows from those seeded amounts.
 */
package com.meltadex.admin.module.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

/**
 * 任务7：ERP 明细界面（列表、修改后重新整理、导出）；已开发票汇总与回款报表及其导出
 */
public class ErpDetailsAndCollectTest extends SellerTestBase {

    @Test
    public void erpDetailsAreListedUpdatedBackToPendingAndExported() throws Exception {
        JSONObject l = line("P6-E1", "A1", "2", "1000", "10001", "01");
        l.put("unitPrice", 500);
        push(l);
        long id = jdbc.queryForObject("select id from t_erp_saleslist where trxline_id = 'P6-E1'", Long.class);
        // The line is marked failed so the test can see the update put it back to pending.
        jdbc.update("update t_erp_saleslist set deal_sign = 2, deal_msg = '未能匹配整理规则' where id = ?", id);
        JSONObject list = call(token, "/seller/erpDetails/mainList", "page", "1", "limit", "10", "sellerCode", SELLER,
                "startDate", FROM, "endDate", TO);
        assertEquals(1, list.getIntValue("count"));

        // Name-value pairs posted as the form; customerPo PO-9 is the change checked below.
        String[] form = {"id", String.valueOf(id), "trxlineId", "P6-E1", "sellerCode", SELLER, "customerCode", "CU01", "customerName", "客户一",
                "accountCode", "AC01", "accountName", "账户一", "purchaserName", "购方甲公司", "invoiceDate", "2024-03-01", "lineNo", "1",
                "orderTypeCode", "OT1", "orderTypeName", "标准订单", "typesCode", "01-10001", "typesName", "销售", "invoiceType", "c",
                "projectSign", "N", "ascription", "01", "customerPo", "PO-9"};
        assertEquals("修改成功!", call(token, "/seller/erpDetails/update", form).getString("message"));
        // After the update, deal_sign is 0 and deal_msg is the placeholder 无, so the line will be
        // collated again.
        assertEquals("0|无|PO-9", jdbc.queryForObject("select concat(deal_sign, '|', deal_msg, '|', customer_po) from t_erp_saleslist where id = ?",
                String.class, id));

        List<List<String>> x = sheet(mvc.perform(auth(get("/seller/erpDetails/export")).param("sellerCode", SELLER))
                .andReturn().getResponse().getContentAsByteArray());
        // Column 7 of the header row is the unit price, exported as 500.00, and column 15 shows
        // the pending label.
        assertEquals("单价", x.get(0).get(7));
        assertEquals("500.00", x.get(1).get(7));
        assertEquals("未处理", x.get(1).get(15));
    }

    @Test
    public void invoiceCollectSumsInvoicesPerSourceAndTheReceiptReportShowsWhatIsLeft() throws Exception {
        push(line("P6-C1", "A1", "2", "1000", "10001", "05"));
        long erp = settlement(SELLER, "P6C-ERP");
        // The ERP settlement gets customer CU01 and account AC01, and the second settlement is
        // marked as data source 04.
        jdbc.update("update t_seller_settlement_main set customer_code = 'CU01', project_code = 'AC01' where tssm_id = ?", erp);
        long imp = settlement(SELLER, "P6C-IMP");
        jdbc.update("update t_seller_settlement_main set data_source = '04' where tssm_id = ?", imp);
        // Four invoices: on the ERP settlement, 600 and -100 valid general and 200 cancelled
        // special; on the imported settlement, 290 valid of type ce.
        jdbc.update("insert into t_seller_invoice_main (status, invoice_type, invoice_code, invoice_no, paper_drew_date, amount_with_tax, settlement_no) "
                + "values ('1', 'c', 'P6', '1', '20240310', 600, 'P6C-ERP'), ('1', 'c', 'P6', '2', '20240311', -100, 'P6C-ERP'), "
                + "('0', 's', 'P6', '3', '20240311', 200, 'P6C-ERP'), ('1', 'ce', 'P6', '4', '20240312', 290, 'P6C-IMP')");
        JSONObject r = call(token, "/seller/invoiceCollect/mainList", "page", "1", "limit", "10", "dataDate", "2024-03", "sellerCode", SELLER);
        assertEquals(2, r.getIntValue("count"));
        JSONObject e = r.getJSONArray("data").getJSONObject(0);
        assertEquals("01", e.getString("dataSource"));
        assertEquals(0, new BigDecimal("600").compareTo(e.getBigDecimal("generalInvoiceAmount")));
        assertEquals(0, new BigDecimal("-100").compareTo(e.getBigDecimal("generalRedAmount")));
        assertEquals(0, new BigDecimal("200").compareTo(e.getBigDecimal("specialCancelAmount")));
        // sumAmount is 600 - 100 = 500. The cancelled 200 is reported in its own column and not
        // added.
        assertEquals(0, new BigDecimal("500").compareTo(e.getBigDecimal("sumAmount")));
        assertEquals(0, new BigDecimal("500").compareTo(e.getBigDecimal("notInvoiceAmount")));
        JSONObject i = r.getJSONArray("data").getJSONObject(1);
        assertEquals("04", i.getString("dataSource"));
        assertEquals(0, new BigDecimal("290").compareTo(i.getBigDecimal("eleInvoiceAmount")));
        // The imported row has no uninvoiced amount.
        assertNull(i.get("notInvoiceAmount"));
        // 202403 rather than 2024-03: the same query in one test transaction would come from MyBatis' session cache
        List<List<String>> c = sheet(mvc.perform(auth(get("/seller/invoiceCollect/export")).param("dataDate", "202403").param("sellerCode", SELLER))
                .andReturn().getResponse().getContentAsByteArray());
        // A header row plus one row per source. The second data row is labelled as manual import.
        assertEquals(3, c.size());
        assertEquals("手工导入", c.get(2).get(0));

        jdbc.update("insert into t_public_receipt (org_code, org_name, customer_code, customer_name, account_code, receipt_amount, status) "
                + "values (?, '测试销方P6', 'CU01', '客户一', 'AC01', 5000, '1')", SELLER);
        jdbc.update("insert into t_receipt_make_Invoice (org_code, customer_code, account_code, make_inv_amount) values (?, 'CU01', 'AC01', 1200)", SELLER);
        JSONArray rr = call(token, "/seller/invoiceCollect/receiptReport", "page", "1", "limit", "10", "sellerCode", SELLER).getJSONArray("data");
        assertEquals(1, rr.size());
        // A receipt of 5000 with 1200 used leaves 3800.
        assertEquals(0, new BigDecimal("1200").compareTo(rr.getJSONObject(0).getBigDecimal("usedAmount")));
        assertEquals(0, new BigDecimal("3800").compareTo(rr.getJSONObject(0).getBigDecimal("notUsedAmount")));
        List<List<String>> x = sheet(mvc.perform(auth(get("/seller/invoiceCollect/exportReceiptReport")).param("sellerCode", SELLER))
                .andReturn().getResponse().getContentAsByteArray());
        // The export formats amounts with a thousands separator, giving 3,800.00 in column 6.
        assertEquals("3,800.00", x.get(1).get(6));
    }
}
