package com.meltadex.admin.module.system.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.meltadex.admin.module.system.domain.SysUser;
import com.meltadex.admin.module.system.domain.SysUserRole;

import java.util.List;

/**
 * <p>
 * 用户和角色关联表 服务类
 * </p>
 */
public interface SysUserRoleService extends IService<SysUserRole> {

	/**
	 * 根据用户id查询角色权限
	 * @param userIds
	 * @return
	 */
    List<SysUserRole> selectByUserIds(List<Integer> userIds);

	/**
	 * 批量插入用户角色数据
	 * @param sysUser
	 * @param roleIds
	 * @return
	 */
	int saveBatch(SysUser sysUser, List<Integer> roleIds);
}
