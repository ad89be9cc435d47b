/*
 * Web endpoints for the issued-invoice list and the receipt report, each with a paged query and an
 * Excel export. Every handler sets the logged-in user's id on the bound InvoiceCollect before
 * calling InvoiceCollectService. The export handlers stream the returned workbook straight into
 * the response.
 */
package com.meltadex.admin.module.seller.controller;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.meltadex.admin.common.BaseController;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.module.seller.domain.InvoiceCollect;
import com.meltadex.admin.module.seller.service.InvoiceCollectService;

import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.tomcat.util.http.fileupload.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description：已开发票清单
 */
@RestController
@RequestMapping("seller/invoiceCollect")
public class InvoiceCollectController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(InvoiceCollectController.class);

    @Autowired
    InvoiceCollectService service;

    /**
     * 已开发票列表
     *
     * @param collect
     * @return PageResult<InvoiceCollect>
     */
    @RequestMapping("/mainList")
    public PageResult<InvoiceCollect> list(@RequestParam Map<String, Object> paramMap, InvoiceCollect collect) {
        // initPage reads page size and number from the request map; other request fields bind into
        // collect as filters.
        Page<InvoiceCollect> page = initPage(paramMap);
        if (collect == null)
            collect = new InvoiceCollect();
        collect.setCurrUserId(this.getLoginUserId());
        return service.mainList(page, collect);
    }

    /**
     * 回款报表
     *
     * @param collect
     * @return PageResult<InvoiceCollect>
     */
    @RequestMapping("/receiptReport")
    public PageResult<InvoiceCollect> receiptReport(@RequestParam Map<String, Object> paramMap, InvoiceCollect collect) {
        // Same flow as list: the user id is stamped before the service builds the report page.
        collect.setCurrUserId(getLoginUserId());
        return service.receiptReport(initPage(paramMap), collect);
    }

    /**
     * 导出
     *
     * @param collect
     */
    @RequestMapping("/export")
    public void export(HttpServletResponse response, InvoiceCollect collect) {
        OutputStream output = null;
        // Everything from stamping the user id to flushing runs inside the try; any exception is
        // logged and the response is left as written so far.
        try {
            collect.setCurrUserId(this.getLoginUserId());
            XSSFWorkbook wb = service.export(collect);
            output = response.getOutputStream();
            // The content type is set before any workbook bytes are written, so it still applies
            // to the response.
            response.setContentType("application/msexcel");
            wb.write(output);
            output.flush();
        } catch (Exception e) {
            log.error("", e);
        } finally {
            // output is null if the failure came before getOutputStream, so closing is skipped.
            if (output != null) {
                IOUtils.closeQuietly(output);
            }
        }
    }

    /**
     * 回款报表 - 导出
     * @param collect
     */
    @RequestMapping("/exportReceiptReport")
    public void exportReceiptReport(HttpServletResponse response, InvoiceCollect collect) {
        // Mirrors export but asks the service for the receipt-report workbook.
        OutputStream output = null;
        try {
            collect.setCurrUserId(this.getLoginUserId());
            XSSFWorkbook wb = service.exportReceiptReport(collect);
            output = response.getOutputStream();
            response.setContentType("application/msexcel");
            wb.write(output);
            output.flush();
        } catch (Exception e) {
            log.error("", e);
        } finally {
            if (output != null) {
                IOUtils.closeQuietly(output);
            }
        }
    }
}
