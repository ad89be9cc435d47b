/*
 * Stand-in for the message platform SDK's data bean OrderDetailsParam (the properties the project sets).
 */
package com.calnelor.apollo.core.domain.applybill;

import java.math.BigDecimal;
import lombok.Data;

@Data
public class OrderDetailsParam {
    private String orderItemNo;
    private String itemCode;
    private String itemName;
    private String itemSpec;
    private String quantityUnit;
    private BigDecimal quantity;
    private Float taxRate;
    private BigDecimal unitPrice;
    private BigDecimal amountWithoutTax;
    private BigDecimal taxAmount;
    private BigDecimal amountWithTax;
    private String volunCode;
    private String taxPre;
    private String taxPreCon;
    private String priceMethod;
    private BigDecimal outerDiscountWithTax;
    private String zeroTax;
    private String contractNo;
}
