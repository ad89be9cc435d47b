/*
 * Pages ErpSalesDetails rows matching an "item" filter and counts rows for that same filter;
 * MyBatis-Plus pagination reads the Page passed first.
 */
package com.meltadex.admin.module.seller.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.meltadex.admin.module.seller.domain.ErpSalesDetails;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ErpSellerDetailsMapper extends BaseMapper<ErpSalesDetails> {

    List<ErpSalesDetails> mainList(Page<ErpSalesDetails> page, @Param("item") ErpSalesDetails item);

    int getCount(@Param("item") ErpSalesDetails item);

}
