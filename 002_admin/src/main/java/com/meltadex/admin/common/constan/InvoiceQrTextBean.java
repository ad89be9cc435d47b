package com.meltadex.admin.common.constan;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * @Description 验真二维码内容
 */
@Data
public class InvoiceQrTextBean {

    /**
     * 发票种类
     */
    private int invoiceType;

    /*
     * 发票类型描述
     * */
    private String invoiceTypeName;

    /**
     * 发票号码
     */
    private String invoiceNo;

    /**
     * 发票代码
     */
    private String invoiceCode;

    /**
     * 发票不含税金额
     */
    private BigDecimal amountWithoutTax;

    /**
     * 开票日期
     */
    private Date paperDrewDate;

    /**
     * 密文
     */
    private String cipherInfo;

    /**
     * 发票校验码
     */
    private String checkCode;



}
