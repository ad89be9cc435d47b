/*
 * Tests settlement generation. Each test creates a merge rule, stores ERP lines and a collation
 * rule through the base helpers, and calls generate for seller P6T over March 2024. It then reads
 * the settlement header, the detail lines, the collated lines (t_erp_saleslist_arrange) and the
 * usage links. For the standard input the net amount is 1000 + 600 - 200 - 100 = 1300. Every test
 * but the last runs in the rolled-back base transaction. The last one commits its writes and
 * cleans up with dropSeller.
 */
package com.meltadex.admin.module.seller;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 任务4：/seller/settlement/generate 按合并规则生成结算单。
 * 输入：橱柜 A1 1000（2套）、衣柜 A2 600（3套）、A1 退货 -200（-1套）、折扣 -100，税率 13。
 */
public class GenerateTest extends SellerTestBase {

    /**
     * queryForMap needs exactly one header row for SELLER and throws otherwise, so these tests
     * expect generation to give one settlement.
     */
    private Map<String, Object> main() {
        return jdbc.queryForMap("select * from t_seller_settlement_main where seller_code = ?", SELLER);
    }

    /**
     * Sorting by order_item_no fixes the index of each line, so index 0 is the first line the
     * settlement lists.
     */
    private List<Map<String, Object>> details() {
        return rows("select d.* from t_seller_settlement_detail d join t_seller_settlement_main m on m.tssm_id = d.tssm_id "
                + "where m.seller_code = ? order by d.order_item_no", SELLER);
    }

    /**
     * compareTo ignores scale, so "37.50" matches a stored 37.5. The message shows both values
     * when they differ.
     */
    private static void eq(String expected, Object actual) {
        assertEquals(expected + " <> " + actual, 0, new BigDecimal(expected).compareTo((BigDecimal) actual));
    }

    /** 不拆单（N）：退货按比例冲减正数行，折扣单列为含税折扣；末行取差额 */
    @Test
    public void shareModeSpreadsTheReturnOverPositiveLinesAndShowsTheDiscountSeparately() throws Exception {
        // Arguments are checkAmount and isReturn. With "N", "N" the return is shared out and the
        // discount is kept as a separate column.
        mergerRule("N", "N");
        pushFourLines(null);
        assertEquals("操作成功!", generate().getString("data"));

        Map<String, Object> m = main();
        eq("1300", m.get("amount_with_tax"));
        assertEquals("01", m.get("settlement_status"));
        assertEquals("01", m.get("data_source"));
        assertEquals("202403", m.get("period"));
        assertEquals("AC01-账户一", m.get("remark"));
        assertEquals("P6合并", m.get("rule_name"));
        List<Map<String, Object>> d = details();
        assertEquals(2, d.size());
        // The return of -200 is spread over the positive lines by their share of 1600. A2 gives
        // 600 - 200 * 600 / 1600 = 525 and A1 gives 1000 - 125 = 875. The discount of 100 splits
        // the same way, giving 37.50 and 62.50.
        assertEquals("L-A2", d.get(0).get("volun_code"));
        eq("525", d.get(0).get("amount_with_tax"));
        eq("37.50", d.get(0).get("outer_discount_with_tax"));
        eq("2", d.get(0).get("quantity"));
        // Unit price is 525 / 2 = 262.5.
        eq("262.5", d.get(0).get("unit_price"));
        // Net of 13% tax: 525 / 1.13 = 464.60, and 525 - 464.60 = 60.40 of tax.
        eq("464.60", d.get(0).get("amount_without_tax"));
        eq("60.40", d.get(0).get("tax_amount"));
        assertEquals("L-A1", d.get(1).get("volun_code"));
        eq("875", d.get(1).get("amount_with_tax"));
        eq("62.50", d.get(1).get("outer_discount_with_tax"));
        eq("2", d.get(1).get("quantity"));
        // 875 / 1.13 = 774.336, rounded to 774.34.
        eq("774.34", d.get(1).get("amount_without_tax"));
        // 行合计 - 折扣 = 表头
        eq("1300", ((BigDecimal) d.get(0).get("amount_with_tax")).add((BigDecimal) d.get(1).get("amount_with_tax"))
                .subtract((BigDecimal) d.get(0).get("outer_discount_with_tax")).subtract((BigDecimal) d.get(1).get("outer_discount_with_tax")));
        // After a full generation all four collated lines are fully opened. Opened equals the line
        // amount and nothing is left unopened.
        assertEquals(4, (int) jdbc.queryForObject("select count(*) from t_erp_saleslist_arrange where seller_code = ? and is_opened = 'Y' "
                + "and unopen_amount = 0 and opened_amount = amount_with_tax", Integer.class, SELLER));
        // The usage rows linking ERP lines to this settlement add up to the header amount.
        eq("1300", jdbc.queryForObject("select sum(use_amount) from t_erpsales_settlement where settlement_no = ?", BigDecimal.class,
                m.get("settlement_no")));
    }

    /** 退货拆单（Y）：退货与折扣都冲减行金额，不留含税折扣 */
    @Test
    public void returnSplitFoldsReturnAndDiscountIntoTheLineAmounts() throws Exception {
        // With isReturn "Y" the discount is folded into the line amounts: 525 - 37.50 = 487.50 and
        // 875 - 62.50 = 812.50. outer_discount_with_tax stays 0.
        mergerRule("N", "Y");
        pushFourLines(null);
        generate();
        eq("1300", main().get("amount_with_tax"));
        List<Map<String, Object>> d = details();
        eq("487.50", d.get(0).get("amount_with_tax"));
        eq("0", d.get(0).get("outer_discount_with_tax"));
        eq("812.50", d.get(1).get("amount_with_tax"));
        eq("0", d.get(1).get("outer_discount_with_tax"));
    }

