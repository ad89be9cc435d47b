package com.meltadex.admin.module.ruleConfig.domain;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * 合并过滤值实体
 */
@Data
@TableName("t_merge_filtervalue")
public class MergerRuleValue {
    /** 值 */
    private String filterValue;
    /** 合并过滤id */
    private Long tmfId;
}
