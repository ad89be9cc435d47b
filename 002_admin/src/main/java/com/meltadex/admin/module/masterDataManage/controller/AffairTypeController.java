/*
 * Serves a paged list of affair types over HTTP. The inherited initPage turns the request
 * parameters into a page, the remaining fields bind to an AffairType filter, and the service
 * returns the page result.
 */
package com.meltadex.admin.module.masterDataManage.controller;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.meltadex.admin.common.BaseController;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.module.masterDataManage.domain.AffairType;
import com.meltadex.admin.module.masterDataManage.service.AffairTypeService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/masterDataManage/affairType")
public class AffairTypeController extends BaseController{
    @Autowired
    private AffairTypeService affairTypeService;

    /**
     * No HTTP method is given, so any method reaches this endpoint; paging keys and filter fields
     * both come from the request parameters.
     */
    @RequestMapping("/list")
    public PageResult<AffairType> list(@RequestParam Map<String, Object> paramMap, AffairType affairType){
        Page<AffairType> page = initPage(paramMap);
        // Guards against a missing filter so the service is never handed null.
        if(affairType == null){
            affairType = new AffairType();
        }
        return affairTypeService.list(page, affairType);
    }
}
