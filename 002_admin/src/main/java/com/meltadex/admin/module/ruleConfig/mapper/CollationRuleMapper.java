/*
 * MyBatis-Plus mapper for CollationRule rows. list receives the Page, and the service reads that
 * page's total afterwards. isExistRule returns rules that match the given one, and the service
 * reports the first match's name.
 */
package com.meltadex.admin.module.ruleConfig.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.meltadex.admin.module.ruleConfig.domain.CollationRule;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 数据整理规则配置表 Mapper 接口
 * </p>
 */
public interface CollationRuleMapper extends BaseMapper<CollationRule> {

    List<CollationRule> list(Page<CollationRule> page, @Param("item") CollationRule collationRule);

    List<CollationRule> findAllCollation();

    List<CollationRule> isExistRule(@Param("item") CollationRule collationRule);
}
