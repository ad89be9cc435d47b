/*
 * MyBatis-Plus mapper for SellerInvoiceMain records that adds lookups by order number, by orderNo
 * with invoiceNo, and by invoice code with number, plus an update.
 */
package com.sylanix.admin.module.seller.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.sylanix.admin.module.seller.domain.SellerInvoiceMain;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SellerInvoiceMapper extends BaseMapper<SellerInvoiceMain> {

    List<SellerInvoiceMain> selectByOrderNo(@Param("orderNo") String orderNo);

    /**
     * Both arguments are bound by name, as orderNo and invoiceNo, for the mapped SQL.
     */
    SellerInvoiceMain selectBySettlementNo(@Param("orderNo") String orderNo, @Param("invoiceNo") String invoiceNo);

    /**
     * 通过发票代码和发票号码查发票信息
     *
     * @param invoiceCode
     * @param invoiceNo
     * @return
     */
    SellerInvoiceMain selectByInvoiceNoAndCode(@Param("invoiceCode") String invoiceCode, @Param("invoiceNo") String invoiceNo);

    boolean updateByInvoiceNoAndCode(SellerInvoiceMain update);
}
