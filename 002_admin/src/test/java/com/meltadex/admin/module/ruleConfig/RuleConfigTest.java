/*
 * Exercises add, update, list and delete of collation and merger rules through MockMvc and checks
 * the filter rows written for each rule. kv(), body(), collation() and merger() assemble the
 * request JSON. filters() flattens a rule's filter and value rows into sorted strings, so a whole
 * rule compares in one assertion. Updates are expected to store the rule under a new tmr_id and
 * drop the old filter rows.
 */
package com.meltadex.admin.module.ruleConfig;

import static org.hamcrest.Matchers.contains;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.meltadex.admin.module.masterDataManage.MasterDataTestBase;

import java.util.List;

import org.junit.Test;

/**
 * 整理规则、合并规则：新增/修改写入过滤项与过滤值（修改整体替换），列表，删除
 */
public class RuleConfigTest extends MasterDataTestBase {

    /**
     * For example, kv("01", "K1", "K2") gives {"key":"01","value":["K1","K2"]}, and no values give
     * an empty array.
     */
    static String kv(String key, String... values) {
        return "{\"key\":\"" + key + "\",\"value\":[" + (values.length == 0 ? "" : "\"" + String.join("\",\"", values) + "\"") + "]}";
    }

    /**
     * Every body has customer class VIP, an empty account class and an account number with an
     * empty key. customerCode is pasted in exactly as built.
     */
    static String body(String rule, String company, String other, String customerCode) {
        return "{\"CollateRuleConfig\":{" + rule + "},\"company\":[" + company + "],\"other\":{" + other + "},"
                + "\"customerInfo\":{\"customerClass\":[\"VIP\"],\"accountClass\":[],\"customerCode\":" + customerCode
                + ",\"accountNumber\":" + kv("", "A9") + "}}";
    }

    /**
     * Passing an empty bigKey leaves the big-class filter without a key, which the update test
     * uses to drop that filter.
     */
    static String collation(String rule, String company, String bigKey) {
        return body(rule, company, "\"transactionType\":" + kv("01", "T-01", "") + ",\"materialBig\":" + kv(bigKey, "L1")
                + ",\"materialCentre\":" + kv("01") + ",\"materialSmall\":" + kv("01") + ",\"category\":" + kv("03", "X-1"),
                kv("01", "K1", "K2"));
    }

    static String merger(String rule, String customerKey) {
        return body(rule, "\"C002\"", "\"transactionType\":" + kv("02", "T-03"), kv(customerKey, "K3"));
    }

    /**
     * Each row reads type, sign, colon, then the values sorted and comma-joined. The left join and
     * ifnull keep a filter with no values as type and sign followed by a bare colon.
     */
    private List<String> filters(String prefix, Long tmrId) {
        return jdbc.queryForList("select concat(f.filter_type, f.logical_sign, ':', ifnull(group_concat(v.filter_value order by v.filter_value), ''))"
                + " from " + prefix + "_filter f left join " + prefix + "_filtervalue v on v.tmf_id = f.tmf_id"
                + " where f.tmr_id = ? group by f.tmf_id, f.filter_type, f.logical_sign order by f.filter_type", String.class, tmrId);
    }

    private Long tmrId(String table, String name) {
        return jdbc.queryForObject("select tmr_id from " + table + " where rule_name = ?", Long.class, name);
    }

    @Test
    public void collationRuleAddUpdateListDelete() throws Exception {
        mvc.perform(json("/ruleConfig/collationRule/add", collation("\"ruleName\":\"TR整理\",\"priority\":\"1\"", "\"C001\",\"C002\"", "02")))
                .andExpect(jsonPath("$.code").value("0"));
        Long id = tmrId("t_machining_rule", "TR整理");
        // The expected list shows that empty values, filters with no values and the entry with an
        // empty key leave no row. T-01 appears alone under 0601, and nothing appears for the
        // middle and small classes or the account number.
        assertEquals("[0101:C001,C002, 0201:VIP, 0401:K1,K2, 0601:T-01, 0702:L1, 1003:X-1]", filters("t_machining", id).toString());

        mvc.perform(json("/ruleConfig/collationRule/update",
                collation("\"tmrId\":" + id + ",\"ruleName\":\"TR整理改\",\"unitPrice\":\"02\",\"defineUnitPrice\":9.5", "", "")))
                .andExpect(jsonPath("$.code").value("0"));
        // The old id has no filters left, and the rule is found under a fresh id by its new name.
        assertEquals(0, filters("t_machining", id).size());
        Long newId = tmrId("t_machining_rule", "TR整理改");
        assertEquals("[0201:VIP, 0401:K1,K2, 0601:T-01, 1003:X-1]", filters("t_machining", newId).toString());

        // Listing by TR整理 finds the renamed rule, and its filter types come back in the order 02,
        // 04, 06, 10.
        mvc.perform(auth(get("/ruleConfig/collationRule/list")).param("ruleName", "TR整理"))
                .andExpect(jsonPath("$.count").value(1))
                .andExpect(jsonPath("$.data[0].defineUnitPrice").value(9.5))
                .andExpect(jsonPath("$.data[0].filterList[*].filterType", contains("02", "04", "06", "10")));
        mvc.perform(json("/ruleConfig/collationRule/delete", "[" + newId + "]")).andExpect(jsonPath("$.code").value("0"));
        assertEquals(0, (int) jdbc.queryForObject("select count(*) from t_machining_rule where tmr_id = ?", Integer.class, newId));
    }

    @Test
    public void mergerRuleAddUpdateListDelete() throws Exception {
        mvc.perform(json("/ruleConfig/mergerRule/add", merger("\"ruleName\":\"TR合并\",\"checkAmount\":\"Y\"", "01")))
                .andExpect(jsonPath("$.code").value("0"));
        Long id = tmrId("t_merge_rule", "TR合并");
        assertEquals("[0101:C002, 0201:VIP, 0401:K3, 0602:T-03]", filters("t_merge", id).toString());

        mvc.perform(json("/ruleConfig/mergerRule/update", merger("\"tmrId\":" + id + ",\"ruleName\":\"TR合并\",\"remark\":\"05\"", "")))
                .andExpect(jsonPath("$.code").value("0"));
        // queryForObject would throw if the old row with the same name were still there, so this
        // also shows the old row was replaced.
        Long newId = tmrId("t_merge_rule", "TR合并");
        assertEquals("[0101:C002, 0201:VIP, 0602:T-03]", filters("t_merge", newId).toString());
        assertEquals(0, filters("t_merge", id).size());

        mvc.perform(auth(get("/ruleConfig/mergerRule/list")).param("ruleName", "TR合并"))
                .andExpect(jsonPath("$.data[*].remark", contains("05")));
        mvc.perform(json("/ruleConfig/mergerRule/delete", "[" + newId + "]"));
        mvc.perform(auth(get("/ruleConfig/mergerRule/list")).param("ruleName", "TR合并")).andExpect(jsonPath("$.count").value(0));
    }

    @Test
    public void listHidesRulesOfOtherCompanies() throws Exception {
        // A rule for company ZZ9 must be hidden while the rule with no company stays visible, even
        // though TR matches both names.
        mvc.perform(json("/ruleConfig/collationRule/add", collation("\"ruleName\":\"TR外部\"", "\"ZZ9\"", "02")));
        mvc.perform(json("/ruleConfig/collationRule/add", collation("\"ruleName\":\"TR全部\"", "", "02")));
        mvc.perform(auth(get("/ruleConfig/collationRule/list")).param("ruleName", "TR"))
                .andExpect(jsonPath("$.data[*].ruleName", contains("TR全部")));
    }
}
