/*
 * Stand-in for the message platform SDK's data bean ApplyBillParam (the properties the project sets).
 */
package com.calnelor.apollo.core.domain.applybill;

import java.util.List;
import lombok.Data;

@Data
public class ApplyBillParam {
    private List<OrderMainParam> main;
    private List<InvoiceTitleParam> title;
    private List<InvoiceUserParam> user;
    private String groupFlag;
}
