/*
 * Posts apply requests to the OA and X plan endpoints and checks what lands in the settlement
 * tables, the receipt usage table and the platform record. The shared body has two lines on
 * account ACC1 and one on ACC2. OA requests therefore split into one settlement per account, while
 * X plan keeps a single settlement. Uploads happen asynchronously, so tests wait for the
 * settlement status with expect before counting settlementUpload messages.
 */
package com.meltadex.admin.module.remote.api;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.meltadex.admin.module.remote.RemoteTestBase;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * 任务1：OA、X计划开票申请 /api/oa/apply、/api/xplan/apply 及仅记录日志的接口
 */
public class InvoiceApplyTest extends RemoteTestBase {

    /**
     * On ACC1, 226 less a 6 discount plus 40 makes 260; on ACC2, 50 at tax rate 0.00. The order
     * total net of discount is 310.
     */
    private String apply(String orderNo, String isPublic) {
        return "{\"orderNo\":\"" + orderNo + "\",\"orderDate\":\"20240305\",\"invoiceType\":\"c\",\"sellerCode\":\"" + SELLER + "\","
                + "\"purchaserName\":\"购方乙\",\"businessType\":\"03\",\"isPublic\":\"" + isPublic + "\",\"details\":["
                + "{\"itemNo\":\"1\",\"itemCode\":\"106\",\"itemName\":\"衣柜\",\"quantity\":2,\"taxRate\":13,\"amountWithTax\":226,\"outerDiscountWithTax\":6,\"accountCode\":\"ACC1\",\"remark\":\"一\"},"
                + "{\"itemNo\":\"2\",\"itemCode\":\"107\",\"itemName\":\"门板\",\"quantity\":1,\"taxRate\":0.00,\"amountWithTax\":50,\"outerDiscountWithTax\":0,\"accountCode\":\"ACC2\"},"
                + "{\"itemNo\":\"3\",\"itemCode\":\"108\",\"itemName\":\"把手\",\"quantity\":4,\"taxRate\":13,\"amountWithTax\":40,\"outerDiscountWithTax\":0,\"accountCode\":\"ACC1\"}]}";
    }

    /**
     * Gives the seller a public receipt balance on one account.
     */
    private void receipt(String account, int amount) {
        jdbc.update("insert into t_public_receipt (org_code, account_code, receipt_amount, status) values (?, ?, ?, '1')", SELLER, account, amount);
    }

    @Test
    public void oaApplyStoresOneSettlementPerAccountRecordsReceiptUseAndUploads() throws Exception {
        receipt("ACC1", 300);
        receipt("ACC2", 50);
        String orderNo = "OA7-" + System.nanoTime();
        // With isPublic Y the OA path checks balances: 260 against 300 on ACC1 and 50 against 50
        // on ACC2 both pass.
        assertEquals(1, (int) postJson("/api/oa/apply", apply(orderNo, "Y")).getInteger("result"));

        List<Map<String, Object>> main = jdbc.queryForList("select settlement_no, project_code, amount_with_tax, data_source, remark "
                + "from t_seller_settlement_main where order_no = ? order by project_code", orderNo);
        // Ordered by project_code, ACC1 comes first with 260.00 and takes the remark of its first
        // line.
        assertEquals(2, main.size());
        assertEquals("ACC1", main.get(0).get("project_code"));
        assertEquals("260.00", main.get(0).get("amount_with_tax").toString());
        assertEquals("一", main.get(0).get("remark"));
        assertEquals("02", main.get(1).get("data_source"));
        // 税率 0.00 的行标记零税率
        assertEquals("3", jdbc.queryForObject("select zero_tax from t_seller_settlement_detail where settlement_no = ? ",
                String.class, main.get(1).get("settlement_no")));
        // The ACC1 settlement holds both of its lines, 1 and 3.
        assertEquals("2", jdbc.queryForObject("select count(*) from t_seller_settlement_detail where settlement_no = ?",
                String.class, main.get(0).get("settlement_no")));
        // The usage recorded against receipts is 260 + 50 = 310.00.
        assertEquals("310.00", jdbc.queryForObject("select sum(make_inv_amount) from t_receipt_make_Invoice where org_code = ?", String.class, SELLER));
        for (Map<String, Object> m : main) {
            // Each settlement must reach status 02 and be uploaded exactly once.
            expect("02", "select settlement_status from t_seller_settlement_main where settlement_no = ?", m.get("settlement_no"));
            assertEquals(1, sent("settlementUpload", (String) m.get("settlement_no")));
        }
    }

