package com.meltadex.admin.module.ruleConfig.domain;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.util.List;

/**
 * 合并过滤实体
 */
@Data
@TableName("t_merge_filter")
public class MergerRuleFilter {
    /** 合并过滤id */
    @TableId
    private Long tmfId;
    /** 过滤类型,过滤字段名 */
    private String filterType;
    /** 逻辑符号 */
    private String logicalSign;
    /** 合并规则id */
    private Long tmrId;
    /** 过滤值集合 */
    List<MergerRuleValue> valueList;
}
