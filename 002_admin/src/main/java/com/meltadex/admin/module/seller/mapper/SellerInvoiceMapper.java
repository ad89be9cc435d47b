/*
 * Mapper for seller invoice headers. It looks rows up by invoice code and number, by order number,
 * by settlement and invoice number, and by original code and number. It also updates by code and
 * number, and gives paged and export listings of InvoiceMainVo filtered as "item".
 */
package com.meltadex.admin.module.seller.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.meltadex.admin.module.seller.domain.SellerInvoiceMain;
import com.meltadex.admin.module.seller.domain.vo.InvoiceMainVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SellerInvoiceMapper extends BaseMapper<SellerInvoiceMain> {

    SellerInvoiceMain selectByInvoiceNoAndCode(@Param("invoiceCode") String invoiceCode, @Param("invoiceNo") String invoiceNo);

    SellerInvoiceMain selectByOrderNo(@Param("orderNo") String orderNo);

    boolean updateByInvoiceNoAndCode(SellerInvoiceMain sellerInvoiceMain);

    boolean updateReturnStatusToBlank(SellerInvoiceMain sellerInvoiceMain);

    List<InvoiceMainVo> list( Page<InvoiceMainVo> page,@Param("item") InvoiceMainVo item);

    List<InvoiceMainVo> listExport(@Param("item") InvoiceMainVo mainVo);

    SellerInvoiceMain selectBySettlementNo(@Param("settlementNo") String settlementNo,@Param("invoiceNo") String invoiceNo);

    SellerInvoiceMain selectByOriginInvoiceNoAndCode(@Param("originInvoiceCode") String originInvoiceCode,@Param("originInvoiceNo") String originInvoiceNo);

    String selectCancelOrRedOrderNo(@Param("orderNo") String orderNo,@Param("invoiceId") Long invoiceId);

}
