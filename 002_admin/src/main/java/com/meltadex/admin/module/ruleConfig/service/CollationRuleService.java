/*
 * Service contract for collation rules: IService's generic CRUD, a paged list, and addInfo, which
 * saves a rule and its filters from a JSON payload for the given user id.
 */
package com.meltadex.admin.module.ruleConfig.service;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.meltadex.admin.common.domain.JsonResult;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.module.ruleConfig.domain.CollationRule;

/**
 * <p>
 * 数据整理规则配置表 服务类
 * </p>
 */
public interface CollationRuleService extends IService<CollationRule> {

    PageResult<CollationRule> list(Page page, CollationRule collationRule);

    JsonResult<CollationRule> addInfo(JSONObject obj, int userId);
}
