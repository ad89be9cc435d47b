/*
 * MyBatis-Plus entity for sys_user. passWord is a hash salted with userName, so renaming a user
 * leaves a stored hash that no longer matches unless it is recomputed. Any status other than 0
 * locks the account. roles and dataAuths are exist = false lists that the user list endpoint
 * returns with each user, as SysUserTest checks.
 */
package com.meltadex.admin.module.system.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.Data;

/**
 * 系统用户（登录后作为 shiro 的 principal）
 */
@Data
@TableName("sys_user")
public class SysUser implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 用户id
     */
    @TableId(type = IdType.AUTO)
    private Integer userId;

    /**
     * 用户名（登录账号，密码盐）
     */
    private String userName;

    /**
     * 密码：md5Encrypt(密码, 用户名, 3)
     */
    private String passWord;

    /**
     * 昵称
     */
    private String nickName;

    /**
     * 状态 0 正常，其他 锁定
     */
    private String status;

    /**
     * 所属公司id
     */
    private Integer companyId;

    /**
     * 平台单点登录账户
     */
    private String ssoSecretKey;

    /**
     * 头像
     */
    private String coverId;

    /**
     * Audit fields keep the user as a String, although userId is an Integer.
     */
    private String createUser;

    private Date createTime;

    private String updateUser;

    private Date updateTime;

    /**
     * 角色列表
     */
    @TableField(exist = false)
    private List<SysRole> roles;

    /**
     * 数据权限（公司）列表
     */
    @TableField(exist = false)
    private List<SysCompany> dataAuths;
}
