/*
 * MyBatis-Plus entity for sys_company. orgCode doubles as the seller code, and miCode packs
 * several codes into one comma-separated string, so readers must split it, and a single code
 * cannot itself contain a comma.
 */
package com.meltadex.admin.module.system.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 公司组织
 */
@Data
@TableName("sys_company")
public class SysCompany implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Auto-increment key, referenced as a Long by SysUserDataAuth.companyId.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 组织编码（销方编码）
     */
    private String orgCode;

    /**
     * 组织名称
     */
    private String orgName;

    /**
     * 开票点编码，多个以逗号分隔
     */
    private String miCode;
}
