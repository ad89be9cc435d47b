/*
 * Join row granting a user data rights over one company; a user with no rows here gets an empty
 * listByAuth, as SysCompanyThemeTest checks.
 */
package com.meltadex.admin.module.system.domain;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 用户数据权限（公司）
 */
@Data
@TableName("sys_user_data_auth")
public class SysUserDataAuth implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * sys_user.user_id of the granted user.
     */
    private Integer userId;

    /**
     * sys_company.id
     */
    private Long companyId;

    /**
     * 组织名称（关联查询）
     */
    @TableField(exist = false)
    private String orgName;
}
