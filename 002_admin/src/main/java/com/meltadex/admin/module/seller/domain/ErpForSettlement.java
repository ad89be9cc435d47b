/*
 * Maps rows of table t_erpsales_settlement, pairing a settlement number with its used amount, as a
 * BigDecimal.
 */
package com.meltadex.admin.module.seller.domain;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.math.BigDecimal;

@Data
@TableName("t_erpsales_settlement")
public class ErpForSettlement {
    private Long tesaId;

    private String settlementNo;

    private BigDecimal useAmount;
}
