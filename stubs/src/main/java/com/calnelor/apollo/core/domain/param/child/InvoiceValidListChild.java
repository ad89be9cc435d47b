/*
 * Stand-in for the message platform SDK's data bean InvoiceValidListChild (the properties the project sets).
 */
package com.calnelor.apollo.core.domain.param.child;

import lombok.Data;

@Data
public class InvoiceValidListChild {
    private String invoiceCode;
    private String invoiceNo;
}
