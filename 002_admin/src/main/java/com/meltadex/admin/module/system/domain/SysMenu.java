/*
 * MyBatis-Plus entity for sys_menu. Menus, directories and buttons share one table and form a tree
 * through parentId; perms is the permission string that a role holds for each menu SysRoleMenu
 * links to it.
 */
package com.meltadex.admin.module.system.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 系统菜单权限
 */
@Data
@TableName("sys_menu")
public class SysMenu implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Integer menuId;

    /**
     * 上级菜单id，根为 -1
     */
    private Integer parentId;

    /**
     * Display and routing attributes of the entry.
     */
    private String menuName;

    private String menuUrl;

    private String menuIcon;

    private String menuPath;

    /**
     * 0 菜单/目录，1 按钮
     */
    private Integer isMenu;

    /**
     * 权限标识，如 user:view
     */
    private String perms;

    /**
     * Audit fields with String user columns.
     */
    private String createUser;

    private Date createTime;

    private String updateUser;

    private Date updateTime;
}
