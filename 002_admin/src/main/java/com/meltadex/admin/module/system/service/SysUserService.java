package com.meltadex.admin.module.system.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.meltadex.admin.common.domain.JsonResult;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.module.system.domain.SysUser;

import java.util.List;

/**
 * @Description: 系统->用户管理Service
 */
public interface SysUserService extends IService<SysUser> {

	/**
	 * 按条件查询用户
	 * @param sysUser
	 * @return
	 */
	SysUser find(SysUser sysUser);

	/**
	 * 添加用户
	 * @param sysUser
	 * @return
	 */
	JsonResult addUser(SysUser sysUser);

	/**
	 * 修改用户
	 * @param sysUser
	 * @return
	 */
	JsonResult updateUser(SysUser sysUser);

	/**
	 * 更改用户状态
	 * @param user
	 * @return
	 */
	boolean updateStatus(SysUser user);

	/**
	 * 更改用户头像
	 * @param user
	 * @return
	 */
	boolean updateCoverId(SysUser user);

	/**
	 * 分页查询用户列表数据
	 * @param page
	 * @param sysUser
	 * @return
	 */
	PageResult<SysUser> list(Page<SysUser> page, SysUser sysUser);

	/**
	 * 根据id获取权限标识
	 * @param userId
	 * @return
	 */
	List<String> getUserAuthority(Integer userId);
}
