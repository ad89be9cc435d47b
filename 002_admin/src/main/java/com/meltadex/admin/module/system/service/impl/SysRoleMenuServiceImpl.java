/*
 * Replaces the whole set of menu permissions linked to one role inside a single transaction. It
 * deletes every link for the role, then batch-inserts the new ones, and rolls back when fewer rows
 * are inserted than ids given.
 */
package com.meltadex.admin.module.system.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.meltadex.admin.common.domain.JsonResult;
import com.meltadex.admin.common.domain.ResultCode;
import com.meltadex.admin.module.system.domain.SysRoleMenu;
import com.meltadex.admin.module.system.mapper.SysRoleMenuMapper;
import com.meltadex.admin.module.system.service.SysRoleMenuService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

/**
 * <p>
 * 角色和菜单关联表 服务实现类
 * </p>
 *
 */
@Service
public class SysRoleMenuServiceImpl extends ServiceImpl<SysRoleMenuMapper, SysRoleMenu> implements SysRoleMenuService {

	@Autowired
	private SysRoleMenuMapper sysRoleMenuMapper;

	/**
	 * 分配角色权限
	 * @param roleId
	 * @param authIds
	 * @return
	 */
	@Transactional(rollbackFor = Exception.class)
	@Override
	public JsonResult updateRoleAuth(Integer roleId, List<Integer> authIds) {
		JsonResult jsonResult = new JsonResult<>(ResultCode.PARAM_ERROR);
		// Null or empty input returns PARAM_ERROR before anything is deleted, so this method
		// cannot leave a role with no menus at all.
		if(roleId == null
				|| authIds == null
				|| authIds.size() < 1){
			return jsonResult;
		}
		sysRoleMenuMapper.delete(new QueryWrapper<SysRoleMenu>().eq("role_id", roleId));
		if(authIds != null
				&& authIds.size() > 0
				&& sysRoleMenuMapper.saveBatch(roleId, authIds) < authIds.size()){
			// Marking the transaction rollback-only also undoes the delete above while still
			// returning a normal result. For example, 3 ids with 2 rows inserted gives 2 < 3, so
			// the role keeps its old links.
			TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
			return new JsonResult("1", "权限分配失败，请确认后重试!");
		}
		return new JsonResult(ResultCode.SUCCESS);
	}
}
