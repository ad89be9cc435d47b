/*
 * Role mapper: BaseMapper's CRUD, a paged role list filtered by an item and the roles held by one
 * user.
 */
package com.meltadex.admin.module.system.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.meltadex.admin.module.system.domain.SysRole;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SysRoleMapper extends BaseMapper<SysRole> {

    /**
     * 获取角色列表
     * @param page
     * @param sysRole
     * @return
     */
    List<SysRole> list(Page<SysRole> page,  @Param("item") SysRole sysRole);

    List<SysRole> findByUserId(Integer userId);
}
