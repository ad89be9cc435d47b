/*
 * MyBatis-Plus entity for t_request_parameters, one record per processing request of a seller
 * code, with status 01 while the request runs and 02 once it has finished.
 */
package com.meltadex.admin.module.seller.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.util.Date;

import lombok.Data;

/**
 * 整理/生成请求记录（同一销方同时只允许一个处理中请求）
 */
@Data
@TableName("t_request_parameters")
public class RequestParameters {

    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * 销方编码
     */
    private String sellerCode;

    /**
     * Bounds of the date range the request was made for.
     */
    private Date startDate;

    private Date endDate;

    /**
     * 请求时间
     */
    private Date requestDate;

    /**
     * 完成时间
     */
    private Date finishDate;

    /**
     * 状态 01 处理中，02 已完成
     */
    private String status;

    /**
     * Audit fields; the user columns here are String, not Integer.
     */
    private Date createTime;

    private String createUser;

    private Date updateTime;

    private String updateUser;
}
