package com.meltadex.admin.module.ruleConfig.domain;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.util.List;

/**
 * 归集过滤实体
 */
@Data
@TableName("t_machining_filter")
public class CollationRuleFilter {
    /** 归集过滤id */
    @TableId
    private Long tmfId;
    /** 过滤类型,过滤字段名 */
    private String filterType;
    /** 逻辑符号 */
    private String logicalSign;
    /** 归集规则id */
    private Long tmrId;
    /** 过滤值集合 */
    List<CollationRuleValue> valueList;
}
