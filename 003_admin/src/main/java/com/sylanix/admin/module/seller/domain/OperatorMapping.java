/*
 * MyBatis-Plus entity for sys_operator_mapping that links a taxpayer identification number to a
 * short company name and an operator's name and code, with Lombok generating accessors, equals,
 * hashCode and toString.
 */
package com.sylanix.admin.module.seller.domain;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

/**
 * 销售方纳税人识别号与商家简称映射表(实体类
 */
@Data
@TableName(value = "sys_operator_mapping")
public class OperatorMapping {

    /**
     * Marks id as the primary key column of the table.
     */
    @TableId
    private Long id;
    /**
     * 纳税人识别号
     */
    private String taxNum;
    /**
     * 商家简称
     */
    private String companyName;
    /**
     * 销售方（业务员）
     */
    private String operatorName;
    /**
     * 业务员编码
     */
    private String operatorCode;
}
