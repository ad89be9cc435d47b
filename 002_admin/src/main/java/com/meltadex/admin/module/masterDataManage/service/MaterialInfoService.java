/*
 * Material information service contract, combining IService's generic CRUD with a paged list
 * filtered by a MaterialInfo example and returned as a PageResult.
 */
package com.meltadex.admin.module.masterDataManage.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.module.masterDataManage.domain.MaterialInfo;

public interface MaterialInfoService extends IService<MaterialInfo> {

    /**
     * 分页查询
     * @param page
     * @param item
     * @return
     */
    PageResult<MaterialInfo> list(Page<MaterialInfo> page, MaterialInfo item);
}
