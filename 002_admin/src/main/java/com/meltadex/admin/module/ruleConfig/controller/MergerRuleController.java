/*
 * Serves HTTP endpoints under /ruleConfig/mergerRule that page, save and delete merger rules,
 * passing each call to MergerRuleService. The add, update and delete endpoints need their matching
 * mergerRule permission. Paging input comes from the request map through initPage, and the current
 * login user id is handed to the service on list and save.
 */
package com.meltadex.admin.module.ruleConfig.controller;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.meltadex.admin.common.BaseController;
import com.meltadex.admin.common.domain.JsonResult;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.module.ruleConfig.domain.MergerRule;
import com.meltadex.admin.module.ruleConfig.service.MergerRuleService;

import java.util.Arrays;
import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/ruleConfig/mergerRule")
public class MergerRuleController extends BaseController{
    @Autowired
    private MergerRuleService mergerRuleService;

    @RequestMapping("/list")
    public PageResult<MergerRule> list(@RequestParam Map<String, Object> paramMap, MergerRule mergerRule) {
        Page<MergerRule> page = initPage(paramMap);
        if(mergerRule==null){
            mergerRule = new MergerRule();
        }
        // The session's user id replaces any value bound from the request before the query runs.
        mergerRule.setCurrUserId(getLoginUserId());
        return mergerRuleService.list(page, mergerRule);
    }

    @RequestMapping("/add")
    @RequiresPermissions("mergerRule:add")
    public JsonResult<MergerRule> add(@RequestBody JSONObject obj) {
        int userId = getLoginUserId();
        return mergerRuleService.addInfo(obj,userId);
    }

    @RequestMapping("/update")
    @RequiresPermissions("mergerRule:update")
    public JsonResult<MergerRule> update(@RequestBody JSONObject obj) {
        int userId = getLoginUserId();
        return mergerRuleService.addInfo(obj,userId);
    }

    @RequestMapping("/delete")
    @RequiresPermissions("mergerRule:delete")
    public JsonResult<Object> delete(@RequestBody Long[] ids) {
        // The JSON body is the bare id array, for example [3, 7], turned into a list for one batch
        // removal; the reply is code "0" with an empty message whatever removeByIds reports.
        mergerRuleService.removeByIds(Arrays.asList(ids));
        return JsonResult.ok("0", "");
    }
}
