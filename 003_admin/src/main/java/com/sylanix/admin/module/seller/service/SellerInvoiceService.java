/*
 * Declares the service for seller main invoices, adding lookup and update of one invoice by its
 * invoice code and invoice number rather than by primary key.
 */
package com.sylanix.admin.module.seller.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.sylanix.admin.module.seller.domain.SellerInvoiceMain;

/**
 * <p>
 *  服务类
 * </p>
 *
 */
public interface SellerInvoiceService extends IService<SellerInvoiceMain> {

    public SellerInvoiceMain selectByInvoiceNoAndCode(String invoiceCode, String invoiceNo);

    public boolean updateByInvoiceNoAndCode(SellerInvoiceMain sellerInvoiceMain);
}
