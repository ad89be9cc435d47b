/*
 * Maps rows of table t_build_settlement_type, linking a seller to a source type and a
 * default-to-real purchaser name pair.
 */
package com.meltadex.admin.module.seller.domain;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

@Data
@TableName("t_build_settlement_type")
public class BuildSettlementType {

    private String sellerNo;

    private String sellerName;

    private String type;//来源分类

    private String defaultPurchaseName;  //默认购方名称

    private String convertPurchaseName;  //真实购方名称
}
