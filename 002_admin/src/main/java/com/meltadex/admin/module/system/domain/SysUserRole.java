/*
 * Join row assigning one role to one user, with no key of its own; editing a user with empty
 * roleIds leaves that user no rows here, as SysUserTest checks.
 */
package com.meltadex.admin.module.system.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 用户和角色关联
 */
@Data
@TableName("sys_user_role")
public class SysUserRole implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer userId;

    private Integer roleId;

    /**
     * 角色名称（关联查询）
     */
    @TableField(exist = false)
    private String roleName;
}
