package com.meltadex.admin.module.system.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.meltadex.admin.common.domain.JsonResult;
import com.meltadex.admin.module.system.domain.SysRoleMenu;

import java.util.List;

/**
 * <p>
 * 角色和菜单关联表 服务类
 * </p>
 *
 */
public interface SysRoleMenuService extends IService<SysRoleMenu> {
	/**
	 * 分配角色权限
	 * @param roleId
	 * @param authIds
	 * @return
	 */
    JsonResult updateRoleAuth(Integer  roleId, List<Integer> authIds);
}
