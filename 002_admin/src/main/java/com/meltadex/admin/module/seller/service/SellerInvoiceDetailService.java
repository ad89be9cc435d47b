package com.meltadex.admin.module.seller.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.meltadex.admin.module.seller.domain.SellerInvoiceDetail;

/**
 *
 *  发票明细接口
 *
 */
public interface SellerInvoiceDetailService extends IService<SellerInvoiceDetail> {

    /**
     * 按主表ID删除明细
     * @param mainID
     */
    boolean deleteByMainID(Long mainID);
}
