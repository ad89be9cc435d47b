/*
 * Base class for the seller module tests. Class-level @Transactional runs each test in a
 * transaction that is rolled back. @Before adds seller P6T to sys_company and gives user 1 data
 * authority over it. Helpers send authenticated MockMvc requests, push ERP lines, add collation
 * and merge rules with their filters, start generation, insert a two-line settlement, and read
 * xlsx sheets. Tests that opt out of the transaction must call dropSeller in a finally block,
 * because their committed rows are only removed by its 'P6%' patterns.
 */
package com.meltadex.admin.module.seller;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meltadex.admin.BaseWebTest;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.transaction.annotation.Transactional;

/**
 * 销方模块测试基类：每个测试在事务中执行并回滚；销方 P6T（admin 有数据权限），ERP 明细日期在 2024-03。
 */
@Transactional
public abstract class SellerTestBase extends BaseWebTest {

    /**
     * The value starts with P6, so the 'P6%' patterns in dropSeller match it.
     */
    protected static final String SELLER = "P6T";
    /**
     * FROM and TO span the March dates that line() produces.
     */
    protected static final String FROM = "2024-03-01";
    protected static final String TO = "2024-03-31";

    /**
     * Set before every test and added to each request by auth.
     */
    protected String token;

    @Before
    public void seedSeller() throws Exception {
        token = admin();
        jdbc.update("insert into sys_company (org_code, org_name, mi_code) values (?, '测试销方P6', 'MIP6')", SELLER);
        // The company id is looked up with a select, so the grant needs the company row inserted
        // just before it.
        jdbc.update("insert into sys_user_data_auth (user_id, company_id) select 1, id from sys_company where org_code = ?", SELLER);
    }

    protected MockHttpServletRequestBuilder auth(MockHttpServletRequestBuilder rb) {
        return rb.header("X-Access-Token", token);
    }

    /**
     * Returns the raw response text whatever the HTTP status, so callers check the code inside the
     * JSON.
     */
    protected String body(MockHttpServletRequestBuilder rb) throws Exception {
        return mvc.perform(auth(rb)).andReturn().getResponse().getContentAsString();
    }

    protected JSONObject json(String url, String content) throws Exception {
        return JSON.parseObject(body(post(url).contentType(MediaType.APPLICATION_JSON).content(content)));
    }

    /** ERP 销售明细一行：大类 lclass，数量 qty（可为 null），含税金额 amount，事务类型 types */
    protected JSONObject line(String trxlineId, String lclass, String qty, String amount, String types, String day) {
        // An ordered JSONObject keeps fields in put order when serialized.
        JSONObject o = new JSONObject(true);
        o.put("trxlineId", trxlineId);
        o.put("sellerCode", SELLER);
        o.put("customerCode", "CU01");
        o.put("customerName", "客户一");
        o.put("accountCode", "AC01");
        o.put("accountName", "账户一");
        o.put("purchaserName", "购方甲公司");
        // The leading apostrophe is part of the value sent; ErpSalesDetailsPushTest shows it is
        // not stored.
        o.put("purchaserTaxno", "'91110000MA01");
        o.put("bankAccount", "6222001");
        // day must be two digits to form a valid date, such as "04".
        o.put("invoiceDate", "2024-03-" + day);
        o.put("lineNo", 1);
        o.put("orderTypeCode", "OT1");
        o.put("orderTypeName", "标准订单");
        o.put("typesCode", types);
        o.put("typesName", "销售");
        o.put("ascription", "01");
        o.put("lclassCode", lclass);
        o.put("lclassName", "品类" + lclass);
        o.put("description", "说明" + trxlineId);
        o.put("unit", "套");
        // qty may be null. fastjson leaves null fields out of the JSON by default, so the line is
        // sent without a quantity.
        o.put("quantity", qty);
        o.put("taxRate", 13);
        o.put("baseCurrencyAmount", amount);
        o.put("invoiceType", "c");
        o.put("projectSign", "N");
        return o;
    }

    protected JSONArray push(JSONObject... lines) throws Exception {
        JSONArray arr = new JSONArray();
        for (JSONObject l : lines) {
            arr.add(l);
        }
        // The response is always parsed as an array: one result per line, or a single entry when
        // the whole batch is refused.
        return JSON.parseArray(body(post("/api/ErpSalesDetails/pushSalesDetails").contentType(MediaType.APPLICATION_JSON)
                .content(arr.toJSONString())));
    }

    /** 整理规则：销方=SELLER 且 客户号=CU01；大类开票，规格取说明，单位取明细，数量类型05，单价类型01 */
    protected void collationRule() {
        jdbc.update("insert into t_machining_rule (rule_name, priority, billing_content, specification, unit, quantity, unit_price) "
                + "values ('P6整理', '1', '01', '01', '01', '05', '01')");
        // The new rule's id is read before its filters are added, because they must point to it.
        Long rule = jdbc.queryForObject("select last_insert_id()", Long.class);
        filter("t_machining_filter", "t_machining_filtervalue", rule, "01", SELLER);
        filter("t_machining_filter", "t_machining_filtervalue", rule, "04", "CU01");
    }

    /** 合并规则（公司过滤项=SELLER） */
    protected void mergerRule(String checkAmount, String isReturn) {
        jdbc.update("insert into t_merge_rule (rule_name, check_amount, is_return, project_sign, remark) values ('P6合并', ?, ?, 'N', '02')",
                checkAmount, isReturn);
        filter("t_merge_filter", "t_merge_filtervalue", jdbc.queryForObject("select last_insert_id()", Long.class), "01", SELLER);
    }

