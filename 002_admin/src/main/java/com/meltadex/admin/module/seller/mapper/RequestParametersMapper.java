/*
 * Mapper for RequestParameters: getOne finds one row using a Settlement as the "item" filter, and
 * requestList pages rows filtered by a RequestParameters.
 */
package com.meltadex.admin.module.seller.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.meltadex.admin.module.seller.domain.RequestParameters;
import com.meltadex.admin.module.seller.domain.Settlement;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface RequestParametersMapper extends BaseMapper<RequestParameters> {

    /**
     * With a single-object return type, MyBatis throws TooManyResultsException if the query yields
     * more than one row.
     */
    RequestParameters getOne(@Param("item") Settlement settlement);

    List<RequestParameters> requestList(Page<RequestParameters> page,@Param("item") RequestParameters parameters);
}
