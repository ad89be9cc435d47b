/*
 * MyBatis-Plus entity keeping a user's theme as an opaque JSON string; SysCompanyThemeTest checks
 * that the theme added last is the one returned for the user.
 */
package com.meltadex.admin.module.system.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 用户主题个性化配置
 */
@Data
@TableName("sys_user_theme")
public class SysUserTheme implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Integer id;

    /**
     * sys_user id of the owner.
     */
    private Integer userId;

    /**
     * 主题配置（JSON）
     */
    private String theme;
}
