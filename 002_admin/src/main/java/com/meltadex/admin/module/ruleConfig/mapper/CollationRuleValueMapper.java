/*
 * MyBatis-Plus mapper for CollationRuleValue rows; its deleteByTmrId runs first when
 * CollationRuleServiceImpl replaces a rule.
 */
package com.meltadex.admin.module.ruleConfig.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.meltadex.admin.module.ruleConfig.domain.CollationRuleValue;

/**
 * <p>
 * 数据整理规则过滤值表 Mapper 接口
 * </p>
 */
public interface CollationRuleValueMapper extends BaseMapper<CollationRuleValue> {
    void deleteByTmrId(Long tmrId);
}
