/*
 * Category service contract: IService supplies generic CRUD, and list adds a paged query wrapped
 * in the project's PageResult.
 */
package com.meltadex.admin.module.masterDataManage.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.module.masterDataManage.domain.Category;

public interface CategoryService extends IService<Category>{
    /**
     * 查询类别
     * @param page
     * @param item
     * @return
     */
    PageResult<Category> list(Page page, Category item);

}
