/*
 * Serves theme data under /system/theme: a shared theme JSON and a template read from the
 * classpath, and one stored theme string per logged-in user that can be read and saved. User
 * themes are looked up by user_id. Saving reuses the row found or builds one for the user, then
 * saveOrUpdate decides between insert and update.
 */
package com.meltadex.admin.module.system.controller;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.meltadex.admin.common.BaseController;
import com.meltadex.admin.common.domain.JsonResult;
import com.meltadex.admin.common.domain.ResultCode;
import com.meltadex.admin.module.system.domain.SysUserTheme;
import com.meltadex.admin.module.system.service.SysUserThemeService;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.ResourceUtils;
import org.springframework.core.io.ClassPathResource;
import org.springframework.util.FileCopyUtils;
import java.io.InputStreamReader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 平台主题
 */
@RestController 
@RequestMapping("/system/theme")
public class SysThemeController extends BaseController {

	private static final Logger log = LoggerFactory.getLogger(SysThemeController.class);
	

    @Autowired
    private SysUserThemeService sysUserThemeService;


    @RequestMapping
    public JsonResult theme() throws Exception {
    	
    	ClassPathResource templatePath = new ClassPathResource("assets/theme/theme.json");
    	// The resource is read whole as UTF-8 text and returned unparsed; copyToString closes the
    	// reader, and a missing resource throws to the caller.
    	String themeJson = FileCopyUtils.copyToString(new InputStreamReader(templatePath.getInputStream(), Charset.forName("UTF-8")));
    	
    	return new JsonResult<>(ResultCode.SUCCESS, themeJson);
    }
    
    @RequestMapping("/tpl")
    public JsonResult tpl() throws Exception {
    	
    	ClassPathResource templatePath = new ClassPathResource("assets/theme/theme.tpl");
    	// Same read as the theme JSON, but for the template file.
    	String themeJson = FileCopyUtils.copyToString(new InputStreamReader(templatePath.getInputStream(), Charset.forName("UTF-8")));
    	
    	return new JsonResult<>(ResultCode.SUCCESS, themeJson);
    }
    
    @RequestMapping("/user")
    public JsonResult userTheme() throws Exception {
    	QueryWrapper queryWrapper = new QueryWrapper();
		queryWrapper.eq("user_id", getLoginUserId());
    	// MyBatis-Plus getOne with a wrapper throws when more than one row matches, so each user
    	// must have at most one theme row.
    	SysUserTheme sysUserTheme = (SysUserTheme) sysUserThemeService.getOne(queryWrapper);
    	
    	// A missing row and a blank theme both return success with no data.
    	if(sysUserTheme==null || StringUtils.isBlank(sysUserTheme.getTheme())) {
    		return new JsonResult<>(ResultCode.SUCCESS);
    	}else {
    		return new JsonResult<>(ResultCode.SUCCESS,sysUserTheme.getTheme());
    	}
    	
    }
    @RequestMapping("/add")
    public JsonResult add(String theme) throws Exception {
    	
    	QueryWrapper queryWrapper = new QueryWrapper();
		queryWrapper.eq("user_id", getLoginUserId());
    	SysUserTheme sysUserTheme = (SysUserTheme) sysUserThemeService.getOne(queryWrapper);
    	
    	// A row without an id counts as absent, so a new record for the current user is built; the
    	// theme is then set on whichever record is in hand.
    	if(sysUserTheme==null || sysUserTheme.getId()==null) {
    		sysUserTheme = new SysUserTheme();
        	sysUserTheme.setUserId(getLoginUserId());
    	}
    	sysUserTheme.setTheme(theme);
    	// The response is SUCCESS whatever saveOrUpdate returns.
    	sysUserThemeService.saveOrUpdate(sysUserTheme);
    	
    	return new JsonResult<>(ResultCode.SUCCESS);
    }
}
