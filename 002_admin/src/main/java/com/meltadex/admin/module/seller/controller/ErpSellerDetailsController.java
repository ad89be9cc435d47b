/*
 * Web endpoints for ERP sales detail records: a paged list, a validated update, and an Excel
 * export. List and export both stamp the logged-in user's id onto the query object before handing
 * it to ErpSellerDetailsService, which builds the page or the workbook.
 */
package com.meltadex.admin.module.seller.controller;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.meltadex.admin.common.BaseController;
import com.meltadex.admin.common.domain.JsonResult;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.common.domain.ResultCode;
import com.meltadex.admin.module.seller.domain.ErpSalesDetails;
import com.meltadex.admin.module.seller.service.ErpSellerDetailsService;

import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.tomcat.util.http.fileupload.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description：erp详单查询
 */
@RestController
@RequestMapping("seller/erpDetails")
public class ErpSellerDetailsController extends BaseController {
	private static final Logger log = LoggerFactory.getLogger(ErpSellerDetailsController.class);

	@Autowired
	ErpSellerDetailsService service;

	/**
	 * 列表
	 */
	@RequestMapping("/mainList")
	public PageResult<ErpSalesDetails> list(@RequestParam Map<String, Object> paramMap,
			ErpSalesDetails details) {
		// Paging values come from the raw request map, while the same request also binds into
		// details as filter fields.
		Page<ErpSalesDetails> page = initPage(paramMap);
		if (details == null)
			details = new ErpSalesDetails();
		// The user id is always overwritten from the session, so a value sent by the client is not
		// used.
		details.setCurrUserId(this.getLoginUserId());
		return service.mainList(page, details);
	}

	@RequestMapping("/update")
    public JsonResult<?> update(@Valid ErpSalesDetails info, BindingResult binding) {
        // On validation failure only the first error's message is returned, with the
        // parameter-error code, and the service is not called.
        if (binding.hasErrors()) {
            return new JsonResult<>(ResultCode.PARAM_ERROR.getCode(), binding.getAllErrors().get(0).getDefaultMessage());
        }
        return service.updateErpSalesDetailsById(info);
	}

	/**
	 * 导出
	 *
	 * @param details
	 */
	@RequestMapping("/export")
    public void export(HttpServletResponse response, ErpSalesDetails details) {
        OutputStream output = null;
        details.setCurrUserId(this.getLoginUserId());
        // Any failure while building or writing the workbook is only logged; the client gets
        // whatever bytes were written, possibly none.
        try {
            XSSFWorkbook wb = service.export(details);
            output = response.getOutputStream();
            response.setContentType("application/msexcel");
            wb.write(output);
            output.flush();
        } catch (Exception e) {
            log.error("", e);
        } finally {
            // output stays null when the service throws before the stream is obtained, so there is
            // nothing to close.
            if (output != null) {
                IOUtils.closeQuietly(output);
            }
        }
    }
}
