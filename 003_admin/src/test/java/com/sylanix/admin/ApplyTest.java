/*
 * Tests the apply endpoint against the database through MockMvc. The cases cover a stored
 * settlement's status, flags and split amounts, the rollback of the header when a line fails, and
 * the validation messages for a bad sign, missing fields, a duplicate order number and a special
 * invoice. Each case uses its own TJ1 order number so the base class's cleanup and row lookups
 * stay apart.
 */
package com.sylanix.admin;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 1: POST /api/MyjInvoice/apply. */
public class ApplyTest extends MyjTestBase {

    @Test
    public void storesSettlementWithTwoLinesAndComputedAmounts() throws Exception {
        JSONObject rsp = call("apply", settlement("TJ1A", "MFS", HTTP_HOST));
        // result 1 means accepted, result 0 means refused.
        assertEquals(1, (int) rsp.getInteger("result"));
        Map<String, Object> m = row("TJ1A");
        assertEquals("01", m.get("settlement_status"));
        // 113 + 50 less the 10 discount gives 153; compareTo ignores scale, so 153 and 153.00
        // match.
        assertEquals(0, new BigDecimal("153.00").compareTo((BigDecimal) m.get("amount_with_tax")));
        // The expected data_period is the year and month of the order date.
        assertEquals("202612", m.get("data_period"));
        assertEquals("AR", m.get("business_bill_type"));
        assertEquals("MYJ", m.get("group_flag"));
        List<Map<String, Object>> lines = jdbc.queryForList("SELECT amount_without_tax, tax_amount FROM "
                + "t_seller_settlement_detail WHERE tssm_id = ? ORDER BY order_item_no", m.get("tssm_id"));
        // Line A: 113 at 13% gives 113 / 1.13 = 100.00 plus 13.00 tax. Line B: 50 / 1.06 = 47.169…
        // rounds to 47.17, with 2.83 tax making 50, so the split uses the line amount before its
        // discount.
        assertEquals("100.00", lines.get(0).get("amount_without_tax").toString());
        assertEquals("13.00", lines.get(0).get("tax_amount").toString());
        assertEquals("47.17", lines.get(1).get("amount_without_tax").toString());
        assertEquals("2.83", lines.get(1).get("tax_amount").toString());
    }

    @Test
    public void failingLineLeavesNoHeaderAndTheResendIsAccepted() throws Exception {
        JSONObject s = settlement("TJ1F", "MFS", HTTP_HOST);
        // An oversized quantity makes storing the first line fail.
        s.getJSONArray("details").getJSONObject(0).put("quantity", 12345678901234L);
        assertEquals("结算单信息异常，请重新同步", call("apply", s).getString("resultMsg"));
        // The header must be gone too, so the header and its lines have to be stored together or
        // not at all.
        assertEquals(0, (long) jdbc.queryForObject("SELECT count(*) FROM t_seller_settlement_main WHERE order_no='TJ1F'", Long.class));
        // Resending the same order number succeeds, which shows no leftover row trips the
        // duplicate check.
        assertEquals(1, (int) call("apply", settlement("TJ1F", "MFS", HTTP_HOST)).getInteger("result"));
    }

    @Test
    public void refusesBadSign() throws Exception {
        // "bad" replaces the computed sign, and no row may be written.
        JSONObject rsp = call("apply", settlement("TJ1B", "MFS", HTTP_HOST), "bad");
        assertEquals("请求不合法", rsp.getString("resultMsg"));
        assertEquals(0, (long) jdbc.queryForObject("SELECT count(*) FROM t_seller_settlement_main WHERE order_no='TJ1B'", Long.class));
    }

    @Test
    public void refusesMissingRequiredField() throws Exception {
        JSONObject s = settlement("TJ1C", "MFS", HTTP_HOST);
        s.remove("purchaserName");
        assertEquals("购方名称不能为空；", call("apply", s).getString("resultMsg"));
    }

    @Test
    public void missingInvoiceTypeAndDetailsAreReported() throws Exception {
        JSONObject s = settlement("TJ1G", "MFS", HTTP_HOST);
        s.remove("invoiceType");
        s.remove("details");
        String msg = call("apply", s).getString("resultMsg");
        // Both messages appear in one reply, so validation collects every missing field instead of
        // stopping at the first.
        assertEquals(true, msg.contains("发票类型不能为空；") && msg.contains("结算单明细信息不能为空；"));
    }

    @Test
    public void refusesDuplicateOrderNo() throws Exception {
        // The first apply stores TJ1D, so the second with the same orderNo must be refused.
        apply("TJ1D");
        JSONObject rsp = call("apply", settlement("TJ1D", "MFS", HTTP_HOST));
        assertEquals(0, (int) rsp.getInteger("result"));
        assertEquals("销项发票管理系统已存在该开票申请单号；", rsp.getString("resultMsg"));
    }

    @Test
    public void specialInvoiceNeedsPurchaserTaxAndBankData() throws Exception {
        // Invoice type "s" needs the purchaser's tax number and bank account, and the base
        // settlement has neither.
        JSONObject s = settlement("TJ1E", "MFS", HTTP_HOST).fluentPut("invoiceType", "s");
        String msg = call("apply", s).getString("resultMsg");
        assertEquals(true, msg.contains("专票必填，购方税号不能为空；") && msg.contains("专票必填，购方银行账号不能为空；"));
    }
}
