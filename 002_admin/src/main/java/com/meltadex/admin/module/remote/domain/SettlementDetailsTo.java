/*
 * One line item of a settlement, compared by value through Lombok's generated equals and hashCode
 * over all fields. When validated, itemCode must be 1–50 characters and itemName 1–200 characters,
 * and taxRate, amountWithTax and outerDiscountWithTax must be present. Unit price, quantity and
 * the tax-preference fields are optional and unchecked. The last three fields are the OA account
 * and remark values.
 */
package com.meltadex.admin.module.remote.domain;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Length;

import lombok.Data;

/**
 * 结算明细信息
 */
@Data
public class SettlementDetailsTo implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after recompiles.
     */
    private static final long serialVersionUID = 1L;

    /** 项目序号 */
    private String itemNo;

    /** 税收分类编码 */
    @NotNull(message = "税收分类编码不能为空")
    @Length(min = 1, max = 50, message = "税收分类编码长度在1~50之间")
    private String itemCode;

    /** 货物或应税劳务名称 */
    @NotNull(message = "货物或应税劳务名称不能为空")
    @Length(min = 1, max = 200, message = "货物或应税劳务名称长度在1~200之间")
    private String itemName;

    /** 规格型号 */
    private String itemSpec;

    /** 数量单位 */
    private String quantityUnit;

    /** 单价 */
    private BigDecimal unitPrice;

    /** 数量 */
    private BigDecimal quantity;

    /** 税率 */
    @NotNull(message = "税率不能为空")
    private BigDecimal taxRate;

    /** 含税金额 */
    @NotNull(message = "含税金额不能为空")
    private BigDecimal amountWithTax;

    /** 含税折扣金额 */
    @NotNull(message = "含税折扣金额不能为空")
    private BigDecimal outerDiscountWithTax;

    /** 是否享受税收优惠政策 */
    private String taxPre;

    /** 税收优惠政策内容 */
    private String taxPreCon;

    /** 零税率标识 */
    private String zeroTax;

    /**
     * 账户编码（OA）
     */
    private String accountCode;

    /**
     * 账户名称（OA）
     */
    private String accountName;

    /**
     * 备注（OA）
     */
    private String remark;
}
