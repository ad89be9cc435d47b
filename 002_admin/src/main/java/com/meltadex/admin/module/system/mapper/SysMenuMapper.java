/*
 * Menu mapper: BaseMapper's CRUD plus a paged list filtered by an item and lookups of menus by
 * user or by role.
 */
package com.meltadex.admin.module.system.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.meltadex.admin.module.system.domain.SysMenu;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * com.meltadex.admin.module.system.mapper.SysMenuMapper.java
 */
public interface SysMenuMapper extends BaseMapper<SysMenu> {

    /**
     * The filter menu is bound as item; page carries limits and receives the total.
     */
    List<SysMenu> list(Page<SysMenu> page, @Param("item") SysMenu sysMenu);

    /**
     * 根据id查询菜单列表
     * @param userId
     * @return
     */
    List<SysMenu> listByUserId(Integer userId);

    List<SysMenu> listByRoleId(Integer roleId );
}
