/*
 * Implements the seller invoice service by delegating both code-and-number operations to custom
 * mapper statements, while the inherited ServiceImpl supplies the generic CRUD.
 */
package com.sylanix.admin.module.seller.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.sylanix.admin.module.seller.domain.SellerInvoiceMain;
import com.sylanix.admin.module.seller.mapper.SellerInvoiceMapper;
import com.sylanix.admin.module.seller.service.SellerInvoiceService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 *  服务实现类
 * </p>
 *
 */
@Service
public class SellerInvoiceServiceImpl extends ServiceImpl<SellerInvoiceMapper, SellerInvoiceMain> implements SellerInvoiceService {


    private final static Logger log = LoggerFactory.getLogger(SellerInvoiceServiceImpl.class);

    @Autowired
    private SellerInvoiceMapper sellerInvoiceMapper;

    @Override
    public SellerInvoiceMain selectByInvoiceNoAndCode(String invoiceCode, String invoiceNo) {
        return sellerInvoiceMapper.selectByInvoiceNoAndCode(invoiceCode, invoiceNo);
    }

    @Override
    public boolean updateByInvoiceNoAndCode(SellerInvoiceMain sellerInvoiceMain) {
        return sellerInvoiceMapper.updateByInvoiceNoAndCode(sellerInvoiceMain);
    }
}
