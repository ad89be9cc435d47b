package com.meltadex.admin.module.masterDataManage.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.module.masterDataManage.domain.AffairType;

/**
 * <p>
 * 事务类型 服务类
 * </p>
 *
 */
public interface AffairTypeService extends IService<AffairType> {

    /**
     * 查询事务类型
     * @param page
     * @param item
     * @return
     */
    PageResult<AffairType> list(Page page, AffairType item);
}
