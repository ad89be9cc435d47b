/*
 * Calls the arrange and requestList endpoints for one seller and checks the collated rows, the
 * deal marks on the ERP lines and the request record. Lines are pushed and the P6整理 rule is
 * created through the base class before arrange runs. An arrange call that runs is expected to
 * leave its request at status 02, whether collation succeeds or fails. An open request at 01
 * causes another request to be refused.
 */
package com.meltadex.admin.module.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Map;

import org.junit.Test;

/**
 * 任务2：整理 /seller/settlement/arrange 与请求列表 /requestList
 */
public class ArrangeTest extends SellerTestBase {

    @Test
    public void arrangeCollatesMatchedLinesAndMarksUnmatchedAndIncompleteOnesFailed() throws Exception {
        // Of the three lines, the second gets a customer that no rule covers and the third loses
        // its lclassCode, so only the first can be collated.
        JSONObject unmatched = line("P6-A2", "A2", "1", "50", "10001", "02");
        unmatched.put("customerCode", "CU09");
        JSONObject noClass = line("P6-A3", "A3", "1", "60", "10001", "03");
        noClass.remove("lclassCode");
        push(line("P6-A1", "A1", "2", "1000", "10001", "01"), unmatched, noClass);
        collationRule();

        JSONObject r = call(token, "/seller/settlement/arrange", "sellerCode", SELLER, "startDate", FROM, "endDate", TO);
        assertEquals("操作成功", r.getString("message"));

        Map<String, Object> a = jdbc.queryForMap("select * from t_erp_saleslist_arrange where seller_code = ?", SELLER);
        assertEquals("L-A1", a.get("volun_code"));
        assertEquals("品类A1", a.get("item_name"));
        assertEquals("说明P6-A1", a.get("item_spec"));
        assertEquals("套", a.get("quantity_unit"));
        // compareTo ignores scale, which equals would not.
        assertEquals(0, new BigDecimal("1000").compareTo((BigDecimal) a.get("unopen_amount")));
        assertEquals(20240301, a.get("data_month"));
        assertEquals("N", a.get("is_opened"));
        assertEquals("P6整理", a.get("rule_name"));
        // The collated line gets deal_sign 1, and the other two get 2 with the reason the code
        // writes.
        assertEquals(1, jdbc.queryForObject("select deal_sign from t_erp_saleslist where trxline_id = 'P6-A1'", Integer.class).intValue());
        assertEquals("未能匹配整理规则", jdbc.queryForObject("select deal_msg from t_erp_saleslist where trxline_id = 'P6-A2' and deal_sign = 2", String.class));
        assertEquals("整理规则[P6整理]物料大、中、小类无值；",
                jdbc.queryForObject("select deal_msg from t_erp_saleslist where trxline_id = 'P6-A3' and deal_sign = 2", String.class));
        assertEquals("02", jdbc.queryForObject("select status from t_request_parameters where seller_code = ?", String.class, SELLER));
    }

    /** 整理失败（规则名超出整理表列长）时请求也被结束，不会挡住该销方之后的请求 */
    @Test
    public void aFailedCollationStillEndsTheRequest() throws Exception {
        push(line("P6-A1", "A1", "2", "1000", "10001", "01"));
        collationRule();
        // Adding 150 repetitions of one character makes the rule name too long for the arrange
        // table, so arrange answers with code 500.
        jdbc.update("update t_machining_rule set rule_name = concat('P6', repeat('长', 150)) where rule_name = 'P6整理'");
        assertEquals("500", call(token, "/seller/settlement/arrange", "sellerCode", SELLER, "startDate", FROM, "endDate", TO).getString("code"));
        assertEquals("02", jdbc.queryForObject("select status from t_request_parameters where seller_code = ?", String.class, SELLER));
    }

    @Test
    public void aSecondRequestWhileOneIsInProgressIsRefusedAndTheRequestsAreListed() throws Exception {
        // An open request at status 01 covers the whole of March. The new range of 10 to 20 March
        // falls inside it and is refused with code 1.
        jdbc.update("insert into t_request_parameters (seller_code, start_date, end_date, request_date, status, create_time, create_user) "
                + "values (?, '2024-03-01', '2024-03-31', now(), '01', now(), '1')", SELLER);
        JSONObject r = call(token, "/seller/settlement/arrange", "sellerCode", SELLER, "startDate", "2024-03-10", "endDate", "2024-03-20");
        assertEquals("1", r.getString("code"));
        assertTrue(r.getString("message").startsWith("销方编码[P6T]数据月份[2024-03-01至2024-03-31]正在生成结算单"));

        // Only the existing request is listed, so the refused call left no record.
        JSONObject list = call(token, "/seller/settlement/requestList", "page", "1", "limit", "10", "sellerCode", SELLER);
        assertEquals(1, list.getIntValue("count"));
        assertEquals("01", list.getJSONArray("data").getJSONObject(0).getString("status"));
    }
}
