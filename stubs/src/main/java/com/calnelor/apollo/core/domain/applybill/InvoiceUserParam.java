/*
 * Stand-in for the message platform SDK's data bean InvoiceUserParam (the properties the project sets).
 */
package com.calnelor.apollo.core.domain.applybill;


public class InvoiceUserParam {
}
