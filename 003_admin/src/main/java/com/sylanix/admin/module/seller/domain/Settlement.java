/*
 * Mutable MyBatis-Plus entity for one row of t_seller_settlement_main, holding a settlement's
 * order, purchaser, bank, invoicing and request-tracking data, plus a list of SettlementDetails.
 */
package com.sylanix.admin.module.seller.domain;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over every field, the details
 * list included.
 */
@Data
@TableName("t_seller_settlement_main")
public class Settlement {

    /**
     * Marks tssmId as the primary key that MyBatis-Plus uses for its byId operations.
     */
    @TableId
    private Long tssmId;
    private String systemCode;
    private String ipAddress;
    private String orderNo;
    private String contractNo;
    private String orderDate;
    private String dataPeriod;
    private String invoiceType;
    private String sellerCode;
    private String companyCode;
    private String orgName;
    private String purchaserName;
    private String purchaserTaxNo;
    private String purchaserAddr;
    private String purchaserPhone;
    private String bankName;
    private String bankAccount;
    private String remark;
    private String cashierName;
    private String checkerName;
    private String invoicerName;
    private String email;
    private String settlementStatus;
    private String businessBillType;
    private String groupFlag;
    /**
     * Amounts are BigDecimal so money values keep exact decimal scale instead of binary
     * floating-point rounding.
     */
    private BigDecimal amountWithTax;
    private BigDecimal amountWithTaxSum;
    private BigDecimal outerDiscountWithTax;
    private String sellerInfoFill;
    private String resultMsg;
    private String returnStatus;
    private String originInvoiceCode;
    private String originInvoiceNo;
    private String redNotificationNo;
    private Date createTime;
    private Date updateTime;
    private Date requestTime;
    /**
     * Integer, so a bean without a count leaves request_count alone in updateById.
     */
    private Integer requestCount;
    private Date responseTime;
    private Date openReturnTime;

    List<SettlementDetails> settlementDetailsList;
}
