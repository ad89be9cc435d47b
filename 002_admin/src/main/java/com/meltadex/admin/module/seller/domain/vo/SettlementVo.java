/*
 * Extends a settlement with its detail rows plus two extra query inputs;
 * SettlementMapper.listExport takes this type as its filter.
 */
package com.meltadex.admin.module.seller.domain.vo;

import com.meltadex.admin.module.seller.domain.Settlement;
import com.meltadex.admin.module.seller.domain.SettlementDetails;
import lombok.Data;

import java.util.List;

/**
*
* 结算清单 vo
* */
@Data
public class SettlementVo extends Settlement {

    private List<SettlementDetails> details;

    private Integer currUserId;

    private String sortBy;
}
