/*
 * MyBatis-Plus entity for t_seller_settlement_main, holding a settlement's buyer details, amounts
 * and status flags, several of them Y/N strings. Every field from startDate onward is exist =
 * false. Those fields carry query filters, data rights, aggregates and the detail lines, and the
 * SQL that MyBatis-Plus generates for this table leaves them out.
 */
package com.meltadex.admin.module.seller.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 结算单主表
 */
@Data
@TableName("t_seller_settlement_main")
public class Settlement {

    /**
     * 结算单id
     */
    @TableId(type = IdType.AUTO)
    private Long tssmId;

    /**
     * 结算单号
     */
    private String settlementNo;

    /**
     * 单据号（OA / X计划）
     */
    private String orderNo;

    /**
     * 单据日期
     */
    private Date orderDate;

    /**
     * 所属期 yyyyMM
     */
    private String period;

    /**
     * 生成批次号
     */
    private String createNo;

    /**
     * 发票类型
     */
    private String invoiceType;

    /**
     * 销方编码
     */
    private String sellerCode;

    /**
     * 客户类型
     */
    private String customerType;

    /**
     * 客户编码
     */
    private String customerCode;

    /**
     * 项目编码（账户编码）
     */
    private String projectCode;

    /**
     * 项目名称（账户名称）
     */
    private String projectName;

    /**
     * Buyer name, tax number, address and phone, stored as plain strings; this class checks no
     * format.
     */
    private String purchaserName;

    private String purchaserTaxNo;

    private String purchaserAddress;

    private String purchaserPhone;

    /**
     * Buyer bank and account, then a contact email and a free-text remark.
     */
    private String bankName;

    private String bankAccount;

    private String email;

    private String remark;

    /**
     * 含税金额
     */
    private BigDecimal amountWithTax;

    /**
     * 价外折扣
     */
    private BigDecimal outerDiscountWithTax;

    /**
     * 结算单状态
     */
    private String settlementStatus;

    /**
     * 单据类型 AR
     */
    private String businessBillType;

    /**
     * 业务类型
     */
    private String businessType;

    /**
     * 团队标识
     */
    private String groupFlag;

    /**
     * 销方信息补全标识
     */
    private String sellerInfoFill;

    /**
     * 是否对公 Y/N
     */
    private String isPublic;

    /**
     * 是否重开 Y/N
     */
    private String isReopen;

    /**
     * 数据来源
     */
    private String dataSource;

    /**
     * 平台处理结果
     */
    private String resultMsg;

    /**
     * 失败回调状态 1 成功，2 失败
     */
    private String failReturnStatus;

    /**
     * 合并规则名称
     */
    private String ruleName;

    /**
     * 个人购方名称，"0" 为非个人
     */
    private String isPerson;

    /**
     * Audit columns with Integer user ids, the same type as the currUserId filter below.
     */
    private Integer createUser;

    private Date createTime;

    private Integer updateUser;

    private Date updateTime;

    /* ---------- 以下为查询条件或计算用字段，非表字段 ---------- */

    @TableField(exist = false)
    private Date startDate;

    /**
     * startDate and endDate are range filters only; no column receives them on insert or update.
     */
    @TableField(exist = false)
    private Date endDate;

    @TableField(exist = false)
    private String dataPeriod;

    /**
     * Data-right codes for narrowing a query; like every field here it starts as null, since
     * Lombok adds no initialisers.
     */
    @TableField(exist = false)
    private String[] dataAuths;

    @TableField(exist = false)
    private String accountCode;

    @TableField(exist = false)
    private String accountName;

    /**
     * accountChoose and transactionType are query-side selectors with no stored column in this
     * entity.
     */
    @TableField(exist = false)
    private String accountChoose;

    @TableField(exist = false)
    private String transactionType;

    @TableField(exist = false)
    private Integer currUserId;

    /**
     * currOpenAmount and the sums below use BigDecimal, so money totals keep an exact decimal
     * scale with no floating-point rounding.
     */
    @TableField(exist = false)
    private BigDecimal currOpenAmount;

    @TableField(exist = false)
    private BigDecimal amountWithTaxSum;

    @TableField(exist = false)
    private BigDecimal positiveAmountSum;

    @TableField(exist = false)
    private BigDecimal thAmountSum;

    @TableField(exist = false)
    private BigDecimal zyAmountSum;

    /**
     * Counts typed as BigDecimal like the sums, so callers compare them with compareTo rather than
     * equals, which also weighs scale.
     */
    @TableField(exist = false)
    private BigDecimal positiveCount;

    @TableField(exist = false)
    private BigDecimal thCount;

    /**
     * These repeat the names of MergerRule's Y/N switches; here they are not stored.
     */
    @TableField(exist = false)
    private String isReturn;

    @TableField(exist = false)
    private String projectSign;

    /**
     * Detail lines of this settlement; the table's generated SQL does not write them with the
     * header.
     */
    @TableField(exist = false)
    private List<SettlementDetails> settlementDetailsList;

    /**
     * 销方名称（关联查询）
     */
    @TableField(exist = false)
    private String orgName;

    /**
     * 修改人昵称（关联查询）
     */
    @TableField(exist = false)
    private String nickName;
}
