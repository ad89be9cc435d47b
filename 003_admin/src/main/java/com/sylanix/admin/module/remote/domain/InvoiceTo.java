/*
 * Serializable data holder that groups the order, invoice, settlement and seller identifiers and
 * the reopen flags describing one invoice. Lombok's @Data generates its accessors, equals,
 * hashCode and toString.
 */
package com.sylanix.admin.module.remote.domain;

import lombok.Data;

import java.io.Serializable;

@Data
public class InvoiceTo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String orderNo;

    private String invoiceType;

    private String invoiceCode;

    private String invoiceNo;

    private String redNotificationNo;

    private String redReopen;

    private String invalidReopen;

    private String systemCode;

    private String settlementNo;

    private String sellerCode;

    private String sellerNo;

    private Long tsimId;
}
