/*
 * Row of t_public_receipt holding one received payment. When validated, orgCode, customerCode and
 * accountCode must each be 1–64 characters, and receiptAmount must be present, with no range check
 * on its value. Status is a String in which only "1" counts as valid. PublicReceiptVo extends this
 * class for queries and exports.
 */
package com.meltadex.admin.module.masterDataManage.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonFormat;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Length;
import org.springframework.format.annotation.DateTimeFormat;

import lombok.Data;

/**
 * 公共收款
 */
@Data
@TableName("t_public_receipt")
public class PublicReceipt implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after recompiles.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The database assigns the id on insert.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 公司段（组织编码）
     */
    @NotNull(message = "公司段不能为空")
    @Length(min = 1, max = 64, message = "公司段长度在1~64之间")
    private String orgCode;

    /**
     * 公司名称
     */
    private String orgName;

    /**
     * 客户编号
     */
    @NotNull(message = "客户编号不能为空")
    @Length(min = 1, max = 64, message = "客户编号长度在1~64之间")
    private String customerCode;

    /**
     * 客户名称
     */
    private String customerName;

    /**
     * 账户编号
     */
    @NotNull(message = "账户编号不能为空")
    @Length(min = 1, max = 64, message = "账户编号长度在1~64之间")
    private String accountCode;

    /**
     * 账户名称
     */
    private String accountName;

    /**
     * 收款金额
     */
    @NotNull(message = "收款金额不能为空")
    private BigDecimal receiptAmount;

    /**
     * 收款日期
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    @JsonFormat(pattern = "yyyy-MM-dd", timezone = "GMT+8")
    private Date receiptDate;

    /**
     * 状态 1 正常，其他 失效
     */
    private String status;

    /**
     * User ids kept as Integer; PublicReceiptVo's nickName carries the updater's display name for
     * export.
     */
    private Integer createUser;

    private Date createTime;

    private Integer updateUser;

    /**
     * Not validated or formatted, unlike receiptDate above.
     */
    private Date updateTime;
}
