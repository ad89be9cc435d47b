/*
 * MyBatis-Plus mapper for MergerRule rows. It offers a paged list filtered by an item bean, a full
 * listing, a listing limited by an array of org codes, and a lookup of existing rules that match a
 * given one.
 */
package com.meltadex.admin.module.ruleConfig.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.meltadex.admin.module.ruleConfig.domain.MergerRule;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 数据合并规则配置表 Mapper 接口
 * </p>
 */
public interface MergerRuleMapper extends BaseMapper<MergerRule> {

    List<MergerRule> list(Page<MergerRule> page, @Param("item") MergerRule mergerRule);

    List<MergerRule> findAllMerger();

    List<MergerRule> findMergerByDataAuths(String[] orgCodes);

    List<MergerRule> isExistRule(@Param("item") MergerRule mergerRule);
}
