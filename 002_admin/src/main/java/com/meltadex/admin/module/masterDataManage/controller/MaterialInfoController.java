/*
 * Handles material records over HTTP: a paged, filtered list, plus add and update, each guarded by
 * its own permission. Both writes run bean validation first and return the first binding error as
 * a PARAM_ERROR result. They then ask the mapper whether a record with the same material code
 * exists and refuse with a failure message if one is found. Only after both checks pass is the
 * record stamped with the logged-in user and handed to the service.
 */
package com.meltadex.admin.module.masterDataManage.controller;

import com.meltadex.admin.common.BaseController;
import com.meltadex.admin.common.domain.JsonResult;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.common.domain.ResultCode;
import com.meltadex.admin.module.masterDataManage.domain.MaterialInfo;
import com.meltadex.admin.module.masterDataManage.mapper.MaterialInfoMapper;
import com.meltadex.admin.module.masterDataManage.service.MaterialInfoService;

import java.util.Date;
import java.util.Map;

import javax.validation.Valid;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/masterDataManage/material")
public class MaterialInfoController extends BaseController {
	
	@Autowired
	private MaterialInfoMapper materialInfoMapper;
	
	@Autowired
	private MaterialInfoService materialInfoService;
	
    @RequestMapping("/list")
    public PageResult<MaterialInfo> list(@RequestParam Map<String, Object> paramMap, MaterialInfo materialInfo){
    	// The bound filter goes to the service as it is, with no default substituted.
    	return materialInfoService.list(initPage(paramMap), materialInfo);
    }
    
    @RequestMapping("/add")
    @RequiresPermissions("material:add")
    public JsonResult<MaterialInfo> add(@Valid MaterialInfo info, BindingResult binding) {
    	if (binding.hasErrors()) {
    		// Only the first error is reported, so a request with two invalid fields gets just one
    		// message back.
    		return new JsonResult<>(ResultCode.PARAM_ERROR.getCode(), binding.getAllErrors().get(0).getDefaultMessage());
		}
    	//校验
    	if (materialInfoMapper.selectByMaterialsCode(info) != null) {
    		return JsonResult.fail("该物料编码已存在，请重新录入！");
		}
    	// The stamps are set on the server, so any values submitted by the client are overwritten.
    	info.setUpdateTime(new Date());
    	info.setUpdateUser(getLoginUserId());
    	materialInfoService.save(info);
		return new JsonResult<>(ResultCode.SUCCESS);
    }
    
    @RequestMapping("/update")
    @RequiresPermissions("material:update")
    public JsonResult<MaterialInfo> update(@Valid MaterialInfo info, BindingResult binding) {
    	if (binding.hasErrors()) {
    		return new JsonResult<>(ResultCode.PARAM_ERROR.getCode(), binding.getAllErrors().get(0).getDefaultMessage());
		}
    	// The same code lookup runs on update, and any match the mapper returns blocks the change.
    	if (materialInfoMapper.selectByMaterialsCode(info) != null) {
			return JsonResult.fail("该物料编码已存在，请重新录入！");
		}
    	// Only the update user is stamped here before the record is written by id.
    	info.setUpdateUser(getLoginUserId());
    	materialInfoService.updateById(info);
		return new JsonResult<>(ResultCode.SUCCESS);
    }
}
