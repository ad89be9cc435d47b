/*
 * MyBatis-Plus entity for table t_receipt_make_Invoice, holding an invoiceable amount and date for
 * one organization, customer, expense account and settlement number, plus creation and update
 * audit fields.
 */
package com.meltadex.admin.module.masterDataManage.domain;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for every field.
 */
@Data
@TableName(value = "t_receipt_make_Invoice")
public class ReceiptMakeInvoice {

    /**
     * Primary key; with no IdType given, MyBatis-Plus applies its globally configured id strategy.
     */
    @TableId
    private Long trmiId;

    /**
     * 组织编码
     */
    private String orgCode;

    /**
     * 客户编码
     */
    private String customerCode;

    /**
     * 费用科目代码
     */
    private String accountCode;

    /**
     * 结算单编号
     */
    private String settlementNo;

    /**
     * 可开金额
     */
    private BigDecimal makeInvAmount;

    /**
     * 可开日期
     */
    private Date makeInvDate;

    /**
     * 创建时间
     */
    private Date CreateTime;

    /**
     * 更新时间
     */
    private Date updateTime;

    /**
     * 创建人
     */
    private String createUser;

    /**
     * 更新人
     */
    private String updateUser;
}
