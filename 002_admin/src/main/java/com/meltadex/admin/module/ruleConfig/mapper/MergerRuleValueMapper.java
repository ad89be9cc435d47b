/*
 * MyBatis-Plus mapper for MergerRuleValue rows, adding a delete keyed by tmrId to BaseMapper's
 * CRUD.
 */
package com.meltadex.admin.module.ruleConfig.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.meltadex.admin.module.ruleConfig.domain.MergerRuleValue;

/**
 * <p>
 * 数据合并规则过滤值表 Mapper 接口
 * </p>
 */
public interface MergerRuleValueMapper extends BaseMapper<MergerRuleValue> {
    void deleteByTmrId(Long tmrId);
}
