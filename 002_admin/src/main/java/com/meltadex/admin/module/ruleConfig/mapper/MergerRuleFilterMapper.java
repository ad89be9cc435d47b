/*
 * MyBatis-Plus mapper for MergerRuleFilter rows, adding a delete keyed by a tmrId to BaseMapper's
 * generic CRUD.
 */
package com.meltadex.admin.module.ruleConfig.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.meltadex.admin.module.ruleConfig.domain.MergerRuleFilter;

/**
 * <p>
 * 数据合并规则过滤项表 Mapper 接口
 * </p>
 */
public interface MergerRuleFilterMapper extends BaseMapper<MergerRuleFilter> {
    void deleteByTmrId(Long tmrId);

}
