/*
 * Mapper for invoice detail rows; selectByMainID binds its String argument as "mainId" to fetch
 * the matching detail rows.
 */
package com.meltadex.admin.module.seller.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.meltadex.admin.module.seller.domain.SellerInvoiceDetail;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SellerInvoiceDetailMapper extends BaseMapper<SellerInvoiceDetail> {

	List<SellerInvoiceDetail> selectByMainID(@Param("mainId") String id);
	
}
