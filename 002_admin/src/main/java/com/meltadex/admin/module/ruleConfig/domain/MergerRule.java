/*
 * MyBatis-Plus entity for t_merge_rule: a merge rule made of Y/N switches plus a remark code,
 * whose custom text sits in defineRemark. The filter list, orgCode and currUserId are exist =
 * false, so they stay out of the SQL generated for the table.
 */
package com.meltadex.admin.module.ruleConfig.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 数据合并规则
 */
@Data
@TableName("t_merge_rule")
public class MergerRule {
    /** 合并规则id */
    @TableId(type = IdType.AUTO)
    private Long tmrId;
    /** 规则名称 */
    private String ruleName;
    /** 是否参考公共额度 Y/N */
    private String checkAmount;
    /** 是否退货拆单 Y/N */
    private String isReturn;
    /** 是否区分项目 Y/N */
    private String projectSign;
    /** 备注类型 01 02 04 05 其他自定义 */
    private String remark;
    /** 自定义备注 */
    private String defineRemark;
    /**
     * Audit columns, with Integer user ids as in CollationRule and Settlement.
     */
    private Integer createUser;
    private Date createTime;
    private Integer updateUser;
    private Date updateTime;
    /** 过滤项集合 */
    @TableField(exist = false)
    private List<MergerRuleFilter> filterList;
    /** 公司代码（按数据权限查询时填入） */
    @TableField(exist = false)
    private String orgCode;
    /** 当前用户id（数据权限） */
    @TableField(exist = false)
    private Integer currUserId;
}
