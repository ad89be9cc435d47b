/*
 * Service contract for merger rules: IService's generic CRUD, a paged list filtered by a
 * MergerRule bean, and addInfo, which takes a JSON payload and the acting user's id.
 */
package com.meltadex.admin.module.ruleConfig.service;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.meltadex.admin.common.domain.JsonResult;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.module.ruleConfig.domain.MergerRule;

/**
 * <p>
 * 数据合并规则配置表 服务类
 * </p>
 */
public interface MergerRuleService extends IService<MergerRule> {

    PageResult<MergerRule> list(Page page, MergerRule mergerRule);

    JsonResult<MergerRule> addInfo(JSONObject obj, int userId);

}
