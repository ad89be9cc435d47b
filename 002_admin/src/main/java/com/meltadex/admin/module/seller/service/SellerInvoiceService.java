package com.meltadex.admin.module.seller.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.module.seller.domain.SellerInvoiceMain;
import com.meltadex.admin.module.seller.domain.vo.InvoiceMainVo;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 *
 *  发票主表接口
 *
 */
public interface SellerInvoiceService extends IService<SellerInvoiceMain> {

    /**
     *  根据发票编号查询数据
     */
    SellerInvoiceMain selectByInvoiceNoAndCode(String invoiceCode, String invoiceNo);

    /**
     *  根据发票编号修改数据
     */
    boolean updateByInvoiceNoAndCode(SellerInvoiceMain sellerInvoiceMain);

    /**
     *  查询数据
     */
    PageResult<InvoiceMainVo> list(Page<InvoiceMainVo> page, InvoiceMainVo query);

    /**
     *  导出Excel
     */
    XSSFWorkbook export(InvoiceMainVo query);
}
