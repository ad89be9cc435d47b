/*
 * Returns one page of affair types matching a filter object, passing the query to the mapper and
 * pairing its rows with the total count.
 */
package com.meltadex.admin.module.masterDataManage.service.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.module.masterDataManage.domain.AffairType;
import com.meltadex.admin.module.masterDataManage.mapper.AffairTypeMapper;
import com.meltadex.admin.module.masterDataManage.service.AffairTypeService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AffairTypeServiceImpl extends ServiceImpl<AffairTypeMapper, AffairType> implements AffairTypeService {

    @Autowired
    private AffairTypeMapper affairTypeMapper;

    @Override
    public PageResult<AffairType> list(Page page, AffairType affairType){

        List<AffairType> list = affairTypeMapper.list(page,affairType);

        // The total is read from page only after the mapper call, because the paged query is what
        // fills it in.
        return new PageResult<>(page.getTotal(),list);
    }
}
