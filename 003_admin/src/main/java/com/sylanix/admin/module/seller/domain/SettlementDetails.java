/*
 * Maps one row of table t_seller_settlement_detail to a MyBatis-Plus entity, with Lombok @Data
 * generating its accessors, equals, hashCode and toString.
 */
package com.sylanix.admin.module.seller.domain;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

@TableName("t_seller_settlement_detail")
@Data
public class SettlementDetails implements Serializable {
    /**
     * A fixed version id keeps serialized instances readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The primary key; MyBatis-Plus uses this field for by-id lookups, updates and deletes.
     */
    @TableId
    private Long tssdId;

    // 发票明细序号
    private String orderItemNo;

    // 商品编码
    private String itemCode;
    
    // 商品名称
    private String itemName;
    
    // 规格型号
    private String itemSpec;
    
    // 计量单位
    private String quantityUnit;

    // 商品数量
    private BigDecimal quantity;
    
    // 税率
    private BigDecimal taxRate;
    
    //货物单价
    private BigDecimal unitPrice;
    
    // 不含税金额
    private BigDecimal amountWithoutTax;
    
    // 增值税税额
    private BigDecimal taxAmount;
    
    // 含税金额
    private BigDecimal amountWithTax;
    
    // 商品的商品税收分类编码
    private String volunCode;
    
    // 税收优惠政策标识
    private String taxPre;

    // 享受的税收优惠政策内容
    private String taxPreCon;
    
    // 零税率标识
    private String zeroTax;

    // 折扣金额，含税
    private BigDecimal outerDiscountWithTax;

    /**
     * These unannotated fields map to columns by MyBatis-Plus's default name mapping.
     */
    private String orderNo;
    private Long tssmId;
}
