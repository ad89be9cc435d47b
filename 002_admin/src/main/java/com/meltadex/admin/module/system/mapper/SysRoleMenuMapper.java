/*
 * Role-menu link mapper: BaseMapper's CRUD plus a batch insert of one role's links to many menus.
 */
package com.meltadex.admin.module.system.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.meltadex.admin.module.system.domain.SysRoleMenu;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SysRoleMenuMapper extends BaseMapper<SysRoleMenu> {

    /**
     * One call links roleId to every id in authIds; the int is the affected-row count MyBatis
     * reports.
     */
    int saveBatch(@Param("roleId") Integer roleId, @Param("authIds") List<Integer> authIds);
}
