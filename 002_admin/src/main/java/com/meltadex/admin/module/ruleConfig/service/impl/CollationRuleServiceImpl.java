/*
 * Saves collation rules from a JSON payload and lists them page by page. addInfo binds the
 * CollateRuleConfig object to a CollationRule and, in the prod profile, refuses to save when a
 * matching rule already exists. If the rule carries a tmrId, addInfo deletes that rule's values,
 * filters and row, and insert then rebuilds everything. insert writes the rule row first, then one
 * filter row for each payload section that has values, and under each filter the value rows keyed
 * by its tmfId. All of addInfo runs in one transaction, so a failure after the deletes undoes
 * them.
 */
package com.meltadex.admin.module.ruleConfig.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.meltadex.admin.common.domain.JsonResult;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.common.domain.ResultCode;
import com.meltadex.admin.module.ruleConfig.domain.CollationRule;
import com.meltadex.admin.module.ruleConfig.domain.CollationRuleFilter;
import com.meltadex.admin.module.ruleConfig.domain.CollationRuleValue;
import com.meltadex.admin.module.ruleConfig.mapper.CollationRuleFilterMapper;
import com.meltadex.admin.module.ruleConfig.mapper.CollationRuleMapper;
import com.meltadex.admin.module.ruleConfig.mapper.CollationRuleValueMapper;
import com.meltadex.admin.module.ruleConfig.service.CollationRuleService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 数据整理规则配置表 服务实现类
 * </p>
 */
@Service
public class CollationRuleServiceImpl extends ServiceImpl<CollationRuleMapper, CollationRule> implements CollationRuleService {
    @Autowired
    private CollationRuleMapper collationRuleMapper;

    @Autowired
    private CollationRuleFilterMapper collationRuleFilterMapper;

    @Autowired
    private CollationRuleValueMapper collationRuleValueMapper;

    /**
     * Bound to spring.profiles; only the exact string "prod" turns on the duplicate-rule check in
     * addInfo. Spring cannot resolve this field if the property is not set.
     */
    @Value("${spring.profiles}")
    private String active;

    /**
     * Hands the Page to the mapper query and reads page.getTotal() only afterwards, because that
     * paged query fills in the total; the returned list holds just the current page's rows.
     */
    @Override
    public PageResult<CollationRule> list(Page page, CollationRule collationRule) {
        List<CollationRule> list = collationRuleMapper.list(page, collationRule);
        return new PageResult<>(page.getTotal(), list);
    }

    /**
     * rollbackFor = Exception.class makes checked exceptions roll back too, so the deletes below
     * are never kept without the matching reinsert. The result carries only the success code and
     * message, not the saved rule.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public JsonResult<CollationRule> addInfo(JSONObject obj, int userId) {
        // obj must contain CollateRuleConfig. It is serialised again and bound to CollationRule,
        // so a tmrId inside it picks the rule that gets replaced.
        String ruleStr = obj.getJSONObject("CollateRuleConfig").toJSONString();
        CollationRule cr = JSONObject.parseObject(ruleStr, CollationRule.class);
        // 生产环境下，已存在同类整理规则时直接提示
        if("prod".equals(active)){
            // The check runs before any write, so a fail result leaves the database as it was; a
            // non-empty name from isExistRule stops the save.
            String msg = isExistRule(cr);
            if (!"".equals(msg)) {
                return JsonResult.fail("已存在同类整理规则["+msg+"]，请在原规则进行配置！");
            }
        }
        cr.setUpdateTime(new Date());
        cr.setUpdateUser(userId);
        // An existing rule is deleted and inserted again, keeping its create time and user.
        cr.setCreateTime(new Date());
        cr.setCreateUser(userId);
        // A null tmrId marks a new rule: nothing is deleted, and the create fields keep the values
        // just set.
        Long tmrId = cr.getTmrId();
        // 已有规则先删除其过滤值、过滤项及规则本身，再重新插入
        if (tmrId != null) {
            CollationRule old = collationRuleMapper.selectById(tmrId);
            // If tmrId matches no stored row, the deletes below still run and the create fields
            // stay at the current time and userId.
            if (old != null) {
                cr.setCreateTime(old.getCreateTime());
                cr.setCreateUser(old.getCreateUser());
            }
            // Children are cleared before parents. Value rows hold only their filter's tmfId, so
            // they are removed while the filters that link them to this tmrId still exist. The
            // filters go next, then the rule row.
            collationRuleValueMapper.deleteByTmrId(tmrId);
            collationRuleFilterMapper.deleteByTmrId(tmrId);
            collationRuleMapper.deleteById(tmrId);
        }
        // cr still carries the old tmrId here, and insert writes the rule and all its filters
        // again.
        insert(obj, cr);


        return JsonResult.ok(ResultCode.SUCCESS.getCode(), ResultCode.SUCCESS.getMsg());
    }

    /**
     * Runs the mapper's match query on the parsed rule and returns the first row's rule name, or
     * "" when the list is empty; addInfo calls it only under the prod profile.
     */
    private String isExistRule(CollationRule cr) {
        List<CollationRule> dList = collationRuleMapper.isExistRule(cr);
        if (dList.size() > 0) {
            return dList.get(0).getRuleName();
        }
        return "";
    }

