/*
 * Spring service for user-to-role links that adds a bulk read by many user ids and a bulk insert
 * of one user's role ids to MyBatis-Plus CRUD. SysUserServiceImpl calls both when it lists and
 * saves users.
 */
package com.meltadex.admin.module.system.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.meltadex.admin.module.system.domain.SysUser;
import com.meltadex.admin.module.system.domain.SysUserRole;
import com.meltadex.admin.module.system.mapper.SysUserRoleMapper;
import com.meltadex.admin.module.system.service.SysUserRoleService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 用户和角色关联表 服务实现类
 * </p>
 */
@Service
public class SysUserRoleServiceImpl extends ServiceImpl<SysUserRoleMapper, SysUserRole> implements SysUserRoleService {

	@Autowired
	private SysUserRoleMapper sysUserRoleMapper;

	/**
	 * 根据用户id查询角色权限
	 * @param userIds
	 * @return
	 */
	@Override
	public List<SysUserRole> selectByUserIds(List<Integer> userIds) {
		return sysUserRoleMapper.selectByUserIds(userIds);
	}

	/**
	 * 批量插入用户角色数据
	 * @param sysUser
	 * @param roleIds
	 * @return
	 */
	@Override
	public int saveBatch(SysUser sysUser, List<Integer> roleIds) {
		// The returned count is what SysUserServiceImpl checks against roleIds.size() to decide
		// whether to roll back.
		return sysUserRoleMapper.saveBatch(sysUser, roleIds);
	}
}
