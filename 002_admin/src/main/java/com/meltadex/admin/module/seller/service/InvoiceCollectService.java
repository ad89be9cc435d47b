/*
 * Service contract for the invoicing-and-collection report over InvoiceCollect rows. It offers a
 * detail view and a receipt summary, each paged, and an XLSX export for each.
 */
package com.meltadex.admin.module.seller.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.module.seller.domain.InvoiceCollect;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public interface InvoiceCollectService extends IService<InvoiceCollect>{
    PageResult<InvoiceCollect> mainList(Page page, InvoiceCollect details);
    /**
     * 开票收款执行报表-明细导出
     */
    XSSFWorkbook export(InvoiceCollect collect);

    /**
     * Summary view; exportReceiptReport writes this same summary to a workbook.
     */
    PageResult<InvoiceCollect> receiptReport(Page page, InvoiceCollect details);
    /**
     * 开票收款执行报表-汇总导出
     */
    XSSFWorkbook exportReceiptReport(InvoiceCollect collect);

}
