/*
 * Mutable MyBatis-Plus entity for one row of t_seller_invoice_main, holding an invoice's status,
 * amounts, seller and purchaser details, references to an earlier invoice and file URLs. Lombok
 * @Data generates the accessors, equals, hashCode and toString.
 */
package com.sylanix.admin.module.seller.domain;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

@TableName("t_seller_invoice_main")
@Data
public class SellerInvoiceMain implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Primary key that MyBatis-Plus uses for by-id lookups and updates.
     */
    @TableId
    private Long tsimId;

    private String status;

    private String invoiceType;

    private String invoiceCode;

    private String invoiceNo;

    /**
     * Kept as a String, unlike the Date fields below, so no date format is checked here.
     */
    private String paperDrewDate;

    private BigDecimal amountWithoutTax;

    private BigDecimal taxAmount;

    /**
     * Not derived here, so a total that differs from amountWithoutTax plus taxAmount is stored as
     * given.
     */
    private BigDecimal amountWithTax;

    private String remark;

    private String cashierName;

    private String checkerName;

    private String invoicerName;

    private String originInvoiceCode;

    private String originInvoiceNo;

    private String redNotificationNo;

    private String sellerNo;

    private String sellerTaxNo;

    private String sellerName;

    /**
     * Kept beside sellerAddress and sellerTel with nothing linking the three.
     */
    private String sellerAddrTel;

    private String sellerAddress;

    private String sellerTel;

    private String sellerBankInfo;

    private String sellerBankName;

    private String sellerBankAccount;

    private String purchaserNo;

    private String purchaserTaxNo;

    private String purchaserName;

    private String purchaserAddrTel;

    private String purchaserAddress;

    private String purchaserPhone;

    private String purchaserBankInfo;

    private String purchaserBankName;

    private String purchaserBankAccount;

    private String pdfUrl;

    private String orderNo;

    private String groupFlag;

    private String openReturnStatus;

    private String cancelReturnStatus;

    private String redrushReturnStatus;

    private String invoiceName;

    /**
     * Lombok's getters return this same mutable Date object.
     */
    private Date updateTime;

    private Date responseTime;

    private Date openReturnTime;

    private String isRedrush;

    private String invoiceInvalidDate;

    private String resultMsg;

    private String xmlUrl;

    private String ofdUrl;

    private String imgUrl;

    private String cipherTextTwoCode;
}
