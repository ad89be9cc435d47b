/*
 * MyBatis-Plus entity for t_seller_invoice_detail, where each row holds one invoice line. A line
 * has its goods tax code, item code and name, spec, unit, quantity, unit price, amounts with and
 * without tax, tax rate, tax amount, discount and tax policy flags. orderNo, tsimId and
 * settlementItemId tie the row to an order, an intermediate table row and a settlement item.
 * Nothing in this class checks that the amounts agree with each other.
 */
package com.sylanix.admin.module.seller.domain;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * <p>
 * 商户与结算开票信息的中间表
 * </p>
 *
 */
@Data
@TableName("t_seller_invoice_detail")
public class SellerInvoiceDetail implements Serializable {

    /**
     * A fixed serialization version keeps instances serialized earlier readable after compatible
     * field changes; changing the value makes those streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Marks tsidId as the primary key column.
     */
    @TableId
    private Long tsidId;
    /**
     * 商品税收编码
     */
    private String goodsTaxNo;
    /**
     * 货物或应征税劳务服务代码
     */
    private String cargoCode;
    /**
     * 货物或应征税劳务服务名称
     */
    private String cargoName;
    /**
     * 规格型号
     */
    private String itemSpec;
    /**
     * 数量单位
     */
    private String quantityUnit;
    /**
     * 数量
     */
    private BigDecimal quantity;
    /**
     * 单价
     */
    private BigDecimal unitPrice;
    /**
     * 不含税金额
     */
    private BigDecimal amountWithoutTax;
    /**
     * 税率
     */
    private BigDecimal taxRate;
    /**
     * 税额
     */
    private BigDecimal taxAmount;
    /**
     * 含税金额
     */
    private BigDecimal amountWithTax;
    /**
     * 折扣
     */
    private BigDecimal deductions;
    /**
     * 含特殊政策
     */
    private String taxPre;
    /**
     * 特殊政策
     */
    private String taxPreCon;
    /**
     * 零税率标识
     */
    private String zeroTax;

    /**
     * 订单号
     */
    private String orderNo;
    /**
     * 中间表主键
     */
    private Long tsimId;

    /**
     * 结算单号
     */
    private String settlementItemId;

}
