/*
 * Mapper for ERP sales detail rows and the collation rows built from them. It inserts both kinds
 * in batches, reads details by deal flag, seller code and date range, and updates detail status in
 * batch.
 */
package com.meltadex.admin.module.seller.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.meltadex.admin.module.seller.domain.ErpSalesDetails;
import com.meltadex.admin.module.seller.domain.ErpSalesDetailsCollation;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ErpSalesDetailsMapper extends BaseMapper<ErpSalesDetails> {
    void batchInsert(List<ErpSalesDetails> list);

    List<ErpSalesDetails> selectListByDealSign(@Param("dealSign") int dealSign,  @Param("sellerCode") String sellerCode,
                                             @Param("startDate") Date startDate, @Param("endDate") Date endDate);

    void batchInsertCollation(List<ErpSalesDetailsCollation> collationList);

    void batchUpdateStatus(@Param("list") List<ErpSalesDetails> list);

    /**
     * Takes the query text itself as its only argument, bound as "sql".
     */
    List<ErpSalesDetailsCollation> selectCollationList(@Param("sql") String sql);
}
