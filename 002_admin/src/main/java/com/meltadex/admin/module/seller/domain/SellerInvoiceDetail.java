/*
 * Maps one row of table t_seller_invoice_detail through MyBatis-Plus, with tsidId as key and
 * tsimId naming its main record. Lombok generates the accessors, and the generated equals compares
 * every instance field, so two unsaved lines with equal values are equal.
 */
package com.meltadex.admin.module.seller.domain;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * (SellerInvoiceDetail)实体类
 */
@Data
@TableName("t_seller_invoice_detail")
@EqualsAndHashCode
@ToString
public class SellerInvoiceDetail implements Serializable {
	/**
	 * Kept fixed so that serialized instances still deserialize after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 主键
	 */
	@TableId
	private Long tsidId;
	/**
	 * Has no column annotation, so its column comes from the mapper's default naming rule, as for
	 * the other non-key fields.
	 */
	private String goodsTaxNo;
	/**
	 * 卖家商品编码
	 */
	private String cargoCode;
	/**
	 * 货物商品名称
	 */
	private String cargoName;
	/**
	 * 项目规格
	 */
	private String itemSpec;
	/**
	 * 单位
	 */
	private String quantityUnit;
	/**
	 * 数量
	 */
	private BigDecimal quantity;
	/**
	 * 数量单价
	 */
	private BigDecimal unitPrice;
	/**
	 * 金额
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
	 * 扣除额
	 */
	private BigDecimal deductions;
	/**
	 * 含特殊政策
	 */
	private String taxPre;
	/**
	 * 特殊政策类型
	 */
	private String taxPreCon;
	/**
	 * 零税率标识
	 */
	private String zeroTax;
	/**
	 * 外部结算中心的结算单号
	 */
	private String settlementNo;
	/**
	 * 主表id
	 */
	private Long tsimId;
	/**
	 * 如果此发票明细对应关联的结算明细的id
	 */
	private String settlementItemId;
}
