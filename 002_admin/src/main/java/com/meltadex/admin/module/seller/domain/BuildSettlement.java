package com.meltadex.admin.module.seller.domain;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class BuildSettlement implements Comparable<BuildSettlement> {

    //登陆用户id
    private Integer loginUserId;

    //发票类型
    private String invoiceType;

    //开票单位
    private String sellerName;

    /**
     * No comment in the source; it sits between sellerName and purchaserName.
     */
    private String sellerCode;

    //购方单位
    private String purchaserName;

    //购方税号
    private String purchaserTaxNo;

    //商品编号
    private String volunCode;

    //商品名称
    private String itemName;

    //规格型号
    private String itemSpec;

    //单位
    private String quantityUnit;

    //数量
    private BigDecimal quantity;

    //税率
    private BigDecimal taxRate;

    //单价
    private BigDecimal unitPrice;

    //含税金额
    private BigDecimal amountWithTax;

    //购方地址
    private String purchaserAddress;

    //购方电话
    private String purchaserPhone;

    //开户银行
    private String bankName;

    //银行账户
    private String bankAccount;

    //备注
    private String remark;

    //外部服务费
    private BigDecimal outerDiscountWithTax = new BigDecimal("0");

    //邮箱
    private String email;

    //是否有差额征税 0：不是；1：是
    private String taxPre;

    //差额征税显示内容
    private String taxPreCon;

    //0税率 0：否；1：是
    private String zeroTax;

    //按购方单位名称排序
    @Override
    public int compareTo(BuildSettlement bs) {
        // Natural ordering by purchaserName alone, so a null name on either side throws
        // NullPointerException, and two records with the same purchaser compare as 0 even when
        // other fields differ.
        return this.purchaserName.compareTo(bs.purchaserName);
    }
}
