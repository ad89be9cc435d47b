/*
 * MyBatis-Plus mapper for CollationRuleFilter rows; CollationRuleServiceImpl calls deleteByTmrId
 * before it replaces a rule.
 */
package com.meltadex.admin.module.ruleConfig.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.meltadex.admin.module.ruleConfig.domain.CollationRuleFilter;

/**
 * <p>
 * 数据整理规则过滤项表 Mapper 接口
 * </p>
 */
public interface CollationRuleFilterMapper extends BaseMapper<CollationRuleFilter> {
    void deleteByTmrId(Long tmrId);
}
