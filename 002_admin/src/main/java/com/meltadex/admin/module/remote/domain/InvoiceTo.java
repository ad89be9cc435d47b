/*
 * Carries invoice data as a serializable value object whose accessors, equals, hashCode and
 * toString come from Lombok's @Data; every field except the Long tsimId is a String.
 */
package com.meltadex.admin.module.remote.domain;

import java.io.Serializable;

import lombok.Data;

@Data
public class InvoiceTo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String orderNo;

    private String invoiceType;

    private String invoiceCode;

    private String invoiceNo;

    private String redNotificationNo;

    private String redReopen;

    private String invalidReopen;

    private String systemCode;

    private String isPublic;

    private String settlementNo;

    private String sellerCode;

    private String sellerNo;

    private Long tsimId;
}
