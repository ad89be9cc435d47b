/*
 * Row of t_category with creation and update times. categoryCode holds the ascription and the code
 * joined by a hyphen; ascription "A" with code "01" is stored as "A-01".
 */
package com.meltadex.admin.module.masterDataManage.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 品类（由外部系统推送，按归属整体替换）
 */
@Data
@TableName("t_category")
public class Category implements Serializable {

    /**
     * Fixed so that serialized instances stay readable after recompiles.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The database assigns the id on insert.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 归属
     */
    private String ascription;

    /**
     * 品类编码（存储为 归属-编码）
     */
    private String categoryCode;

    /**
     * 品类名称
     */
    private String categoryName;

    private Date createTime;

    private Date updateTime;
}
