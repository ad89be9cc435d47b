/*
 * Exposes public-receipt maintenance over HTTP: listing and export, both filtered with the
 * logged-in user's id, and add, update, delete, import and template download, each guarded by a
 * permission. Writes take their audit users and times from the session before delegating. Update,
 * delete and import return the JsonResult the service builds. Export streams an XLSX workbook
 * built by the service straight into the response body.
 */
package com.meltadex.admin.module.masterDataManage.controller;

import com.meltadex.admin.common.BaseController;
import com.meltadex.admin.common.domain.JsonResult;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.common.domain.ResultCode;
import com.meltadex.admin.common.utils.DownloadUtils;
import com.meltadex.admin.module.masterDataManage.domain.PublicReceipt;
import com.meltadex.admin.module.masterDataManage.domain.vo.PublicReceiptVo;
import com.meltadex.admin.module.masterDataManage.service.PublicReceiptService;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.apache.tomcat.util.http.fileupload.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/masterDataManage/publicReceipt")
public class PublicReceiptController extends BaseController {

	private static final Logger log = LoggerFactory.getLogger(PublicReceiptController.class);

	@Autowired
	private DownloadUtils download;

	@Autowired
	private PublicReceiptService publicReceiptService;

	@RequestMapping("/list")
	public PageResult<PublicReceipt> list(@RequestParam Map<String, Object> paramMap, PublicReceiptVo publicReceipt) {
		// The current-user id comes from the session and overrides any value bound from the
		// request.
		publicReceipt.setCurrUserId(getLoginUserId());
		return publicReceiptService.list(initPage(paramMap), publicReceipt);
	}

	@RequestMapping("/add")
	@RequiresPermissions("publicReceipt:add")
	public JsonResult<PublicReceipt> add(@Valid PublicReceipt info, BindingResult binding) {
		if (binding.hasErrors()) {
			// Validation fails fast: only the first binding error's message is returned.
			return new JsonResult<>(ResultCode.PARAM_ERROR.getCode(),
					binding.getAllErrors().get(0).getDefaultMessage());
		}
		// A new receipt gets matching create and update stamps and starts with status "1",
		// whatever the client sent for these fields.
		info.setUpdateTime(new Date());
		info.setUpdateUser(getLoginUserId());
		info.setCreateTime(new Date());
		info.setCreateUser(getLoginUserId());
		info.setStatus("1");
		publicReceiptService.save(info);
		return new JsonResult<>(ResultCode.SUCCESS);
	}

	@RequestMapping("/update")
	@RequiresPermissions("publicReceipt:update")
	public JsonResult<?> update(@Valid PublicReceipt info, BindingResult binding) {
		if (binding.hasErrors()) {
			return new JsonResult<>(ResultCode.PARAM_ERROR.getCode(),
					binding.getAllErrors().get(0).getDefaultMessage());
		}
		// Only the update stamps are refreshed; the create fields are not touched here.
		info.setUpdateTime(new Date());
		info.setUpdateUser(getLoginUserId());
		return publicReceiptService.updateReceiptById(info);
	}
	@RequestMapping("/delete")
	@RequiresPermissions("publicReceipt:delete")
	public JsonResult<Object> delete(@RequestBody Long[] ids){
		return publicReceiptService.cancelReceipt(Arrays.asList(ids));
	}
	@ResponseBody
	@RequestMapping(value = "/tmp", method = RequestMethod.GET)
	@RequiresPermissions("publicReceipt:download")
	public void download(HttpServletRequest request, HttpServletResponse response, String fileName) throws Exception {
		// Hands the requested template name and the servlet request and response to the helper.
		download.downloadTemplate(fileName, request, response);
	}

	@RequestMapping("/import")
	@RequiresPermissions("publicReceipt:import")
	public JsonResult<Object> importReceipt(@RequestParam("file") MultipartFile file){
		// The uploaded file and the importing user's id go to the service, and its result is
		// returned as it is.
		return publicReceiptService.importReceipt(file,getLoginUserId());
	}
	@RequestMapping("/export")
	public void export(HttpServletResponse response,PublicReceiptVo publicReceipt){
		OutputStream output = null;
		try {
			publicReceipt.setCurrUserId(getLoginUserId());
			XSSFWorkbook wb = publicReceiptService.export(publicReceipt);
			// The stream reference is kept outside the try so that finally can close it; it stays
			// null if the failure happens before the stream is obtained.
			output = response.getOutputStream();
            response.setContentType("application/msexcel");
            wb.write(output);
            output.flush();
		}catch(Exception e){
			log.error("", e);
			// The client sees the failure as an error status, not as an empty download.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}finally {
			// Closed quietly so that a failure while closing cannot replace an error already
			// handled above; this is skipped when no stream was opened.
			if(output!=null){
                IOUtils.closeQuietly(output);
            }
		}
	}

}
