/*
 * Serves paged category lookups: the mapper runs a filtered query against the given page, and the
 * result pairs those rows with the page total.
 */
package com.meltadex.admin.module.masterDataManage.service.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.module.masterDataManage.domain.Category;
import com.meltadex.admin.module.masterDataManage.mapper.CategoryMapper;
import com.meltadex.admin.module.masterDataManage.service.CategoryService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CategoryServiceImpl extends ServiceImpl<CategoryMapper, Category> implements CategoryService {

    @Autowired
    private CategoryMapper categoryMapper;

    @Override
    public PageResult<Category> list(Page page, Category category) {
        List<Category> list = categoryMapper.list(page,category);
        // The total must be read after the mapper call, which sets it on page; the list holds only
        // the current page of rows.
        return new PageResult<>(page.getTotal(),list);
    }
}
