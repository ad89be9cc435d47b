/*
 * Stand-in for the message platform SDK's data bean InvoiceValidParam (the properties the project sets).
 */
package com.calnelor.apollo.core.domain.param;

import com.calnelor.apollo.core.domain.param.child.InvoiceValidListChild;
import com.calnelor.apollo.core.domain.param.child.InvoiceValidMainChild;

import java.util.List;
import lombok.Data;

@Data
public class InvoiceValidParam {
    private String storeCode;
    private String invoiceType;
    private List<InvoiceValidListChild> invoiceList;
    private InvoiceValidMainChild main;
}
