/*
 * Paged list response in layui table form. The code defaults to success and the message to empty,
 * so callers usually supply only rows and a count.
 */
package com.meltadex.admin.common.domain;

import java.util.List;

import lombok.Data;

/**
 * 分页返回结果（layui 表格格式：code、msg、count、data）
 */
@Data
public class PageResult<T> {

    /**
     * 业务代码
     */
    private String code = ResultCode.SUCCESS.getCode();

    /**
     * 描述
     */
    private String msg = "";

    /**
     * 总记录数
     */
    private long count;

    /**
     * 当前页数据
     */
    private List<T> data;

    public PageResult(List<T> data) {
        // Count is the list size, and a null list gives count 0 with null data; this suits unpaged
        // lists.
        this(data == null ? 0 : data.size(), data);
    }

    /**
     * Count is the total across all pages, and may exceed the size of data.
     */
    public PageResult(long count, List<T> data) {
        this.count = count;
        this.data = data;
    }
}
