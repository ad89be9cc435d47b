/*
 * Under prod, calls the collation and merger add endpoints twice with one rule and expects the
 * second call refused by name. It then updates the stored rule by its tmrId under the same name
 * and expects success. prod() and restore() wrap every test, so the services' active value does
 * not leak into other tests.
 */
package com.meltadex.admin.module.ruleConfig;

import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.meltadex.admin.module.masterDataManage.MasterDataTestBase;
import com.meltadex.admin.module.ruleConfig.service.CollationRuleService;
import com.meltadex.admin.module.ruleConfig.service.MergerRuleService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * prod 配置下拒绝同类（同名）规则，修改自身不受影响。${spring.profiles} 读入的 active 字段在此设为
 * "prod"（与其他测试共用一个应用上下文，不另起 prod 上下文），测试后还原原值。
 */
public class RuleConfigProdTest extends MasterDataTestBase {

    @Autowired
    private CollationRuleService collation;

    @Autowired
    private MergerRuleService merger;

    /**
     * Read from the collation service only, then written back into both services.
     */
    private Object before;

    private void active(Object value) {
        // getTargetObject unwraps the proxy so the field is set on the service instance itself.
        ReflectionTestUtils.setField((Object) AopTestUtils.getTargetObject(collation), "active", value);
        ReflectionTestUtils.setField((Object) AopTestUtils.getTargetObject(merger), "active", value);
    }

    @Before
    public void prod() {
        before = ReflectionTestUtils.getField((Object) AopTestUtils.getTargetObject(collation), "active");
        active("prod");
    }

    @After
    public void restore() {
        active(before);
    }

    @Test
    public void duplicateRuleRefused() throws Exception {
        String rule = RuleConfigTest.collation("\"ruleName\":\"TR重复\"", "\"C001\"", "02");
        mvc.perform(json("/ruleConfig/collationRule/add", rule)).andExpect(jsonPath("$.code").value("0"));
        mvc.perform(json("/ruleConfig/collationRule/add", rule))
                .andExpect(jsonPath("$.message").value("已存在同类整理规则[TR重复]，请在原规则进行配置！"));
        Long id = jdbc.queryForObject("select tmr_id from t_machining_rule where rule_name = 'TR重复'", Long.class);
        // The update names the same rule by its tmrId, so the duplicate check must not count it.
        mvc.perform(json("/ruleConfig/collationRule/update", RuleConfigTest.collation("\"tmrId\":" + id + ",\"ruleName\":\"TR重复\"", "", "02")))
                .andExpect(jsonPath("$.code").value("0"));

        String mergerRule = RuleConfigTest.merger("\"ruleName\":\"TR重复\"", "01");
        // The merger service gets the same check, with its own message.
        mvc.perform(json("/ruleConfig/mergerRule/add", mergerRule)).andExpect(jsonPath("$.code").value("0"));
        mvc.perform(json("/ruleConfig/mergerRule/add", mergerRule))
                .andExpect(jsonPath("$.message").value("已存在同类合并规则[TR重复]，请在原规则进行配置！"));
    }
}
