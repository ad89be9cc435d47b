package com.meltadex.admin.module.system.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.module.system.domain.SysRole;

import java.util.List;

/**
 * 角色表 服务类
 */
public interface SysRoleService extends IService<SysRole> {

	/**
	 * 分页查询数据
	 * @param page
	 * @param sysRole
	 * @return
	 */
	PageResult<SysRole> list(Page page, SysRole sysRole);

	/**
	 * 根据用户id查询拥有的角色列表
	 * @param userId
	 * @return
	 */
	List<SysRole> findByUserId(Integer userId);
}
