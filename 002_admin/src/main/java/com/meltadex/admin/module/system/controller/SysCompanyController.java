/*
 * Exposes paged company listings under /system/company: one over companies matching the bound
 * filter and one limited by the logged-in user. Both build a Page from the request parameters
 * through the base controller, then pass it with the filter object to the company service.
 */
package com.meltadex.admin.module.system.controller;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.meltadex.admin.common.BaseController;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.module.system.domain.SysCompany;
import com.meltadex.admin.module.system.domain.SysCompanyVo;
import com.meltadex.admin.module.system.service.SysCompanyService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/system/company")
public class SysCompanyController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(SysCompanyController.class);

    @Autowired
    private SysCompanyService sysCompanyService;

    @RequestMapping("/list")
    public PageResult<SysCompany> list(@RequestParam Map<String, Object> paramMap, SysCompany sysCompany)
    {
        Page<SysCompany> page = this.initPage(paramMap);

        // A missing filter is replaced by an empty one, so the service always receives a non-null
        // criteria object.
        if(sysCompany == null){
            sysCompany = new SysCompany();
        }
        return sysCompanyService.list(page,sysCompany);
    }

    @RequestMapping("/listByAuth")
    public PageResult<SysCompany> listByAuth(@RequestParam Map<String, Object> paramMap, SysCompanyVo sysCompany)
    {
        Page<SysCompanyVo> page = this.initPage(paramMap);

        if(sysCompany == null){
            sysCompany = new SysCompanyVo();
        }
        // Any currUserId bound from the request is overwritten with the logged-in user's id, so
        // the service filters by the session user and not by a request value.
        sysCompany.setCurrUserId(getLoginUserId());
        return sysCompanyService.listByAuth(page,sysCompany);
    }
}
