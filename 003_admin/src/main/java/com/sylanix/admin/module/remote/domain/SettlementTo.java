/*
 * Carries one settlement invoicing request: header fields for the order, seller, purchaser and
 * original invoice, plus a list of detail lines. Bean Validation annotations define which fields
 * must be present and how long each may be, and they take effect only when a javax.validation
 * Validator checks the object. Fields pairing @NotNull with @Length(min = 1) reject both null and
 * the empty string, while unannotated fields such as contractNo are optional. @Length counts
 * characters, so an operateType of "12" fails its one-character limit. invoiceType rejects only
 * null, so an empty string passes.
 */
package com.sylanix.admin.module.remote.domain;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.Length;

import lombok.Data;

/**
 * Lombok generates getters, setters, toString, and equals and hashCode over every field, including
 * the details list. Because no field is final, the generated constructor takes no arguments, so
 * callers fill the object through setters or a deserializer.
 */
@Data
public class SettlementTo implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after recompiling.
     * Serialization still fails at runtime unless the details list and its elements are
     * serializable.
     */
    private static final long serialVersionUID = 161660917595516232L;

    /**
     * 订单的明细
     */
    @NotNull(message = "结算单明细信息不能为空")
    @Size(min = 1, message = "结算单明细信息不能为空")
    private List<SettlementDetailsTo> details;

    /**
     * 系统代码（必传）
     */
    @NotNull(message = "系统来源编码不能为空")
    @Length(min = 1, max = 10, message = "系统来源编码长度在1~10之间")
    private String systemCode;

    /**
     * IP地址
     */
    @NotNull(message = "IP地址不能为空")
    @Length(min = 1, max = 30, message = "IP地址长度在1~30之间")
    private String ipAddress;

    /**
     * 操作类型
     */
    @NotNull(message = "操作类型不能为空")
    @Length(min = 1, max = 1, message = "操作类型长度只能为1")
    private String operateType;

    /**
     * 订单号
     */
    @NotNull(message = "开票申请单号不能为空")
    @Length(min = 1, max = 50, message = "开票申请单号长度在1~50之间")
    private String orderNo;

    /**
     * 合同号
     */
    private String contractNo;

    /**
     * 含税折扣总金额
     */
    private BigDecimal outerDiscountWithTax;

    /**
     * 订单日期（开票申请日期）
     */
    @NotNull(message = "开票申请单日期不能为空")
    @Length(min = 1, max = 10, message = "开票申请单日期长度在1~10之间")
    private String orderDate;

    /**
     * 发票类型
     */
    @NotNull(message = "发票类型不能为空")
    private String invoiceType;

    /**
     * 销方编码
     */
    @NotNull(message = "销方编码不能为空")
    @Length(min = 1, max = 20, message = "销方编码长度在1~20之间")
    private String sellerCode;

    /**
     * 公司代码
     */
    @NotNull(message = "公司代码不能为空")
    @Length(min = 1, max = 20, message = "公司代码长度在1~20之间")
    private String companyCode;

    /**
     * 购方名称
     */
    @NotNull(message = "购方名称不能为空")
    @Length(min = 1, max = 100, message = "购方名称长度在1~100之间")
    private String purchaserName;

    /**
     * 购方识别号
     */
    private String purchaserTaxNo;

    /**
     * 业务类型（可不传）
     */
    @Length(max = 10, message = "业务类型长度不能大于10字符")
    private String businessType;

    /**
     * 地址+电话总长不能超过100字符
     */
    @Length(max = 100, message = "地址+电话总长不能超过100字符")
    private String purchaserAddr;

    /**
     * 购方电话
     */
    private String purchaserPhone;

    /**
     * 银行名称+账号总长不能超过100字符
     */
    @Length(max = 100, message = "银行名称+账号总长不能超过100字符")
    private String bankName;

    /**
     * 银行账号长不能超过50字符
     */
    @Length(max = 50, message = "银行账号长不能超过50字符")
    private String bankAccount;

    /**
     * 备注不能超过100字符
     */
    @Length(max = 100, message = "备注不能超过100字符")
    private String remark;

    /**
     * 对应原专票发票号码
     */
    private String originInvoiceNo;

    /**
     * 对应原专票发票代码
     */
    private String originInvoiceCode;

    /**
     * 红字通知单号
     */
    private String redNotificationNo;

    /**
     * 收款人
     */
    private String cashierName;

    /**
     * 复核人
     */
    private String checkerName;

    /**
     * 开票人
     */
    private String invoicerName;

    /**
     * 接收电票邮箱
     */
    @Length(max = 50, message = "接收电票邮箱超过50字符")
    private String email;
}
