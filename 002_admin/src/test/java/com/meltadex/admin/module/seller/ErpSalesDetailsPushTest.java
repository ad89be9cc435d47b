/*
 * Tests the ERP sales-detail push endpoint. Each test builds lines with SellerTestBase.line, posts
 * them as one JSON array through push, and reads the array of per-line results that comes back.
 * Stored rows are then checked in t_erp_saleslist with plain JDBC. The base class transaction
 * rolls every insert back after each test.
 */
package com.meltadex.admin.module.seller;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import org.junit.Test;

/**
 * 任务1：ERP 推送销售明细 /api/ErpSalesDetails/pushSalesDetails
 */
public class ErpSalesDetailsPushTest extends SellerTestBase {

    @Test
    public void validLinesAreStoredWithPrefixedCodesAndInvalidOnesComeBackWithMessages() throws Exception {
        JSONObject ok = line("P6-P1", "A1", "2", "1000", "10001", "01");
        ok.put("mclassCode", "12");
        ok.put("sclassCode", "3");
        ok.put("categoryCode", "7");
        // Without bankAccount the stored bank_account column must be null, which the assertion
        // further down checks.
        ok.remove("bankAccount");
        JSONObject bad = line("P6-P2", "A1", "1", "10", "10001", "01");
        // Only this line lacks customerName. The same batch still stores the valid line, so
        // validation is done line by line and does not fail the whole push.
        bad.remove("customerName");
        JSONArray r = push(ok, bad);
        assertEquals(1, r.getJSONObject(0).getIntValue("result"));
        assertEquals(0, r.getJSONObject(1).getIntValue("result"));
        assertEquals("客户名称不能为空；", r.getJSONObject(1).getString("resultMsg"));
        // A failed result echoes its trxlineId, so the caller can tell which line was refused.
        assertEquals("P6-P2", r.getJSONObject(1).getString("trxlineId"));
        Map<String, Object> row = jdbc.queryForMap("select * from t_erp_saleslist where trxline_id = 'P6-P1'");
        // line() sends purchaserTaxno with a leading apostrophe, but the stored value has none.
        assertEquals("91110000MA01", row.get("purchaser_taxno"));
        assertEquals(null, row.get("bank_account"));
        // Codes are stored with prefixes. typesCode and categoryCode get the ascription "01-". The
        // lclass and mclass codes get "L-" and "M-". The sclass code gets "S-" plus the mclass
        // code and a dot, so mclass 12 and sclass 3 give "S-12.3".
        assertEquals("01-10001", row.get("types_code"));
        assertEquals("01-7", row.get("category_code"));
        assertEquals("L-A1", row.get("lclass_code"));
        assertEquals("M-12", row.get("mclass_code"));
        assertEquals("S-12.3", row.get("sclass_code"));
        assertEquals(0, row.get("deal_sign"));
        assertEquals(0, (int) jdbc.queryForObject("select count(*) from t_erp_saleslist where trxline_id = 'P6-P2'", Integer.class));
    }

    @Test
    public void aDuplicateTrxlineIdFailsTheBatchAndIsNamed() throws Exception {
        // P6-D1 is stored first, so the second batch repeats an id that is already in the table.
        push(line("P6-D1", "A1", "1", "10", "10001", "01"));
        JSONArray r = push(line("P6-D2", "A1", "1", "10", "10001", "01"), line("P6-D1", "A1", "1", "10", "10001", "01"));
        // A duplicate gives one result for the whole batch instead of one per line. The result
        // names the repeated id, and P6-D2, valid on its own, is not stored.
        assertEquals(1, r.size());
        assertEquals(0, r.getJSONObject(0).getIntValue("result"));
        assertEquals("ERP销售收入明细推送失败，存在重复的trxlineId：P6-D1", r.getJSONObject(0).getString("resultMsg"));
        assertEquals(0, (int) jdbc.queryForObject("select count(*) from t_erp_saleslist where trxline_id = 'P6-D2'", Integer.class));
    }

    @Test
    public void anEmptyArrayIsRefusedWithTheSizeMessage() throws Exception {
        // With no arguments push sends "[]".
        JSONArray r = push();
        assertEquals(1, r.size());
        assertEquals("ERP销售收入明细推送失败：数据量不符合接口要求，当前数据量为0条", r.getJSONObject(0).getString("resultMsg"));
    }
}
