/*
 * Returns paged material records matching a filter, combining the mapper's rows for the current
 * page with the total that the same query records on the page object.
 */
package com.meltadex.admin.module.masterDataManage.service.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.module.masterDataManage.domain.MaterialInfo;
import com.meltadex.admin.module.masterDataManage.mapper.MaterialInfoMapper;
import com.meltadex.admin.module.masterDataManage.service.MaterialInfoService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MaterialInfoServiceImpl extends ServiceImpl<MaterialInfoMapper, MaterialInfo> implements MaterialInfoService {

    @Autowired
    private MaterialInfoMapper materialInfoMapper;

    @Override
    public PageResult<MaterialInfo> list(Page<MaterialInfo> page, MaterialInfo materialInfo) {
        // The query filters by materialInfo and also sets the page total read below.
        List<MaterialInfo> list = materialInfoMapper.list(page,materialInfo);
        // When nothing matches, the mapper returns an empty list, so callers get a total of zero
        // with no rows rather than null.
        return new PageResult<>(page.getTotal(),list);
    }
}
