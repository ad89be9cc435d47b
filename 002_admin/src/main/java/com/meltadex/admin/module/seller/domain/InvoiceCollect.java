package com.meltadex.admin.module.seller.domain;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 开票汇总表
 */
@Data
public class InvoiceCollect {

    /**
     * 当前用户id
     */
    private Integer currUserId;

    /**
     * 销售代码
     */
    private String sellerCode;

    /**
     * 运营部门
     */
    private String orgName;

    /**
     * 客户代码
     */
    private String customerCode;

    /**
     * 客户名称
     */
    private String customerName;

    /**
     * 名义代理
     */
    private String accountCode;

    /**
     * 基准货币金额
     */
    private BigDecimal baseCurrencyAmount = new BigDecimal("0");

    /**
     * 到账金额
     */
    private BigDecimal receiptAmount = new BigDecimal("0");

    /**
     * 已使用金额
     */
    private BigDecimal usedAmount = new BigDecimal("0");

    /**
     * 未使用金额
     */
    private BigDecimal notUsedAmount = new BigDecimal("0");

    /**
     * 普通发票总金额
     */
    private BigDecimal generalInvoiceAmount = new BigDecimal("0");

    /**
     * 增值税专用发票总金额
     */
    private BigDecimal specialInvoiceAmount = new BigDecimal("0");

    /**
     * 电子发票总金额
     */
    private BigDecimal eleInvoiceAmount = new BigDecimal("0");

    /**
     * 作废普票总金额
     */
    private BigDecimal generalCancelAmount = new BigDecimal("0");

    /**
     * 作废专票总金额
     */
    private BigDecimal specialCancelAmount = new BigDecimal("0");

    /**
     * 作废电票总金额
     */
    private BigDecimal eleCancelAmount = new BigDecimal("0");

    /**
     * 普票红票总金额
     */
    private BigDecimal generalRedAmount = new BigDecimal("0");

    /**
     * 专票红票总金额
     */
    private BigDecimal specialRedAmount = new BigDecimal("0");

    /**
     * 电票红票总金额
     */
    private BigDecimal eleRedAmount = new BigDecimal("0");

    /**
     * 开票(开具)总金额
     */
    private BigDecimal sumAmount = new BigDecimal("0");

    /**
     * 未开票总金额
     */
    private BigDecimal notInvoiceAmount = new BigDecimal("0");

    /**
     * 统计日期
     */
    private String dataDate;

    /**
     * 数据来源
     */
    private String dataSource;
}
