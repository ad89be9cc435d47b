/*
 * Join row linking one role to one menu; it has no @TableId, so MyBatis-Plus has no single-column
 * key for by-id operations on it.
 */
package com.meltadex.admin.module.system.domain;

import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 角色和菜单关联
 */
@Data
@TableName("sys_role_menu")
public class SysRoleMenu implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer roleId;

    private Integer menuId;
}
