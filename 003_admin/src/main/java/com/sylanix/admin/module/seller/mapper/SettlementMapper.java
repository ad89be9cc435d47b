/*
 * MyBatis-Plus mapper for Settlement records and their SettlementDetails rows; the scheduler uses
 * its inherited selectList, and the declared methods cover batch detail inserts, updates, amount
 * sums and detail deletion.
 */
package com.sylanix.admin.module.seller.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.sylanix.admin.module.seller.domain.Settlement;
import com.sylanix.admin.module.seller.domain.SettlementDetails;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface SettlementMapper extends BaseMapper<Settlement> {

    int insertBatchDetails(@Param("list") List<SettlementDetails> list);

    List<Settlement> selectListByIds(List<Long> list);

    boolean updateBySettlementNo(Settlement update);

    void updateSettlementResult(@Param("item")Settlement item);

    /**
     * Reuses the Settlement entity as a holder for summed amounts of one order number.
     */
    Settlement sumAmount(String orderNo);

    /**
     * The id is bound as tssmId for the mapped SQL.
     */
    void deleteDetailsById(@Param("tssmId")Long id);
}
