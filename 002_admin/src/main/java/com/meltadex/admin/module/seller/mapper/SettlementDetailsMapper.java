/*
 * Mapper for settlement detail rows, adding a delete by a list of ids and a lookup of one detail
 * by settlement number and order item number.
 */
package com.meltadex.admin.module.seller.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.meltadex.admin.module.seller.domain.SettlementDetails;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SettlementDetailsMapper  extends BaseMapper<SettlementDetails> {

    void deleteDetails(List<Long> ids);

    SettlementDetails selectDetailBySettlementNoAndOrderItemNo(@Param("orderItemNo") int orderItemNo,
                                                               @Param("settlementNo") String settlementNo);

}
