/*
 * Holds one ERP sales line record, mapped by MyBatis-Plus to table t_erp_saleslist. Lombok @Data
 * generates the getters, setters, equals, hashCode and toString, so each field below becomes a
 * bean property under its own name. The Bean Validation annotations do nothing by themselves. They
 * are checked only when a validator is run on an instance, and each failure then reports the
 * message given in its annotation. Fields with no annotation, such as the amounts, the deal fields
 * and the date range, accept any value, including null.
 */
package com.meltadex.admin.module.seller.domain;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.math.BigDecimal;
import java.util.Date;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.hibernate.validator.constraints.Length;

/**
 * erp销售明细记录
 */
@Data
@TableName("t_erp_saleslist")
public class ErpSalesDetails {
	@TableId
	private Long id;//主键id
	@NotNull(message = "ERP明细记录唯一标识不能为空")
	@Length(min = 1, max = 50, message = "ERP明细记录唯一标识长度在1~50之间")
	private String trxlineId;//ERP明细记录唯一标识
	// 销方编码
	@NotNull(message = "销方编码不能为空")
	private String sellerCode;
	// 销方名称
	private String sellerName;
	// 客户编号
	@NotNull(message = "客户编号不能为空")
	@Length(min = 1, max = 20, message = "客户编号长度在1~20之间")
	private String customerCode;
	// 当前用户ID
	private Integer currUserId;
	// 客户名称
	@NotNull(message = "客户名称不能为空")
	@Length(max = 100, message = "客户名称长度不能大于100")
	private String customerName;
	// 账户编号
	@NotNull(message = "账户编号不能为空")
	@Length(max = 20, message = "账户编号长度不能大于20")
	private String accountCode;
	// 账户名称
	@NotNull(message = "账户名称不能为空")
	@Length(max = 100, message = "账户名称长度不能大于100")
	private String accountName;
	// 购方名称
	@NotNull(message = "购方名称不能为空")
	@Length(max = 50, message = "购方名称长度不能大于50")
	private String purchaserName;
	// 购方税号
	@Length(max = 20, message = "购方税号长度不能大于20")
	private String purchaserTaxno;
	// 购方地址
	@Length(max = 100, message = "购方地址长度不能超过100")
	private String purchaserAddr;
	// 购方电话
	@Length(max = 20, message = "购方地址长度不能超过20")
	private String purchaserPhone;
	// 开户银行
	@Length(max = 50, message = "开户银行长度不能超过50")
	private String bankName;
	// 开户账号
	@Length(max = 30, message = "开户账号长度不能超过30")
	private String bankAccount;
	// 发票日期
	@NotNull(message = "发票日期不能为空")
	private Date invoiceDate;
	// 行号
	@NotNull(message = "行号不能为空")
	private int lineNo;
	// 订单类型编码
	@NotNull(message = "订单类型编码不能为空")
	@Length(max = 10, message = "订单类型编码长度不能超过10")
	private String orderTypeCode;
	// 订单类型名称
	@NotNull(message = "订单类型名称不能为空")
	@Length(max = 100, message = "订单类型编码长度不能超过100")
	private String orderTypeName;
	// 事务类型编码
	@NotNull(message = "事务处理类型不能为空")
	private String typesCode;
	// 事务类型大类编码
	private String categoryCode;
	// 事务类型名称
	@NotNull(message = "事务处理名称不能为空")
	@Length(max = 50, message = "事务处理名称长度不能超过50")
	private String typesName;
	// 客户PO
	@Length(max = 50, message = "客户PO长度不能超过50")
	private String customerPo;
	// 订单编号
	@Length(max = 50, message = "订单编号长度不能超过50")
	private String orderNo;
	// 报价单号
	@Length(max = 50, message = "报价单号长度不能超过50")
	private String quoteNo;
	// 大类编码
	@Length(max = 20, message = "大类编码长度不能超过20")
	private String lclassCode;
	// 大类名称
	@Length(max = 50, message = "大类名称长度不能超过50")
	private String lclassName;
	// 中类编码
	@Length(max = 20, message = "中类编码长度不能超过20")
	private String mclassCode;
	// 中类名称
	@Length(max = 50, message = "中类名称长度不能超过50")
	private String mclassName;
	// 小类编码
	@Length(max = 20, message = "小类编码长度不能超过20")
	private String sclassCode;
	// 小类名称
	@Length(max = 50, message = "小类名称长度不能超过50")
	private String sclassName;
	// 物料编码
	@Length(max = 40, message = "物料编码长度不能超过40")
	private String materialsCode;
	// 说明
	@Length(max = 512, message = "说明长度不能超过512")
	private String description;
	// 物料类型
	@Length(max = 20, message = "物料类型长度不能超过20")
	private String materialsType;
	// 产品系列
	@Length(max = 200, message = "产品系列长度不能超过200")
	private String productSeries;
	// 单位
	@Length(max = 200, message = "单位长度不能超过20")
	private String unit;
	// 邮箱
	private String email;
	// 数量
	private BigDecimal quantity;
	// 单价
	private BigDecimal unitPrice;
	// 税率
	private BigDecimal taxRate;
	// 本位币金额
	private BigDecimal baseCurrencyAmount;
	// 发票类型
	@NotNull(message = "发票类型不能为空")
	private String invoiceType;
	// 主导、支持工程单类型
	@NotNull(message = "主导、支持工程单类型不能为空")
	private String projectSign;
	// 客户类型
	private String customerType;
	// 账户类型
	private String accountType;
	// 归属类型
	@NotNull(message = "归属类型不能为空")
	private String ascription;
	// 处理消息
	private String dealMsg;
	// 处理标识
	private Integer dealSign;
	// 处理时间
	private Date dealTime;
	// 开始日期
	private Date startDate;
	// 结束日期
	private Date endDate;
}