    @Test
    public void oaApplyRefusesPublicShortfallAndSavesNothing() throws Exception {
        receipt("ACC1", 300);
        String orderNo = "OA7-" + System.nanoTime();
        JSONObject r = postJson("/api/oa/apply", apply(orderNo, "Y"));
        // ACC2 needs 50 but has no receipt, so its balance of 0.00 falls short.
        assertEquals("账户编号【ACC2】对公余额【0.00】不足,无法生成结算单；", r.getString("resultMsg"));
        // Nothing is saved, not even the ACC1 settlement that had enough balance.
        assertEquals("0", jdbc.queryForObject("select count(*) from t_seller_settlement_main where order_no = ?", String.class, orderNo));
    }

    @Test
    public void aLineTooLongForItsColumnLeavesNoSettlement() throws Exception {
        for (String url : new String[] {"/api/oa/apply", "/api/xplan/apply"}) {
            String orderNo = "TL7-" + System.nanoTime();
            // Adds taxPre YES to the ACC2 line. With isPublic N, no balance check applies, and
            // both endpoints leave no settlement for the order.
            String body = apply(orderNo, "N").replace("\"accountCode\":\"ACC2\"", "\"accountCode\":\"ACC2\",\"taxPre\":\"YES\"");
            assertEquals("结算单信息异常，请重新同步", postJson(url, body).getString("resultMsg"));
            assertEquals("0", jdbc.queryForObject("select count(*) from t_seller_settlement_main where order_no = ?", String.class, orderNo));
        }
    }

    @Test
    public void oaApplyListsEveryBadFieldOfMainLinesAndSpecialInvoice() throws Exception {
        // A special invoice (type s) missing buyer fields, plus a line without a discount amount
        // or item number; one response lists every problem.
        JSONObject r = postJson("/api/oa/apply", "{\"orderNo\":\"OA7-BAD\",\"invoiceType\":\"s\",\"sellerCode\":\"" + SELLER
                + "\",\"purchaserName\":\"购方\",\"orderDate\":\"20240301\",\"details\":[{\"itemCode\":\"1\",\"itemName\":\"柜\",\"taxRate\":13,\"amountWithTax\":10}]}");
        assertEquals("专票必填，购方税号不能为空；专票必填，购方银行账号不能为空；专票必填，购方电话不能为空；"
                + "专票必填，地址+电话总长不能超过100字节，一个中文占两个字节，一个英文或数字占一个字节，禁止特殊字符；"
                + "专票必填，银行名称+账号总长不能超过100字节，一个中文占两个字节，一个英文或数字占一个字节 ，禁止特殊字符；"
                + "第1行明细(含税折扣金额不能为空、)；业务类型不能为空；第1行明细(序号不能为空)；", r.getString("resultMsg"));
    }

    @Test
    public void xplanApplyStoresOneSettlementNetOfDiscountAndUploads() throws Exception {
        String orderNo = "XP7-" + System.nanoTime();
        assertEquals(1, (int) postJson("/api/xplan/apply", apply(orderNo, "N")).getInteger("result"));
        Map<String, Object> m = jdbc.queryForMap("select settlement_no, amount_with_tax, data_source, period, update_user "
                + "from t_seller_settlement_main where order_no = ?", orderNo);
        // 310.00 is 226 − 6 + 50 + 40, the single settlement net of discount.
        assertEquals("310.00", m.get("amount_with_tax").toString());
        assertEquals("03", m.get("data_source"));
        // period comes out as the year and month of orderDate.
        assertEquals("202403", m.get("period"));
        assertEquals("8888", m.get("update_user").toString());
        // 113 is 226 divided by quantity 2, so the unit price is taken from the amount before the
        // 6 discount.
        assertEquals("113.000000000000000", jdbc.queryForObject("select unit_price from t_seller_settlement_detail "
                + "where settlement_no = ? and order_item_no = 1", String.class, m.get("settlement_no")));
        expect("02", "select settlement_status from t_seller_settlement_main where order_no = ?", orderNo);
        assertEquals(1, sent("settlementUpload", (String) m.get("settlement_no")));
    }

    @Test
    public void xplanApplyRefusesKnownOrderNo() throws Exception {
        // A settlement with a fresh order number is inserted directly, so applying again with that
        // number is refused.
        String no = settlement("03", "01", "150");
        String orderNo = jdbc.queryForObject("select order_no from t_seller_settlement_main where settlement_no = ?", String.class, no);
        assertEquals("销项发票管理系统已存在该开票申请单号；", postJson("/api/xplan/apply", apply(orderNo, "N")).getString("resultMsg"));
    }
}
