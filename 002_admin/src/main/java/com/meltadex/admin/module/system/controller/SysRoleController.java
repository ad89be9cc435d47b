/*
 * Manages roles under /system/role: paged listing, save, soft deletion by flag, and replacing a
 * role's menu grants from a JSON id array. The write endpoints are gated by Shiro permission
 * annotations. Saved and deleted roles record the logged-in user as creator or updater.
 */
package com.meltadex.admin.module.system.controller;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.meltadex.admin.common.BaseController;
import com.meltadex.admin.common.domain.JsonResult;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.module.system.domain.SysRole;
import com.meltadex.admin.module.system.service.SysRoleMenuService;
import com.meltadex.admin.module.system.service.SysRoleService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 角色信息
 */
@RestController 
@RequestMapping("/system/role")
public class SysRoleController extends BaseController {

    @Autowired
    private SysRoleService sysRoleService;
    @Autowired
    private SysRoleMenuService sysRoleMenuService;
     
    @RequestMapping("/list")
    public PageResult<SysRole> list(@RequestParam Map<String, Object> paramMap, SysRole sysRole)
    {
    	Page<SysRole> page = this.initPage(paramMap);

    	// Only an isDelete of -1 keeps a filter, turned into 0. Any other value, including null,
    	// is cleared so roles of every delete state are listed. For example, -1 lists rows with
    	// isDelete 0, while 1 applies no filter.
    	if (!"-1".equals(String.valueOf(sysRole.getIsDelete()))) {
    		sysRole.setIsDelete(null);
		}else{
			sysRole.setIsDelete(0);
		}
    	
        return sysRoleService.list(page, sysRole);
    }

    @RequestMapping("/add")
    @RequiresPermissions("role:add")
    public JsonResult add(SysRole sysRole) {
        sysRole.setCreateTime(new Date());
        sysRole.setCreateUser(getLoginUserId().toString());
        if (sysRoleService.saveOrUpdate(sysRole)) {
            return new JsonResult<>("0", "操作成功");
        }else {
        	 return new JsonResult<>("1", "操作失败");
        }
    }
    
    @RequestMapping("/auth/add")
    @RequiresPermissions("auth:add")
    public JsonResult authAdd(Integer roleId, String authIds) {
    	// A malformed or null id string becomes an empty list, not an error; "[3,5]" becomes [3,
    	// 5].
    	List<Integer> authIdList=parseArray(authIds,Integer.class);
    	return sysRoleMenuService.updateRoleAuth(roleId, authIdList);
    }

    @RequestMapping("/delete")
    @RequiresPermissions("role:delete")
    public JsonResult delete(SysRole sysRole){
        sysRole.setUpdateTime(new Date());
        // Deletion only marks the row with isDelete 1 and saves it, so it drops out of listings
        // requested with isDelete -1.
        sysRole.setIsDelete(1);
        sysRole.setUpdateUser(getLoginUserId().toString());
        if (sysRoleService.saveOrUpdate(sysRole)) {
            return new JsonResult<>("0", "失效成功");
        }else {
        	 return new JsonResult<>("1", "失效失败");
        }

    }
    
    /**
	 * 字符串转List
	 * @param json
	 * @param clazz
	 * @param <T>
	 * @return
	 */
	public static <T> List<T> parseArray(String json, Class<T> clazz) {
		List<T> result = null;
		// A parse exception is printed and swallowed, leaving result null.
		try {
			result = JSON.parseArray(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A null result from an error or from fastjson itself is replaced by an empty list, so
		// callers never receive null.
		if (result == null) {
			result = new ArrayList<T>();
		}
		return result;
	}

}
