/*
 * Manages system users together with their role links and company data-permission links. Adding
 * and updating each run in one transaction. The user row is written first, then the link rows are
 * written through SysUserRoleService and SysUserDataAuthService, and a short batch marks the
 * transaction rollback-only so the user row and its links are undone together. Listing reads one
 * page of users, then fills each user's roles and companies from two bulk queries over that page's
 * ids.
 */
package com.meltadex.admin.module.system.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.meltadex.admin.common.domain.JsonResult;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.common.domain.ResultCode;
import com.meltadex.admin.common.utils.EncryptUtil;
import com.meltadex.admin.module.system.domain.SysCompany;
import com.meltadex.admin.module.system.domain.SysRole;
import com.meltadex.admin.module.system.domain.SysUser;
import com.meltadex.admin.module.system.domain.SysUserDataAuth;
import com.meltadex.admin.module.system.domain.SysUserRole;
import com.meltadex.admin.module.system.mapper.SysUserMapper;
import com.meltadex.admin.module.system.service.SysUserDataAuthService;
import com.meltadex.admin.module.system.service.SysUserRoleService;
import com.meltadex.admin.module.system.service.SysUserService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * @Description: 系统->用户管理Service
 */
@Service
public class SysUserServiceImpl extends ServiceImpl<SysUserMapper, SysUser> implements SysUserService {

	@Autowired
	private SysUserMapper sysUserMapper;
	@Autowired
	private SysUserRoleService sysUserRoleService;
	@Autowired
	private SysUserDataAuthService sysUserDataAuthService;

	/**
	 * 按条件查询用户
	 * @param sysUser
	 * @return
	 */
	@Override
	public SysUser find(SysUser sysUser) {
		if (sysUser == null) {
			return null;
		}
		return sysUserMapper.find(sysUser);
	}

	/**
	 * 添加用户
	 * @param sysUser
	 * @return
	 */
	@Transactional(rollbackFor = Exception.class)
	@Override
	public JsonResult addUser(SysUser sysUser) {
		JsonResult jsonResult = new JsonResult<>(ResultCode.PARAM_ERROR);
		if(sysUser == null
				|| StringUtils.isBlank(sysUser.getUserName())){
			return jsonResult;
		}
		// Duplicate check: a probe user that carries only the name is looked up, and a match with
		// a non-null id stops the add before anything is written.
		SysUser existingUser = new SysUser();
		existingUser.setUserName(sysUser.getUserName());
		existingUser = sysUserMapper.find(existingUser);
		if(existingUser != null && existingUser.getUserId() != null){
			return new JsonResult("1", "用户已存在，请确认后重试!");
		}
		// The password is replaced by EncryptUtil.md5Encrypt of the given password and user name,
		// so callers pass the plain password. Status is forced to "0" and the creation time to
		// now, whatever the caller sent.
		sysUser.setPassWord(EncryptUtil.md5Encrypt(sysUser.getPassWord(), sysUser.getUserName(), 3));
		sysUser.setStatus("0");
		sysUser.setCreateTime(new Date());
		boolean rs = sysUserMapper.insert(sysUser) > 0;
		if(rs){
			if(sysUser.getRoles() != null && sysUser.getRoles().size() > 0){
				List<Integer> roleIds = getRoleIds(sysUser.getRoles());
				// Rollback here also undoes the user insert above. For example, roles 1 and 2 with
				// a batch that returns 1 gives 1 < 2, so no user is created.
				if(sysUserRoleService.saveBatch(sysUser, roleIds) < roleIds.size()){
					TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
					return new JsonResult("1", "添加用户失败，请确认后重试!");
				}
			}
			if(sysUser.getDataAuths() != null && sysUser.getDataAuths().size() > 0){
				List<Long> dataAuths = getDataAuths(sysUser.getDataAuths());
				if(sysUserDataAuthService.saveBatch(sysUser, dataAuths) < dataAuths.size()){
					TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
					return new JsonResult("1", "添加用户失败，请确认后重试!");
				}
			}
		}
		return new JsonResult(ResultCode.SUCCESS, "操作成功!");
	}

	/**
	 * 修改用户
	 * @param sysUser
	 * @return
	 */
	@Transactional(rollbackFor = Exception.class)
	@Override
	public JsonResult updateUser(SysUser sysUser) {
		JsonResult jsonResult = new JsonResult<>(ResultCode.PARAM_ERROR);
		if(sysUser == null
				|| StringUtils.isBlank(sysUser.getUserName())){
			return jsonResult;
		}
		// The user row is updated by its id, and the role and data-permission links are touched
		// only when that update changed a row.
		boolean rs = sysUserMapper.updateById(sysUser) > 0;
		if(rs){
			// A null roles list leaves the role links as they are. An empty list deletes them all
			// and inserts nothing, because the batch is skipped when roleIds is empty.
			if(sysUser.getRoles() != null){
				sysUserRoleService.remove(new QueryWrapper<SysUserRole>().eq("user_id", sysUser.getUserId()));
				List<Integer> roleIds = getRoleIds(sysUser.getRoles());
				if(!roleIds.isEmpty() && sysUserRoleService.saveBatch(sysUser, roleIds) < roleIds.size()){
					TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
					return new JsonResult("1", "修改用户失败，请确认后重试!");
				}
			}
			// Data permissions follow the same rule: null keeps the current company links, and an
			// empty list removes them all.
			if(sysUser.getDataAuths() != null){
				sysUserDataAuthService.remove(new QueryWrapper<SysUserDataAuth>().eq("user_id", sysUser.getUserId()));
				List<Long> dataAuths = getDataAuths(sysUser.getDataAuths());
				if(!dataAuths.isEmpty() && sysUserDataAuthService.saveBatch(sysUser, dataAuths) < dataAuths.size()){
					TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
					return new JsonResult("1", "修改用户失败，请确认后重试!");
				}
			}
		}
		return new JsonResult(ResultCode.SUCCESS, "操作成功!");
	}

