/*
 * Spring service for user data-permission links, which are rows tying a user id to company ids. It
 * adds a paged list, a bulk read for many user ids and a bulk insert of one user's company ids,
 * each passed straight to the mapper. SysUserServiceImpl uses the last two to fill in and save a
 * user's data permissions.
 */
package com.meltadex.admin.module.system.service.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.module.system.domain.SysUser;
import com.meltadex.admin.module.system.domain.SysUserDataAuth;
import com.meltadex.admin.module.system.mapper.SysUserDataAuthMapper;
import com.meltadex.admin.module.system.service.SysUserDataAuthService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 用户数据权限关联表 服务实现类
 * </p>
 *
 */
@Service
public class SysUserDataAuthServiceImpl extends ServiceImpl<SysUserDataAuthMapper, SysUserDataAuth> implements SysUserDataAuthService {

	private static final Logger log = LoggerFactory.getLogger(SysUserDataAuthServiceImpl.class);

	@Autowired
	private SysUserDataAuthMapper sysUserDataAuthMapper;

	@Override
	public PageResult<SysUserDataAuth> list(Page page, SysUserDataAuth sysUserDataAuth) {
		List<SysUserDataAuth> list = sysUserDataAuthMapper.list(page, sysUserDataAuth);
		return new PageResult(page.getTotal(), list);
	}

	/**
	 * 根据用户id查询数据权限
	 * @param userIds
	 * @return
	 */
	@Override
	public List<SysUserDataAuth> selectByUserIds(List<Integer> userIds) {
		return sysUserDataAuthMapper.selectByUserIds(userIds);
	}

	/**
	 * 批量插入用户数据权限数据
	 * @param sysUser
	 * @param companyIds
	 * @return
	 */
	@Override
	public int saveBatch(SysUser sysUser, List<Long> companyIds) {
		// Returns the mapper's count of inserted rows; SysUserServiceImpl compares it with
		// companyIds.size() and rolls back when it falls short.
		return sysUserDataAuthMapper.saveBatch(sysUser, companyIds);
	}
}
