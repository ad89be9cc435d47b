package com.meltadex.admin.module.system.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.module.system.domain.SysUser;
import com.meltadex.admin.module.system.domain.SysUserDataAuth;

import java.util.List;

/**
 * <p>
 * 用户数据权限关联表 服务类
 * </p>
 */
public interface SysUserDataAuthService extends IService<SysUserDataAuth> {
	/**
	 * 分页查询数据
	 * @param page
	 * @param sysUserDataAuth
	 * @return
	 */
	PageResult<SysUserDataAuth> list(Page page, SysUserDataAuth sysUserDataAuth);

	/**
	 * 根据用户id查询数据权限
	 * @param userIds
	 * @return
	 */
    List<SysUserDataAuth> selectByUserIds(List<Integer> userIds);

	/**
	 * 批量插入用户数据权限数据
	 * @param sysUser
	 * @param companyIds
	 * @return
	 */
	int saveBatch(SysUser sysUser, List<Long> companyIds);
}
