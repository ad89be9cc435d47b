/*
 * Saves merge rules as a rule row plus filter rows and filter-value rows, and pages rule lists.
 * addInfo reads the CollateRuleConfig part of the request into a MergerRule and, under the prod
 * profile, blocks a matching rule. It then stamps audit fields and, on edit, removes the old rule
 * with its filters and values before insert rebuilds everything from the request. insert depends
 * on each insert filling in the generated id, since the rule id links filters and each filter id
 * links its values. All writes in one save share a transaction, so a failure rolls back the
 * deletes together with the partial rebuild.
 */
package com.meltadex.admin.module.ruleConfig.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.meltadex.admin.common.domain.JsonResult;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.common.domain.ResultCode;
import com.meltadex.admin.module.ruleConfig.domain.MergerRule;
import com.meltadex.admin.module.ruleConfig.domain.MergerRuleFilter;
import com.meltadex.admin.module.ruleConfig.domain.MergerRuleValue;
import com.meltadex.admin.module.ruleConfig.mapper.MergerRuleFilterMapper;
import com.meltadex.admin.module.ruleConfig.mapper.MergerRuleMapper;
import com.meltadex.admin.module.ruleConfig.mapper.MergerRuleValueMapper;
import com.meltadex.admin.module.ruleConfig.service.MergerRuleService;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MergerRuleServiceImpl extends ServiceImpl<MergerRuleMapper, MergerRule> implements MergerRuleService {

    @Autowired
    private MergerRuleMapper mergerRuleMapper;

    @Autowired
    private MergerRuleFilterMapper mergerRuleFilterMapper;

    @Autowired
    private MergerRuleValueMapper mergerRuleValueMapper;

    /**
     * Active profile name; only the exact value "prod" turns on the duplicate-rule check in
     * addInfo.
     */
    @Value("${spring.profiles}")
    private String active;

    @Override
    public PageResult<MergerRule> list(Page page, MergerRule mergerRule) {
        // The paging query fills in the total on the page object, which is why the total is read
        // from page after the call.
        List<MergerRule> list = mergerRuleMapper.list(page, mergerRule);
        return new PageResult<>(page.getTotal(), list);
    }

    /**
     * Rolls back on any exception, checked ones included, so a failed rebuild also undoes the
     * deletes of an edited rule.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public JsonResult<MergerRule> addInfo(JSONObject obj, int userId) {
        String ruleStr = obj.getJSONObject("CollateRuleConfig").toJSONString();
        // Only the CollateRuleConfig object maps onto the rule; the filter sections are read later
        // from the full obj in insert. A missing CollateRuleConfig key gives null from
        // getJSONObject, and the save fails before any write.
        MergerRule mr = JSONObject.parseObject(ruleStr, MergerRule.class);
        //判断是否存在同类合并规则，若存在则禁止保存
        if("prod".equals(active)){
            // A non-empty name means the mapper found a matching rule; the save stops with that
            // name in the message and nothing is written.
            String msg = isExistRule(mr);
            if(!"".equals(msg))
                return JsonResult.fail("已存在同类合并规则[" + msg + "]，请在原规则进行配置！");
        }
        // Both timestamps and users start as now and the caller, which stays the final result for
        // a new rule.
        mr.setUpdateTime(new Date());
        mr.setUpdateUser(userId);
        mr.setCreateTime(new Date());
        mr.setCreateUser(userId);
        //编辑：先删除原规则及其条件
        Long tmrId = mr.getTmrId();
        if(tmrId != null){
            //编辑保留原规则的创建时间与创建人
            MergerRule old = mergerRuleMapper.selectById(tmrId);
            // If the old row is gone, the audit values set above are kept.
            if(old != null){
                mr.setCreateTime(old.getCreateTime());
                mr.setCreateUser(old.getCreateUser());
            }
            // All three tables are cleared under the rule id so insert can rebuild the full set
            // from the request instead of merging with old rows.
            mergerRuleValueMapper.deleteByTmrId(tmrId);
            mergerRuleFilterMapper.deleteByTmrId(tmrId);
            mergerRuleMapper.deleteById(tmrId);
        }
        // On edit, mr still carries the old tmrId when it is inserted again.
        insert(obj,mr);
        return JsonResult.ok(ResultCode.SUCCESS.getCode(),ResultCode.SUCCESS.getMsg());
    }

    /**
     * 判断是否存在同类规则，返回已存在规则的名称，不存在返回空串
     */
    private String isExistRule(MergerRule mr) {
        List<MergerRule> dList = mergerRuleMapper.isExistRule(mr);
        // Only the first match is reported, even when several rules match.
        if(dList.size() > 0)
            return dList.get(0).getRuleName();
        return "";
    }

    /**
     * Builds one filter row per non-empty section and one value row per entry under it. Sections
     * without a key only need a non-empty array. Sections with a key also need a key other than
     * the empty string, and that key is stored as the filter's logical sign.
     */
    private void insert(JSONObject obj,MergerRule mr){
        //插入规则主表
        mergerRuleMapper.insert(mr);
        //合并条件
        //公司代码
        JSONArray companyArr = obj.getJSONArray("company");
        // Example: company ["A","B"] gives one filter with filter type "01" and logical sign "01",
        // then two value rows "A" and "B" under that filter's tmfId. An empty array writes
        // nothing.
        if(companyArr.size() > 0){
            MergerRuleFilter mrFilter = new MergerRuleFilter();
            MergerRuleValue mrValue = new MergerRuleValue();
            mrFilter.setTmrId(mr.getTmrId());
            mrFilter.setLogicalSign("01");
            mrFilter.setFilterType("01");
            // The filter is inserted before the loop so that its generated tmfId exists for the
            // value rows.
            mergerRuleFilterMapper.insert(mrFilter);
            for(int i=0;i<companyArr.size();i++){
                Object company = companyArr.get(i);
                String orgCode = company.toString();
                mrValue.setTmfId(mrFilter.getTmfId());
                mrValue.setFilterValue(orgCode);
                mergerRuleValueMapper.insert(mrValue);
            }
        }
        //其他
        JSONObject otherObj = obj.getJSONObject("other");
        //交易类型
        JSONObject transactionTypeObj = otherObj.getJSONObject("transactionType");
        String key = transactionTypeObj.getString("key");
        JSONArray valueArr = transactionTypeObj.getJSONArray("value");
        // Example: key "x" with values ["T1",""] gives one filter with logical sign "x" and type
        // "06", and one value row "T1"; the empty entry is skipped below.
        if(valueArr.size() > 0 && !"".equals(key)){
            MergerRuleFilter mrFilter = new MergerRuleFilter();
            MergerRuleValue mrValue = new MergerRuleValue();
            mrFilter.setTmrId(mr.getTmrId());
            mrFilter.setLogicalSign(key);
            mrFilter.setFilterType("06");
            mergerRuleFilterMapper.insert(mrFilter);
            for(int i=0;i<valueArr.size();i++){
                Object transaction = valueArr.get(i);
                String tranStr = transaction.toString();
                if("".equals(tranStr))
                    continue;
                mrValue.setTmfId(mrFilter.getTmfId());
                mrValue.setFilterValue(tranStr);
                mergerRuleValueMapper.insert(mrValue);
            }
        }
        //客户信息
        JSONObject customerInfoObj = obj.getJSONObject("customerInfo");
        //客户分类
        JSONArray customerClassArr = customerInfoObj.getJSONArray("customerClass");
        // Customer classes use fixed logical sign "01" and type "02". Blank entries are skipped,
        // so ["",""] still leaves a filter row with no values.
        if(customerClassArr.size() > 0){
            MergerRuleFilter mrFilter = new MergerRuleFilter();
            MergerRuleValue mrValue = new MergerRuleValue();
            mrFilter.setTmrId(mr.getTmrId());
            mrFilter.setLogicalSign("01");
            mrFilter.setFilterType("02");
            mergerRuleFilterMapper.insert(mrFilter);
            for(int i=0;i<customerClassArr.size();i++){
                Object customerClass = customerClassArr.get(i);
                if("".equals(customerClass.toString()))
                    continue;
                mrValue.setTmfId(mrFilter.getTmfId());
                mrValue.setFilterValue(customerClass.toString());
                mergerRuleValueMapper.insert(mrValue);
            }
        }
        //账户分类
        JSONArray accountClassArr = customerInfoObj.getJSONArray("accountClass");
        if(accountClassArr.size() > 0){
            MergerRuleFilter mrFilter = new MergerRuleFilter();
            MergerRuleValue mrValue = new MergerRuleValue();
            mrFilter.setTmrId(mr.getTmrId());
            mrFilter.setLogicalSign("01");
            mrFilter.setFilterType("03");
            mergerRuleFilterMapper.insert(mrFilter);
            for(int i=0;i<accountClassArr.size();i++){
                Object accountClass = accountClassArr.get(i);
                if("".equals(accountClass.toString()))
                    continue;
                mrValue.setTmfId(mrFilter.getTmfId());
                mrValue.setFilterValue(accountClass.toString());
                mergerRuleValueMapper.insert(mrValue);
            }
        }
        //客户代码
        JSONObject customerCodeObj = customerInfoObj.getJSONObject("customerCode");
        // key is reassigned from the transaction-type section, so the check below uses the
        // customer-code key.
        key = customerCodeObj.getString("key");
        JSONArray customerCodeArr = customerCodeObj.getJSONArray("value");
        // Customer codes take their logical sign from the request key and use type "04".
        if(customerCodeArr.size() > 0 && !"".equals(key)){
            MergerRuleFilter mrFilter = new MergerRuleFilter();
            MergerRuleValue mrValue = new MergerRuleValue();
            mrFilter.setTmrId(mr.getTmrId());
            mrFilter.setLogicalSign(key);
            mrFilter.setFilterType("04");
            mergerRuleFilterMapper.insert(mrFilter);
            for(int i=0;i<customerCodeArr.size();i++){
                Object customerCode = customerCodeArr.get(i);
                if("".equals(customerCode.toString()))
                    continue;
                mrValue.setTmfId(mrFilter.getTmfId());
                mrValue.setFilterValue(customerCode.toString());
                mergerRuleValueMapper.insert(mrValue);
            }
        }
        //账户编码
        JSONObject accountNumberObj = customerInfoObj.getJSONObject("accountNumber");
        key = accountNumberObj.getString("key");
        JSONArray accountNumberArr = accountNumberObj.getJSONArray("value");
        // Account numbers use the request key as logical sign and type "05"; with an empty key the
        // whole section is skipped even if values are present.
        if(accountNumberArr.size() > 0 && !"".equals(key)){
            MergerRuleFilter mrFilter = new MergerRuleFilter();
            MergerRuleValue mrValue = new MergerRuleValue();
            mrFilter.setTmrId(mr.getTmrId());
            mrFilter.setLogicalSign(key);
            mrFilter.setFilterType("05");
            mergerRuleFilterMapper.insert(mrFilter);
            for(int i=0;i<accountNumberArr.size();i++){
                Object accountCode = accountNumberArr.get(i);
                if("".equals(accountCode.toString()))
                    continue;
                mrValue.setTmfId(mrFilter.getTmfId());
                mrValue.setFilterValue(accountCode.toString());
                mergerRuleValueMapper.insert(mrValue);
            }
        }
    }

}
