package com.meltadex.admin.module.ruleConfig.domain;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * 归集过滤值实体
 */
@Data
@TableName("t_machining_filtervalue")
public class CollationRuleValue {
    /** 值 */
    private String filterValue;
    /** 归集过滤id */
    private Long tmfId;
}
