/*
 * Serves HTTP endpoints under /ruleConfig/collationRule that page, save and delete collation
 * rules, handing each request straight to CollationRuleService. Write endpoints are gated by Shiro
 * permission strings, while list carries no permission annotation. The logged-in user id from
 * BaseController is attached to each list query and each save call.
 */
package com.meltadex.admin.module.ruleConfig.controller;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.meltadex.admin.common.BaseController;
import com.meltadex.admin.common.domain.JsonResult;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.module.ruleConfig.domain.CollationRule;
import com.meltadex.admin.module.ruleConfig.service.CollationRuleService;

import java.util.Arrays;
import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/ruleConfig/collationRule")
public class CollationRuleController extends BaseController{
    @Autowired
    private CollationRuleService collationRuleService;

    @RequestMapping("/list")
    public PageResult<CollationRule> list(@RequestParam Map<String, Object> paramMap, CollationRule collationRule) {
        Page<CollationRule> page = initPage(paramMap);
        if(collationRule==null){
            collationRule = new CollationRule();
        }
        // This overwrites any currUserId sent by the client, so the service filters with the
        // session's user.
        collationRule.setCurrUserId(getLoginUserId());
        return collationRuleService.list(page, collationRule);
    }

    @RequestMapping("/add")
    @RequiresPermissions("collationRule:add")
    public JsonResult<CollationRule> add(@RequestBody JSONObject obj) {
        int userId = getLoginUserId();
        return collationRuleService.addInfo(obj,userId);
    }

    @RequestMapping("/update")
    @RequiresPermissions("collationRule:update")
    public JsonResult<CollationRule> update(@RequestBody JSONObject obj) {
        int userId = getLoginUserId();
        // Update uses the same addInfo call as add, so any split between inserting and changing a
        // rule rests with the service and the body's contents.
        return collationRuleService.addInfo(obj,userId);
    }

    @RequestMapping("/delete")
    @RequiresPermissions("collationRule:delete")
    public JsonResult<Object> delete(@RequestBody Long[] ids) {
        collationRuleService.removeByIds(Arrays.asList(ids));
        return JsonResult.ok("0", "");
    }
}
