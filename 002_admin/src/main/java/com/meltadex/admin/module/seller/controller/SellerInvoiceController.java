/*
 * Web endpoints for sales invoices: a paged list, a permission-guarded Excel export, manual
 * callback resends, and re-running of cancellation and red-reversal handling. The id-based actions
 * take a JSON array of invoice ids as a string and act on each id in turn. upload loads each
 * invoice and copies it into an InvoiceTo. It passes the invoice to the cancel or red handler only
 * when that step has a number but its return status is not "1".
 */
package com.meltadex.admin.module.seller.controller;

import com.alibaba.fastjson.JSONArray;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.meltadex.admin.common.BaseController;
import com.meltadex.admin.common.domain.JsonResult;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.common.utils.convertBean;
import com.meltadex.admin.module.remote.callback.sender.Callback;
import com.meltadex.admin.module.remote.domain.InvoiceTo;
import com.meltadex.admin.module.remote.handler.IInvoiceCancel;
import com.meltadex.admin.module.remote.handler.IInvoiceRed;
import com.meltadex.admin.module.seller.domain.SellerInvoiceMain;
import com.meltadex.admin.module.seller.domain.vo.InvoiceMainVo;
import com.meltadex.admin.module.seller.service.SellerInvoiceService;
import com.calnelor.apollo.utils.StringUtil;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.apache.tomcat.util.http.fileupload.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description：销项发票
 */
@RestController
@RequestMapping("seller/invoice")
public class SellerInvoiceController extends BaseController {
	private static final Logger log = LoggerFactory.getLogger(SellerInvoiceController.class);

	@Autowired
	private Callback callback;

	@Autowired
	private SellerInvoiceService sellerInvoiceService;

	@Autowired
	private IInvoiceCancel invoiceCancelImpl;

	@Autowired
	private IInvoiceRed invoiceRedImpl;
	
	/**
	 * 列表
	 *
	 * @param paramMap
	 * @param invoiceMainVo
	 * @return PageResult<InvoiceMainVo>
	 */
	@RequestMapping("/list")
	public PageResult<InvoiceMainVo> list(@RequestParam Map<String, Object> paramMap,
			InvoiceMainVo invoiceMainVo) {
		Page<InvoiceMainVo> page = initPage(paramMap);
		if (invoiceMainVo == null) {
			invoiceMainVo = new InvoiceMainVo();
		}
		// The logged-in user's id replaces any client value before the service runs the query.
		invoiceMainVo.setCurrUserId(this.getLoginUserId());
		return sellerInvoiceService.list(page, invoiceMainVo);
	}

	/**
	 * 导出
	 *
	 * @param main
	 */
	@RequestMapping("/export")
    @RequiresPermissions("sellerInvoice:export")
	public void export(HttpServletResponse response, InvoiceMainVo main) {
		// Requires the sellerInvoice:export permission; failures are logged and not reported to
		// the client.
		OutputStream output = null;
		try {
			main.setCurrUserId(this.getLoginUserId());
			XSSFWorkbook wb = sellerInvoiceService.export(main);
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

    /**
     * 手工回传
     *
     * @param invoiceIds 发票主表ids
     * @param optType    操作
     */
    @RequestMapping("/callback")
	@RequiresPermissions("sellerInvoice:callback")
    public JsonResult<String> callback(@RequestParam("invoiceIds") String invoiceIds,
            @RequestParam("optType") String optType) {
        // invoiceIds is JSON text; for example "[12,15]" gives two manualCallback calls with the
        // same optType.
        List<Long> idArr = JSONArray.parseArray(invoiceIds, Long.class);
        for (Long id : idArr) {
            log.info("手工回传发票id:{},optType:{}", id, optType);
            callback.manualCallback(id, optType);
        }
        // The reply is the same fixed success result whatever each callback did.
        return JsonResult.ok("0", "提交成功");
	}

	@RequestMapping("/upload")
    public JsonResult<String> upload(@RequestParam("invoiceIds") String invoiceIds) {
        List<Long> idArr = JSONArray.parseArray(invoiceIds, Long.class);
        for (Long id : idArr) {
            // 重新处理未回传成功的作废、红冲信息
            SellerInvoiceMain invoice = sellerInvoiceService.getById(id);
            InvoiceTo invoiceTo = convertBean.convertBean(invoice, InvoiceTo.class);
            // The seller code is set by hand from sellerNo after conversion.
            invoiceTo.setSellerCode(invoice.getSellerNo());
            // Example: cancelNo "C1" with cancel return status "0" is sent to the cancel handler
            // again; status "1" or an empty cancel number skips it.
            if (!"".equals(StringUtil.nullDefaultValue(invoice.getCancelNo())) && !"1".equals(StringUtil.nullDefaultValue(invoice.getCancelReturnStatus()))) {
                invoiceCancelImpl.dealInvoiceCancel(invoiceTo, null);
            }
            // The red-reversal check is independent of the cancel check, so one invoice can go
            // through both handlers in one pass.
            if (!"".equals(StringUtil.nullDefaultValue(invoice.getRedrushNo())) && !"1".equals(StringUtil.nullDefaultValue(invoice.getRedrushReturnStatus()))) {
                invoiceRedImpl.dealInvoiceRed(invoiceTo, null);
            }
        }
        // The reply does not reflect what either handler did for any id.
        return JsonResult.ok("0", "提交成功");
    }
}
