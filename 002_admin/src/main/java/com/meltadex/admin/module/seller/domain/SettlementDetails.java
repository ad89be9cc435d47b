/*
 * Holds one row of table t_seller_settlement_detail for MyBatis-Plus: tssdId is the key, tssmId
 * names the main record and settlementNo the settlement document. The accessors are written by
 * hand and only store or return a field, so quantity, unitPrice, taxRate and the amount fields are
 * never checked against one another. No equals or hashCode is declared, so two instances compare
 * by identity even when tssdId matches.
 */
package com.meltadex.admin.module.seller.domain;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.math.BigDecimal;

@TableName("t_seller_settlement_detail")
public class SettlementDetails implements Serializable {

	/**
	 * Fixed version id, so serialized instances stay readable while the field set changes
	 * compatibly.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 主键
	 */
	@TableId
	private Long tssdId;
	/**
	 * 供销商品编码
	 */
	private String volunCode;
	/**
	 * 采购商品编码
	 */
	private String itemCode;
	/**
	 * 采购商品名称
	 */
	private String itemName;
	/**
	 * 采购商品规格
	 */
	private String itemSpec;
	/**
	 * 采购商品的单位名称
	 */
	private String quantityUnit;
	/**
	 * 采购结算数量
	 */
	private BigDecimal quantity;
	/**
	 * 采购结算数量类型，0-正常，1-赠送
	 */
	private String quantityType;
	/**
	 * 采购结算单价
	 */
	private BigDecimal unitPrice;
	/**
	 * 采购结算单价类型，0-标准，1-进货价，2-定货价;5商务定价
	 */
	private String unitPriceType;
	/**
	 * 采购结算金额不含税
	 */
	private BigDecimal amountWithoutTax;
	/**
	 * 采购结算税率
	 */
	private BigDecimal taxRate;
	/**
	 * 采购结算税额
	 */
	private BigDecimal taxAmount;
	/**
	 * 采购结算金额
	 */
	private BigDecimal amountWithTax;
	/**
	 * 采购市场折扣金额
	 */
	private BigDecimal outerDiscountWithTax;
	/**
	 * Declared as an Integer wrapper, so a detail may carry no line number; unboxing a null value
	 * into an int throws NullPointerException.
	 */
	private Integer orderItemNo;
	/**
	 * 对应的结算单号[销售结算单表中单据编号]
	 */
	private String settlementNo;
	/**
	 * 含特殊政策
	 */
	private String taxPre;
	/**
	 * 特殊政策类型
	 */
	private String taxPreCon;
	/**
	 * 零税率属性0-非零税率,1-零税率
	 */
	private String zeroTax;
	/**
	 * 主表id
	 */
	private Long tssmId;

	public void setTssdId(Long tssdId) {
		this.tssdId = tssdId;
	}

	public Long getTssdId() {
		return this.tssdId;
	}

	public void setVolunCode(String volunCode) {
		this.volunCode = volunCode;
	}

