/*
 * Stand-in for the message platform SDK's data bean InvoiceValidMainChild (the properties the project sets).
 */
package com.calnelor.apollo.core.domain.param.child;

import lombok.Data;

@Data
public class InvoiceValidMainChild {
    private String status;
    private String invoiceAgentCode;
    private String invoiceAgentAddr;
}