    /**
     * The value row finds its filter through last_insert_id() inside the SQL, so the two inserts
     * must run back to back in this order. Table names are concatenated, so only constants are
     * passed.
     */
    private void filter(String table, String valueTable, Long rule, String type, String value) {
        jdbc.update("insert into " + table + " (filter_type, logical_sign, tmr_id) values (?, '01', ?)", type, rule);
        jdbc.update("insert into " + valueTable + " (filter_value, tmf_id) values (?, last_insert_id())", value);
    }

    /** 两笔正数、一笔退货、一笔折扣（数量 discountQty）入库并建整理规则 */
    protected void pushFourLines(String discountQty) throws Exception {
        // The four lines are G1 (A1, 2 sets, 1000), G2 (A2, 3 sets, 600), G3 (A1 return, -1 set,
        // -200, type 10002) and G4 (A1 discount, -100, type 29003). They fall on days 01 to 04.
        push(line("P6-G1", "A1", "2", "1000", "10001", "01"), line("P6-G2", "A2", "3", "600", "10001", "02"),
                line("P6-G3", "A1", "-1", "-200", "10002", "03"), line("P6-G4", "A1", discountQty, "-100", "29003", "04"));
        collationRule();
    }

    /** 对 SELLER 在 2024-03 生成结算单（先整理） */
    protected JSONObject generate(String... extraParams) throws Exception {
        // Fixed parameters come as name/value pairs, and extras are added after them, so
        // extraParams must also be pairs, such as "currOpenAmount", "700". Empty strings leave
        // those filters unset.
        List<String> p = new ArrayList<>();
        for (String s : new String[]{"sellerCode", SELLER, "startDate", FROM, "endDate", TO, "isPerson", "0", "customerType", "",
                "customerCode", "", "accountCode", "", "accountChoose", "", "transactionType", ""}) {
            p.add(s);
        }
        for (String s : extraParams) {
            p.add(s);
        }
        return call(token, "/seller/settlement/generate", p.toArray(new String[0]));
    }

    /** 结算单（两行明细，第二行含税折扣 10），返回 tssm_id */
    protected long settlement(String seller, String no) {
        jdbc.update("insert into t_seller_settlement_main (settlement_no, order_no, period, seller_code, invoice_type, purchaser_name, "
                + "purchaser_tax_no, amount_with_tax, outer_discount_with_tax, settlement_status, business_bill_type, group_flag, seller_info_fill, "
                + "data_source, remark) values (?, ?, '202403', ?, 'c', '购方甲公司', '91110000MA01', 290, 0, '01', 'AR', 'SFY', '0', '01', '备注')",
                no, no, seller);
        // The id must be read before the detail insert, which sets last_insert_id() again.
        long id = jdbc.queryForObject("select last_insert_id()", Long.class);
        jdbc.update("insert into t_seller_settlement_detail (tssm_id, settlement_no, order_item_no, volun_code, item_name, quantity, unit_price, "
                + "amount_without_tax, tax_rate, tax_amount, amount_with_tax, outer_discount_with_tax) values "
                + "(?, ?, 1, 'V1', '柜子', 1, 100, 88.50, 13, 11.50, 100, 0), (?, ?, 2, 'V2', '门板', 2, 100, 176.99, 13, 23.01, 200, 10)",
                id, no, id, no);
        // The returned id is the tssm_id that the detail rows reference.
        return id;
    }

    /** 写入已提交的用例（NOT_SUPPORTED，用于验证回滚）结束时删去 P6 开头销方的数据与 P6 规则 */
    protected void dropSeller() {
        // Details go first through a join on the header, because once the headers are deleted the
        // join finds nothing.
        jdbc.update("delete d from t_seller_settlement_detail d join t_seller_settlement_main m on m.tssm_id = d.tssm_id where m.seller_code like 'P6%'");
        // P6% also covers other test sellers, such as P6Z.
        for (String t : new String[]{"t_seller_settlement_main", "t_erp_saleslist", "t_erp_saleslist_arrange", "t_request_parameters"}) {
            jdbc.update("delete from " + t + " where seller_code like 'P6%'");
        }
        jdbc.update("delete from t_receipt_make_Invoice where org_code like 'P6%'");
        jdbc.update("delete from t_public_receipt where org_code like 'P6%'");
        for (String r : new String[]{"machining", "merge"}) {
            // Left joins delete a P6 rule together with its filters and values, even when a rule
            // has no filters.
            jdbc.update("delete r, f, v from t_" + r + "_rule r left join t_" + r + "_filter f on f.tmr_id = r.tmr_id left join t_" + r
                    + "_filtervalue v on v.tmf_id = f.tmf_id where r.rule_name like 'P6%'");
        }
        // The company and its data-auth rows are deleted in one statement, since the auth row is
        // found through the company id.
        jdbc.update("delete a, c from sys_company c left join sys_user_data_auth a on a.company_id = c.id where c.org_code like 'P6%'");
    }

    protected List<Map<String, Object>> rows(String sql, Object... args) {
        return jdbc.queryForList(sql, args);
    }

    /** xlsx 第一个工作表的全部行（单元格按显示文本） */
    protected List<List<String>> sheet(byte[] xlsx) throws Exception {
        List<List<String>> out = new ArrayList<>();
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
            DataFormatter f = new DataFormatter();
            for (Row r : wb.getSheetAt(0)) {
                List<String> cells = new ArrayList<>();
                // getLastCellNum is one past the last cell index. Missing cells become "", so
                // every value keeps its column position.
                for (int c = 0; c < r.getLastCellNum(); c++) {
                    Cell cell = r.getCell(c);
                    cells.add(cell == null ? "" : f.formatCellValue(cell));
                }
                out.add(cells);
            }
        }
        return out;
    }
}
