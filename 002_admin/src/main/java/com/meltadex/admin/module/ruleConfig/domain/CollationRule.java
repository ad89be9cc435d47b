/*
 * MyBatis-Plus entity for one row of t_machining_rule, a collation rule. Most of its coded option
 * fields pair with a define-prefixed field that holds the custom value when no listed code is
 * chosen. The two exist = false fields travel with the object but are left out of the SQL that
 * MyBatis-Plus generates for the table.
 */
package com.meltadex.admin.module.ruleConfig.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 数据整理（归集）规则
 */
@Data
@TableName("t_machining_rule")
public class CollationRule {
    /** 归集规则id */
    @TableId(type = IdType.AUTO)
    private Long tmrId;
    /** 规则名称 */
    private String ruleName;
    /** 优先级 */
    private String priority;
    /** 开票内容 01大类 02中类 03小类 其他自定义 */
    private String billingContent;
    /** 自定义开票内容 */
    private String defineBillingContent;
    /** 自定义开票内容名称 */
    private String defineBillingContentName;
    /** 规格型号 01描述 02客户PO 03订单号 其他自定义 */
    private String specification;
    /** 自定义规格型号 */
    private String defineSpecification;
    /** 单位 01取明细 02自定义 */
    private String unit;
    /** 自定义单位 */
    private String defineUnit;
    /** 数量类型 */
    private String quantity;
    /** 单价 02固定单价 */
    private String unitPrice;
    /** 自定义单价 */
    private BigDecimal defineUnitPrice;
    /**
     * Audit columns. User ids are Integer here, while RequestParameters, SysMenu and SysRole keep
     * their user columns as String, so values cannot be copied between these types unchanged.
     */
    private Integer createUser;
    private Date createTime;
    private Integer updateUser;
    private Date updateTime;
    /** 过滤项集合 */
    @TableField(exist = false)
    private List<CollationRuleFilter> filterList;
    /** 当前用户id（数据权限） */
    @TableField(exist = false)
    private Integer currUserId;
}