	/**
	 * Maps each role to its id in list order; a null or empty input gives an empty list, never
	 * null.
	 */
	private List<Integer> getRoleIds(List<SysRole> roles){
		List<Integer> rs = new ArrayList<>();
		if(roles != null
				&& roles.size() > 0){
			for(SysRole role : roles){
				rs.add(role.getRoleId());
			}
		}
		return rs;
	}

	/**
	 * Converts each company id to Long through its string form, so id 7 becomes "7" and then 7L; a
	 * null or empty input gives an empty list.
	 */
	private List<Long> getDataAuths(List<SysCompany> dataAuths) {
		List<Long> rs = new ArrayList<>();
		if(dataAuths != null
				&& dataAuths.size() > 0){
			for(SysCompany sysCompany : dataAuths){
				rs.add(Long.parseLong(sysCompany.getId() + ""));
			}
		}
		return rs;
	}

	/**
	 * 更改用户状态
	 * @param sysUser
	 * @return
	 */
	@Override
	public boolean updateStatus(SysUser sysUser) {
		return sysUserMapper.updateStatus(sysUser) > 0;
	}

	/**
	 * 更改用户头像
	 * @param sysUser
	 * @return
	 */
	@Override
	public boolean updateCoverId(SysUser sysUser) {
		return sysUserMapper.updateCoverId(sysUser) > 0;
	}

	/**
	 * Collects the page's user ids, in page order, for the bulk role query.
	 */
	private List<Integer> getUserIds(List<SysUser> userList){
		List<Integer> userIds = new ArrayList<>();
		for(SysUser sysUser : userList){
			userIds.add(sysUser.getUserId());
		}
		return userIds;
	}

	private List<Integer> getDataAuthIds(List<SysUser> userList){
		List<Integer> userIds = new ArrayList<>();
		for(SysUser sysUser : userList){
			userIds.add(sysUser.getUserId());
		}
		return userIds;
	}

	/**
	 * 分页查询用户列表数据
	 * @param page
	 * @param sysUser
	 * @return
	 */
	@Override
	public PageResult<SysUser> list(Page<SysUser> page, SysUser sysUser) {
		List<SysUser> userList = sysUserMapper.queryList(page, sysUser);
		// An empty page returns at once, so neither bulk query runs with an empty id list.
		if(userList == null || userList.size() < 1){
			return new PageResult<>(page.getTotal(), userList);
		}
		// Two queries cover the whole page instead of one per user. The loops below scan every
		// fetched row for each user, so the work grows with users times link rows.
		List<SysUserRole> userRoles = sysUserRoleService.selectByUserIds(getUserIds(userList));
		List<SysUserDataAuth> userDataAuths = sysUserDataAuthService.selectByUserIds(getDataAuthIds(userList));
		for(SysUser item : userList){
			List<SysRole> sysRoleList = new ArrayList<>();
			for(SysUserRole sysUserRole : userRoles){
				// Rows are matched by equal userId. For example, user 5 with rows (5, role 2) and
				// (5, role 3) gets two SysRole objects holding only id and name, and a user with
				// no rows gets an empty list rather than null.
				if(item.getUserId().equals(sysUserRole.getUserId())){
					SysRole sysRole = new SysRole();
					sysRole.setRoleId(sysUserRole.getRoleId());
					sysRole.setRoleName(sysUserRole.getRoleName());
					sysRoleList.add(sysRole);
				}
			}
			item.setRoles(sysRoleList);

			List<SysCompany> dataAuthList = new ArrayList<>();
			for(SysUserDataAuth sysUserDataAuth : userDataAuths){
				if(item.getUserId().equals(sysUserDataAuth.getUserId())){
					SysCompany sysCompany = new SysCompany();
					sysCompany.setId(Long.parseLong(sysUserDataAuth.getCompanyId() + ""));
					sysCompany.setOrgName(sysUserDataAuth.getOrgName());
					dataAuthList.add(sysCompany);
				}
			}
			item.setDataAuths(dataAuthList);
		}
		return new PageResult<>(page.getTotal(), userList);
	}

	/**
	 * 根据id获取权限标识
	 * @param userId
	 * @return
	 */
	@Override
	public List<String> getUserAuthority(Integer userId) {
		return sysUserMapper.queryUserAuthority(userId);
	}
}
