/*
 * MyBatis-Plus mapper for BuildSettlementType rows, adding one lookup that returns a single string
 * for a seller number.
 */
package com.meltadex.admin.module.seller.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.meltadex.admin.module.seller.domain.BuildSettlementType;

import org.apache.ibatis.annotations.Param;

public interface BuildSettlementTypeMapper extends BaseMapper<BuildSettlementType> {
    String getBuildType(@Param("sellerNo") String sellerNo);
}
