/*
 * Spring service for roles that adds a paged, filtered list and a lookup of the roles held by one
 * user to MyBatis-Plus CRUD. Both pass their arguments straight to the role mapper.
 */
package com.meltadex.admin.module.system.service.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.module.system.domain.SysRole;
import com.meltadex.admin.module.system.mapper.SysRoleMapper;
import com.meltadex.admin.module.system.service.SysRoleService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 角色表 服务实现类
 */
@Service
public class SysRoleServiceImpl extends ServiceImpl<SysRoleMapper, SysRole> implements SysRoleService {

	@Autowired
	private SysRoleMapper sysRoleMapper;

	/**
	 * 分页查询数据
	 * @param page
	 * @param sysRole
	 * @return
	 */
	@Override
	public PageResult<SysRole> list(Page page, SysRole sysRole) {
		List<SysRole> list = sysRoleMapper.list(page, sysRole);
		// The total comes from the page object after the mapper runs, since the paged query is
		// what fills it in.
		return new PageResult<>(page.getTotal(), list);
	}

	/**
	 * 根据用户id查询拥有的角色列表
	 * @param userId
	 * @return
	 */
	@Override
	public List<SysRole> findByUserId(Integer userId) {
		return sysRoleMapper.findByUserId(userId);
	}
}