    /** 合并方式 merge：不分摊，去掉非正数行，表头为剩余行合计 */
    @Test
    public void mergeModeDropsNonPositiveLines() throws Exception {
        // A 'merge' settlement type for the seller also supplies the converted purchaser name,
        // which the header must show.
        jdbc.update("insert into t_build_settlement_type (seller_no, type, default_purchase_name, convert_purchase_name) "
                + "values (?, 'merge', '购方甲公司', '购方甲公司（转换）')", SELLER);
        mergerRule("N", "N");
        // The discount line gets quantity -1 here. Merge mode drops the return and the discount,
        // so the header is 1000 + 600 = 1600.
        pushFourLines("-1");
        generate();
        Map<String, Object> m = main();
        eq("1600", m.get("amount_with_tax"));
        assertEquals("购方甲公司（转换）", m.get("purchaser_name"));
        List<Map<String, Object>> d = details();
        assertEquals(2, d.size());
        eq("600", d.get(0).get("amount_with_tax"));
        // 600 / 3 pieces = 200.
        eq("200", d.get(0).get("unit_price"));
        eq("1000", d.get(1).get("amount_with_tax"));
    }

    /** 指定本次开票金额：累计到达金额的行被截断，其余未开金额留在整理明细上 */
    @Test
    public void requestedAmountCutsTheRowThatReachesItAndLeavesTheRestUnopened() throws Exception {
        mergerRule("N", "N");
        pushFourLines(null);
        // currOpenAmount is passed as an extra name/value pair and caps this settlement at 700 of
        // the 1300 available.
        generate("currOpenAmount", "700");
        eq("700", main().get("amount_with_tax"));
        List<Map<String, Object>> d = details();
        // The lines still net to the cap: 480 + 320 - 60 - 40 = 700.
        eq("480", d.get(0).get("amount_with_tax"));
        eq("60", d.get(0).get("outer_discount_with_tax"));
        eq("320", d.get(1).get("amount_with_tax"));
        eq("40", d.get(1).get("outer_discount_with_tax"));
        // The 1000 line is only partly used: 400 opened, 600 left unopened. It is not marked
        // opened.
        Map<String, Object> a = jdbc.queryForMap("select * from t_erp_saleslist_arrange where seller_code = ? and amount_with_tax = 1000", SELLER);
        eq("600", a.get("unopen_amount"));
        eq("400", a.get("opened_amount"));
        assertEquals("N", a.get("is_opened"));
    }

    /** 本次开票金额在第一组内已达到：下一组（另一购方税号）的行不再取用 */
    @Test
    public void aRequestedAmountReachedInOneGroupTakesNothingFromTheNext() throws Exception {
        mergerRule("N", "N");
        JSONObject other = line("P6-G5", "A2", "3", "600", "10001", "02");
        // A different purchaser tax number puts this line in a separate group.
        other.put("purchaserTaxno", "91110000MA02");
        push(line("P6-G1", "A1", "2", "1000", "10001", "01"), other);
        // pushFourLines is not used, so the collation rule has to be added here after the push.
        collationRule();
        generate("currOpenAmount", "700");
        // The total over all settlement headers equals the cap, and the second group's 600 line
        // stays fully unopened.
        eq("700", jdbc.queryForObject("select sum(amount_with_tax) from t_seller_settlement_main where seller_code = ?", BigDecimal.class, SELLER));
        eq("600", jdbc.queryForObject("select unopen_amount from t_erp_saleslist_arrange where seller_code = ? and amount_with_tax = 600",
                BigDecimal.class, SELLER));
    }

    /** 一条规则的写入中途失败（规则名超出结算单列长）：已写的公共额度记录一并回滚，生成请求仍被结束 */
    @Test
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void aFailedWriteRollsBackTheRulesQuotaRecordsAndEndsTheRequest() throws Exception {
        // The test runs without the test transaction, so the service commits its writes; the
        // finally block removes them with dropSeller.
        try {
            // A public receipt for CU01/AC01 is the quota that a checkAmount "Y" rule records
            // against.
            jdbc.update("insert into t_public_receipt (org_code, customer_code, account_code, receipt_amount, status) values (?, 'CU01', 'AC01', 5000, '1')",
                    SELLER);
            mergerRule("Y", "N");
            // The 152-character rule name is too long for the settlement column, so writing the
            // header fails after quota records were written.
            jdbc.update("update t_merge_rule set rule_name = concat('P6', repeat('长', 150)) where rule_name = 'P6合并'");
            pushFourLines(null);
            // The request still ends: code "500" is returned, no quota records remain, and the
            // request parameters row is set to status "02".
            assertEquals("500", generate().getString("code"));
            assertEquals(0, (int) jdbc.queryForObject("select count(*) from t_receipt_make_Invoice where org_code = ?", Integer.class, SELLER));
            assertEquals("02", jdbc.queryForObject("select status from t_request_parameters where seller_code = ?", String.class, SELLER));
        } finally {
            dropSeller();
        }
    }
}
