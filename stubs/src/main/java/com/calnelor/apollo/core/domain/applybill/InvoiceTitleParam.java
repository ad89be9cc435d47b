/*
 * Stand-in for the message platform SDK's data bean InvoiceTitleParam (the properties the project sets).
 */
package com.calnelor.apollo.core.domain.applybill;

import lombok.Data;

@Data
public class InvoiceTitleParam {
    private String taxerId;
    private String name;
    private String companyAddr;
    private String companyPhone;
    private String bankName;
    private String bankAccount;
}
