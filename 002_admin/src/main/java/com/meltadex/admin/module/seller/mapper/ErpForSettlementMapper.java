/*
 * MyBatis-Plus mapper for ErpForSettlement rows with two batch statements, an insert and an
 * update, each binding its whole list as "list" for the XML SQL.
 */
package com.meltadex.admin.module.seller.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.meltadex.admin.module.seller.domain.ErpForSettlement;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ErpForSettlementMapper extends BaseMapper<ErpForSettlement> {

    void batchInsertUse(@Param("list") List<ErpForSettlement> detailsList);

    void batchUpdateErpDetails(@Param("list") List<ErpForSettlement> list);
}
