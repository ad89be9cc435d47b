package com.meltadex.admin.module.system.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.module.system.domain.SysMenu;

import java.util.List;

/**
 * <p>
 * 系统菜单权限表 服务类
 * </p>
 *
 */
public interface SysMenuService extends IService<SysMenu> {

	/**
	 * 分页查询数据
	 * @param pageNum
	 * @param pageSize
	 * @param sysMenu
	 * @return
	 */
	PageResult<SysMenu> list(int pageNum, int pageSize, SysMenu sysMenu);

	/**
	 * 根据用户id查询菜单权限
	 * @param userId
	 * @return
	 */
	List<SysMenu> listByUserId(Integer userId);

	/**
	 * 根据角色id查询菜单权限
	 * @param roleId
	 * @return
	 */
	List<SysMenu> listByRoleId(Integer roleId);

}