	public String getVolunCode() {
		return this.volunCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getItemCode() {
		return this.itemCode;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemName() {
		return this.itemName;
	}

	public void setItemSpec(String itemSpec) {
		this.itemSpec = itemSpec;
	}

	public String getItemSpec() {
		return this.itemSpec;
	}

	public void setQuantityUnit(String quantityUnit) {
		this.quantityUnit = quantityUnit;
	}

	public String getQuantityUnit() {
		return this.quantityUnit;
	}

	/**
	 * Stores the value as given; BigDecimal is immutable, so the stored value cannot change later
	 * through the caller's reference.
	 */
	public void setQuantity(BigDecimal quantity) {
		this.quantity = quantity;
	}

	public BigDecimal getQuantity() {
		return this.quantity;
	}

	public void setUnitPrice(BigDecimal unitPrice) {
		this.unitPrice = unitPrice;
	}

	public BigDecimal getUnitPrice() {
		return this.unitPrice;
	}

	public void setAmountWithoutTax(BigDecimal amountWithoutTax) {
		this.amountWithoutTax = amountWithoutTax;
	}

	public BigDecimal getAmountWithoutTax() {
		return this.amountWithoutTax;
	}

	public void setTaxRate(BigDecimal taxRate) {
		this.taxRate = taxRate;
	}

	public BigDecimal getTaxRate() {
		return this.taxRate;
	}

	public void setTaxAmount(BigDecimal taxAmount) {
		this.taxAmount = taxAmount;
	}

	public BigDecimal getTaxAmount() {
		return this.taxAmount;
	}

	/**
	 * Stored independently of amountWithoutTax and taxAmount; nothing here adds them, so a row
	 * holding 100.00 and 13.00 keeps whatever amountWithTax was set, not 113.00 by itself.
	 */
	public void setAmountWithTax(BigDecimal amountWithTax) {
		this.amountWithTax = amountWithTax;
	}

	public BigDecimal getAmountWithTax() {
		return this.amountWithTax;
	}

	public void setOuterDiscountWithTax(BigDecimal outerDiscountWithTax) {
		this.outerDiscountWithTax = outerDiscountWithTax;
	}

	public BigDecimal getOuterDiscountWithTax() {
		return this.outerDiscountWithTax;
	}

	public void setOrderItemNo(Integer orderItemNo) {
		this.orderItemNo = orderItemNo;
	}

	public Integer getOrderItemNo() {
		return this.orderItemNo;
	}

	public void setSettlementNo(String settlementNo) {
		this.settlementNo = settlementNo;
	}

	public String getSettlementNo() {
		return this.settlementNo;
	}

	public void setTaxPre(String taxPre) {
		this.taxPre = taxPre;
	}

	public String getTaxPre() {
		return this.taxPre;
	}

	public void setTaxPreCon(String taxPreCon) {
		this.taxPreCon = taxPreCon;
	}

	public String getTaxPreCon() {
		return this.taxPreCon;
	}

	public void setZeroTax(String zeroTax) {
		this.zeroTax = zeroTax;
	}

	public String getZeroTax() {
		return this.zeroTax;
	}

	/**
	 * Links this detail to its main record; nothing here checks that tssmId and settlementNo point
	 * to the same record.
	 */
	public void setTssmId(Long tssmId) {
		this.tssmId = tssmId;
	}

	public Long getTssmId() {
		return this.tssmId;
	}

	/**
	 * Returns the code as a String, which the field comment gives as 0 for normal and 1 for gift,
	 * so compare it with "0".equals rather than as a number.
	 */
	public String getQuantityType() {
		return quantityType;
	}

	public void setQuantityType(String quantityType) {
		this.quantityType = quantityType;
	}

	/**
	 * Codes are strings such as "0" or "5"; compare them with equals, since == on a String tests
	 * identity.
	 */
	public String getUnitPriceType() {
		return unitPriceType;
	}

	public void setUnitPriceType(String unitPriceType) {
		this.unitPriceType = unitPriceType;
	}

	/**
	 * Lists all 21 fields in declaration order; through string concatenation, null fields print as
	 * "null" and BigDecimal values use their toString form.
	 */
	@Override
	public String toString() {
		return "SettlementDetails [tssdId=" + tssdId + ", volunCode="
				+ volunCode + ", itemCode=" + itemCode + ", itemName="
				+ itemName + ", itemSpec=" + itemSpec + ", quantityUnit="
				+ quantityUnit + ", quantity=" + quantity + ", quantityType="
				+ quantityType + ", unitPrice=" + unitPrice
				+ ", unitPriceType=" + unitPriceType + ", amountWithoutTax="
				+ amountWithoutTax + ", taxRate=" + taxRate + ", taxAmount="
				+ taxAmount + ", amountWithTax=" + amountWithTax
				+ ", outerDiscountWithTax=" + outerDiscountWithTax
				+ ", orderItemNo=" + orderItemNo + ", settlementNo="
				+ settlementNo + ", taxPre=" + taxPre + ", taxPreCon="
				+ taxPreCon + ", zeroTax=" + zeroTax + ", tssmId=" + tssmId
				+ "]";
	}

}
