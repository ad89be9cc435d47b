/*
 * MyBatis-Plus mapper for SellerInvoiceDetail rows that adds one query, beyond the inherited CRUD
 * methods, returning all detail rows for a given mainId.
 */
package com.sylanix.admin.module.seller.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.sylanix.admin.module.seller.domain.SellerInvoiceDetail;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 *  Mapper 接口
 * </p>
 *
 */
public interface SellerInvoiceDetailMapper extends BaseMapper<SellerInvoiceDetail> {

    public List<SellerInvoiceDetail> selectByMainID(@Param("mainId") String mainId);



}
