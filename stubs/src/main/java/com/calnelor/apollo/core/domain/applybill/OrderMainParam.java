/*
 * Stand-in for the message platform SDK's data bean OrderMainParam (the properties the project sets).
 */
package com.calnelor.apollo.core.domain.applybill;

import java.util.List;
import java.math.BigDecimal;
import lombok.Data;

@Data
public class OrderMainParam {
    private String posNo;
    private String status;
    private String email;
    private String businessBillType;
    private String invoiceType;
    private String groupFlag;
    private String posDate;
    private BigDecimal amountWithTax;
    private String remark;
    private String sellerName;
    private String sellerInfoFill;
    private String storeCode;
    private String ext1;
    private List<OrderDetailsParam> details;
    private String contractNo;
    private BigDecimal outerDiscountWithTax;
    private String cashierName;
    private String checkerName;
    private String invoicerName;
    private String originInvoiceCode;
    private String originInvoiceNo;
    private String redNotificationNo;
}
