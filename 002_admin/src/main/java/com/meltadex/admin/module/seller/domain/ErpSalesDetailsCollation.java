/*
 * Maps one row of the t_erp_saleslist_arrange table as a MyBatis-Plus entity, holding customer,
 * payment account, order type, purchaser invoicing details and per-item amounts, while Lombok's
 * @Data generates the getters, setters, equals, hashCode and toString.
 */
package com.meltadex.admin.module.seller.domain;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.math.BigDecimal;

/**
 * erp销售明细整理
 */
@Data
@TableName("t_erp_saleslist_arrange")
public class ErpSalesDetailsCollation {

    /**
     * Marks tesaId as the primary key that MyBatis-Plus uses for by-id lookups, updates and
     * deletes.
     */
    @TableId
    private Long tesaId;

    private String priority;

    private String isOpened;
    //客户类型
    private String customerType;

    private String customerCode;

    private String customerName;

    private String accountType;
    //付款账号
    private String accountCode;
    //付款
    private String accountName;
    //订单类型
    private String orderTypeCode;

    private String orderTypeName;
    //票种类型代码
    private String typesCode;
    //票种类型名称
    private String typesName;
    //项目标记
    private String projectSign;
    //供应商
    private String sellerCode;
    //纳税人识别号
    private String purchaserTaxNo;

    private String purchaserName;

    private String purchaserAddress;

    private String purchaserPhone;

    private String bankName;

    private String bankAccount;

    private String invoiceType;

    private String remark;

    private String volunCode;
    //货物名称
    private String itemName;

    private String itemSpec;

    private String quantityUnit;

    /**
     * Quantities, prices, rates and amounts use BigDecimal so decimal values keep exact scale
     * instead of binary floating-point rounding.
     */
    private BigDecimal quantity;

    private BigDecimal unitPrice;

    private BigDecimal taxRate;
    //价税合计
    private BigDecimal amountWithTax;

    private BigDecimal openedAmount;

    private BigDecimal unopenAmount;

    private String quantityType;

    private String unitPriceType;

    private String email;

    private String ruleName;

    /**
     * A primitive int, so an entity whose month is never set carries 0 rather than null.
     */
    private int dataMonth;

}