    /**
     * 插入规则及其过滤项、过滤值
     * @param obj JSON数据
     * @param cr  字段Bean
     */
    private void insert(JSONObject obj, CollationRule cr) {
        // The rule row must go in first, because every filter below takes cr.getTmrId() as it
        // reads after this insert.
        collationRuleMapper.insert(cr);
        // company, other and customerInfo, with all their sub-objects, must be present, since each
        // is used directly; an exception anywhere here rolls back addInfo's transaction.
        JSONArray companyArr = obj.getJSONArray("company");
        // Example: company ["X","Y"] yields one filter row with logicalSign 01 and filterType 01,
        // plus two value rows sharing its tmfId. Unlike the other sections, these elements are
        // stored without an empty-string check.
        if (companyArr.size() > 0) {
            // 合作银行机构他的logicalSign与filterType均是默认值 01
            CollationRuleFilter crFilter = new CollationRuleFilter();
            CollationRuleValue crValue = new CollationRuleValue();
            crFilter.setTmrId(cr.getTmrId());
            crFilter.setLogicalSign("01");
            crFilter.setFilterType("01");
            collationRuleFilterMapper.insert(crFilter);
            for (int i = 0; i < companyArr.size(); i++) {
                Object company = companyArr.get(i);
                String orgCode = company.toString();
                // tmfId is read from crFilter after that filter's insert, so the filter row has to
                // be written before any of its values.
                crValue.setTmfId(crFilter.getTmfId());
                crValue.setFilterValue(orgCode);
                collationRuleValueMapper.insert(crValue);
            }
        }
        JSONObject otherObj = obj.getJSONObject("other");
        // 交易类型
        JSONObject transactionTypeObj = otherObj.getJSONObject("transactionType");
        String key = transactionTypeObj.getString("key");
        JSONArray valueArr = transactionTypeObj.getJSONArray("value");
        // A keyed section needs a non-empty value array and a key other than "", and the key
        // becomes the filter's logicalSign. A key that is absent reads as null and passes this
        // test.
        if (valueArr.size() > 0 && !"".equals(key)) {
            // 交易类型的filterType=06
            CollationRuleFilter crFilter = new CollationRuleFilter();
            CollationRuleValue crValue = new CollationRuleValue();
            crFilter.setTmrId(cr.getTmrId());
            crFilter.setLogicalSign(key);
            crFilter.setFilterType("06");
            collationRuleFilterMapper.insert(crFilter);
            for (int i = 0; i < valueArr.size(); i++) {
                Object transaction = valueArr.get(i);
                String tranStr = transaction.toString();
                // Empty elements are skipped, but the filter row is already written: value ["",""]
                // with key 01 leaves one filter row and no value rows.
                if (!"".equals(tranStr)) {
                    crValue.setTmfId(crFilter.getTmfId());
                    crValue.setFilterValue(tranStr);
                    collationRuleValueMapper.insert(crValue);
                }
            }
        }

        // 大类
        JSONObject materialBigObj = otherObj.getJSONObject("materialBig");
        // materialBig, materialCentre, materialSmall and category repeat the transaction type
        // steps; only the source object and the filterType (07, 08, 09, 10) change.
        key = materialBigObj.getString("key");
        valueArr = materialBigObj.getJSONArray("value");
        if (valueArr.size() > 0 && !"".equals(key)) {
            // 大类的filterType=07
            CollationRuleFilter crFilter = new CollationRuleFilter();
            CollationRuleValue crValue = new CollationRuleValue();
            crFilter.setTmrId(cr.getTmrId());
            crFilter.setLogicalSign(key);
            crFilter.setFilterType("07");
            collationRuleFilterMapper.insert(crFilter);
            for (int i = 0; i < valueArr.size(); i++) {
                Object transaction = valueArr.get(i);
                String tranStr = transaction.toString();
                if (!"".equals(tranStr)) {
                    crValue.setTmfId(crFilter.getTmfId());
                    crValue.setFilterValue(tranStr);
                    collationRuleValueMapper.insert(crValue);
                }
            }
        }
        // 产品中心
        JSONObject materialCentreObj = otherObj.getJSONObject("materialCentre");
        key = materialCentreObj.getString("key");
        valueArr = materialCentreObj.getJSONArray("value");
        if (valueArr.size() > 0 && !"".equals(key)) {
            // 产品中心的filterType=08
            CollationRuleFilter crFilter = new CollationRuleFilter();
            CollationRuleValue crValue = new CollationRuleValue();
            crFilter.setTmrId(cr.getTmrId());
            crFilter.setLogicalSign(key);
            crFilter.setFilterType("08");
            collationRuleFilterMapper.insert(crFilter);
            for (int i = 0; i < valueArr.size(); i++) {
                Object transaction = valueArr.get(i);
                String tranStr = transaction.toString();
                if (!"".equals(tranStr)) {
                    crValue.setTmfId(crFilter.getTmfId());
                    crValue.setFilterValue(tranStr);
                    collationRuleValueMapper.insert(crValue);
                }
            }
        }
        // 小类
        JSONObject materialSmallObj = otherObj.getJSONObject("materialSmall");
        key = materialSmallObj.getString("key");
        valueArr = materialSmallObj.getJSONArray("value");
        if (valueArr.size() > 0 && !"".equals(key)) {
            // 小类的filterType=09
            CollationRuleFilter crFilter = new CollationRuleFilter();
            CollationRuleValue crValue = new CollationRuleValue();
            crFilter.setTmrId(cr.getTmrId());
            crFilter.setLogicalSign(key);
            crFilter.setFilterType("09");
            collationRuleFilterMapper.insert(crFilter);
            for (int i = 0; i < valueArr.size(); i++) {
                Object transaction = valueArr.get(i);
                String tranStr = transaction.toString();
                if (!"".equals(tranStr)) {
                    crValue.setTmfId(crFilter.getTmfId());
                    crValue.setFilterValue(tranStr);
                    collationRuleValueMapper.insert(crValue);
                }
            }
        }
        // 品种
        JSONObject categoryObj = otherObj.getJSONObject("category");
        key = categoryObj.getString("key");
        valueArr = categoryObj.getJSONArray("value");
        if (valueArr.size() > 0 && !"".equals(key)) {
            // 品种的filterType=10
            CollationRuleFilter crFilter = new CollationRuleFilter();
            CollationRuleValue crValue = new CollationRuleValue();
            crFilter.setTmrId(cr.getTmrId());
            crFilter.setLogicalSign(key);
            crFilter.setFilterType("10");
            collationRuleFilterMapper.insert(crFilter);
            for (int i = 0; i < valueArr.size(); i++) {
                Object transaction = valueArr.get(i);
                String tranStr = transaction.toString();
                if (!"".equals(tranStr)) {
                    crValue.setTmfId(crFilter.getTmfId());
                    crValue.setFilterValue(tranStr);
                    collationRuleValueMapper.insert(crValue);
                }
            }
        }

        // customerInfo supplies four sections. The two class arrays need no key and always use
        // logicalSign 01, while customerCode and accountNumber carry a key, like the entries under
        // other.
        JSONObject customerInfoObj = obj.getJSONObject("customerInfo");
        // 客户分类
        JSONArray customerClassArr = customerInfoObj.getJSONArray("customerClass");
        if (customerClassArr.size() > 0) {
            // 客户分类的filterType=02
            CollationRuleFilter crFilter = new CollationRuleFilter();
            CollationRuleValue crValue = new CollationRuleValue();
            crFilter.setTmrId(cr.getTmrId());
            crFilter.setLogicalSign("01");
            crFilter.setFilterType("02");
            collationRuleFilterMapper.insert(crFilter);
            for (int i = 0; i < customerClassArr.size(); i++) {
                Object customerClass = customerClassArr.get(i);
                // Empty entries are skipped here as well, after the filter row has been written.
                if (!"".equals(customerClass.toString())) {
                    crValue.setTmfId(crFilter.getTmfId());
                    crValue.setFilterValue(customerClass.toString());
                    collationRuleValueMapper.insert(crValue);
                }
            }
        }
        // 账户分类
        JSONArray accountClassArr = customerInfoObj.getJSONArray("accountClass");
        if (accountClassArr.size() > 0) {
            // 账户分类的filterType=03
            CollationRuleFilter crFilter = new CollationRuleFilter();
            CollationRuleValue crValue = new CollationRuleValue();
            crFilter.setTmrId(cr.getTmrId());
            crFilter.setLogicalSign("01");
            crFilter.setFilterType("03");
            collationRuleFilterMapper.insert(crFilter);
            for (int i = 0; i < accountClassArr.size(); i++) {
                Object accountClass = accountClassArr.get(i);
                if (!"".equals(accountClass.toString())) {
                    crValue.setTmfId(crFilter.getTmfId());
                    crValue.setFilterValue(accountClass.toString());
                    collationRuleValueMapper.insert(crValue);
                }
            }
        }
        // 客户号
        JSONObject customerCodeObj = customerInfoObj.getJSONObject("customerCode");
        key = customerCodeObj.getString("key");
        JSONArray customerCodeArr = customerCodeObj.getJSONArray("value");
        if (customerCodeArr.size() > 0 && !"".equals(key)) {
            // 客户号的filterType=04
            CollationRuleFilter crFilter = new CollationRuleFilter();
            CollationRuleValue crValue = new CollationRuleValue();
            crFilter.setTmrId(cr.getTmrId());
            crFilter.setLogicalSign(key);
            crFilter.setFilterType("04");
            collationRuleFilterMapper.insert(crFilter);
            for (int i = 0; i < customerCodeArr.size(); i++) {
                Object customerCode = customerCodeArr.get(i);
                if (!"".equals(customerCode.toString())) {
                    crValue.setTmfId(crFilter.getTmfId());
                    crValue.setFilterValue(customerCode.toString());
                    collationRuleValueMapper.insert(crValue);
                }
            }
        }
        // 账户号
        JSONObject accountNumberObj = customerInfoObj.getJSONObject("accountNumber");
        key = accountNumberObj.getString("key");
        JSONArray accountNumberArr = accountNumberObj.getJSONArray("value");
        // accountNumber is the last of ten sections, and each adds at most one filter row. A saved
        // rule therefore holds at most ten filters, each with a distinct filterType from 01 to 10.
        if (accountNumberArr.size() > 0 && !"".equals(key)) {
            // 账户号的filterType=05
            CollationRuleFilter crFilter = new CollationRuleFilter();
            CollationRuleValue crValue = new CollationRuleValue();
            crFilter.setTmrId(cr.getTmrId());
            crFilter.setLogicalSign(key);
            crFilter.setFilterType("05");
            collationRuleFilterMapper.insert(crFilter);
            for (int i = 0; i < accountNumberArr.size(); i++) {
                Object accountCode = accountNumberArr.get(i);
                if (!"".equals(accountCode.toString())) {
                    crValue.setTmfId(crFilter.getTmfId());
                    crValue.setFilterValue(accountCode.toString());
                    collationRuleValueMapper.insert(crValue);
                }
            }
        }
    }
}
