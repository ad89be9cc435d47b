/*
 * Category data access: inherits MyBatis-Plus CRUD and adds a paged list filtered by an example
 * item, deletion by code and batch insertion.
 */
package com.meltadex.admin.module.masterDataManage.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.meltadex.admin.module.masterDataManage.domain.Category;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * The Page argument to list lets the MyBatis-Plus pagination interceptor limit the query and fill
 * in the page total.
 */
public interface CategoryMapper extends BaseMapper<Category> {

    /**
     * 分页查询类别
     * @param page
     * @param item
     * @return
     */
    List<Category> list(Page<Category> page, @Param("item") Category item);

    /**
     * 根据code删除所有类别
     * @param code
     */
    void deleteAll(String code);

    /**
     * 批量插入
     * @param list
     */
    void batchInsert(List<Category> list);

}
