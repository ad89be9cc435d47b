/*
 * Declares the service for invoice detail rows, adding removal of the rows linked to one main
 * invoice id.
 */
package com.sylanix.admin.module.seller.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.sylanix.admin.module.seller.domain.SellerInvoiceDetail;

/**
 * <p>
 *  服务类
 * </p>
 *
 */
public interface SellerInvoiceDetailService extends IService<SellerInvoiceDetail> {

    public boolean deleteByMainID(Long mainID);
}
