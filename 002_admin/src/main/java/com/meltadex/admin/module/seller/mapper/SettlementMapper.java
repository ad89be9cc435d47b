/*
 * Mapper for settlement headers and their detail rows. It gives paged header and detail lists, a
 * batch insert of details, and lookups and updates by settlement number. It also offers id-list
 * updates, an export query over SettlementVo, and a company list for a user id from getDataAuths.
 */
package com.meltadex.admin.module.seller.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.meltadex.admin.module.seller.domain.Settlement;
import com.meltadex.admin.module.seller.domain.SettlementDetails;
import com.meltadex.admin.module.seller.domain.vo.SettlementVo;
import com.meltadex.admin.module.system.domain.SysCompany;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
* 结算清单
* */
public interface SettlementMapper extends BaseMapper<Settlement> {

    List<Settlement> mainList(Page<Settlement> page, @Param("item") Settlement settlement);

    int insertBatchDetails(@Param("list") List<SettlementDetails> list);

    Settlement selectBySettlementNo(@Param("settlementNo") String settlementNo);

    List<SettlementDetails> detailsList(Page<SettlementDetails> page,@Param("item") SettlementDetails details);

    /**
     * The bare List<Long> argument reaches the XML as "list" or "collection"; updateCancelByIds
     * and batchUpdateStatus bind their ids the same way.
     */
    List<Settlement> selectListByIds(List<Long> ids);

    /**
     * Returns true when MyBatis reports at least one updated row.
     */
    boolean updateBySettlementNo(Settlement settlement);

    void updateSettlementResult( @Param("item") Settlement settlement);

    List<SysCompany> getDataAuths(Integer userId);

    List<SettlementVo> listExport(@Param("item") SettlementVo settlement);

    Settlement sumAmount(@Param("settlementNo") String settlementNo);

    void updateCancelByIds(List<Long> ids);

    Map<String, Object> selectSettlement(@Param("settlementNo") String settlementNo);

    void batchUpdateStatus(List<Long> ids);
}
