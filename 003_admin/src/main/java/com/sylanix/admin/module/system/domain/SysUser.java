package com.sylanix.admin.module.system.domain;

import lombok.Data;

/**
 * 系统用户（登录主体）
 */
@Data
public class SysUser {

    /**
     * 用户id
     */
    private Integer userId;

    /**
     * 用户名
     */
    private String userName;
}
