/*
 * Serves a paged list of categories over HTTP. Request parameters become a page through the
 * inherited initPage, the other fields bind to a Category filter, and the service builds the page
 * result.
 */
package com.meltadex.admin.module.masterDataManage.controller;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.meltadex.admin.common.BaseController;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.module.masterDataManage.domain.Category;
import com.meltadex.admin.module.masterDataManage.service.CategoryService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/masterDataManage/category")
public class CategoryController extends BaseController{
    @Autowired
    private CategoryService categoryService;

    /**
     * Any HTTP method is accepted; the same parameter map feeds both paging and the bound filter.
     */
    @RequestMapping("/list")
    public PageResult<Category> list(@RequestParam Map<String, Object> paramMap, Category category){
        Page<Category> page = initPage(paramMap);
        // Substitutes an empty Category so the service never receives a null filter.
        if(category == null){
            category = new Category();
        }
        return categoryService.list(page, category);
    }
}
