/*
 * MyBatis-Plus entity for sys_role. Deleting a role sets isDelete to 1 and keeps the row, as
 * SysRoleMenuTest checks. Users reach roles through SysUserRole, and roles reach menus through
 * SysRoleMenu.
 */
package com.meltadex.admin.module.system.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 角色（1 为超级管理员）
 */
@Data
@TableName("sys_role")
public class SysRole implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Integer roleId;

    /**
     * 角色名称
     */
    private String roleName;

    /**
     * 是否失效 0 有效，1 失效
     */
    private Integer isDelete;

    /**
     * Audit fields with String user columns.
     */
    private String createUser;

    private Date createTime;

    private String updateUser;

    private Date updateTime;
}
