/*
 * Spring service for menu permission records that adds a paged query and two lookups, by user and
 * by role, to MyBatis-Plus's generic CRUD. The paged query builds its own Page from a page number
 * and size. The lookups pass straight to the mapper.
 */
package com.meltadex.admin.module.system.service.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.module.system.domain.SysMenu;
import com.meltadex.admin.module.system.mapper.SysMenuMapper;
import com.meltadex.admin.module.system.mapper.SysRoleMenuMapper;
import com.meltadex.admin.module.system.service.SysMenuService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 系统菜单权限表 服务实现类
 * </p>
 *
 */
@Service
public class SysMenuServiceImpl extends ServiceImpl<SysMenuMapper, SysMenu> implements SysMenuService {

	@Autowired
	private SysMenuMapper sysMenuMapper;

	@Autowired
	private SysRoleMenuMapper sysRoleMenuMapper;

	/**
	 * 分页查询数据
	 * @param pageNum
	 * @param pageSize
	 * @param sysMenu
	 * @return
	 */
	@Override
	public PageResult<SysMenu> list(int pageNum, int pageSize, SysMenu sysMenu) {
		// Page number and size go into the Page unchecked; e.g. pageNum 2 and pageSize 10 ask for
		// the second block of ten rows, and the total is read back from this same Page after the
		// query.
		Page<SysMenu> page = new Page<>(pageNum, pageSize);
		List<SysMenu> list = sysMenuMapper.list(page, sysMenu);
		return new PageResult<>(page.getTotal(), list);
	}

	/**
	 * 根据用户id查询菜单权限
	 * @param userId
	 * @return
	 */
	@Override
	public List<SysMenu> listByUserId(Integer userId) {
		return sysMenuMapper.listByUserId(userId);
	}

	/**
	 * 根据角色id查询菜单权限
	 * @param roleId
	 * @return
	 */
	@Override
	public List<SysMenu> listByRoleId(Integer roleId) {
		return sysMenuMapper.listByRoleId(roleId);
	}
}
