/*
 * Spring service for company records that adds two paged queries to MyBatis-Plus's generic CRUD.
 * Each query hands the caller's Page and filter object to the mapper, then packs the page's total
 * and the returned rows into a PageResult.
 */
package com.meltadex.admin.module.system.service.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.module.system.domain.SysCompany;
import com.meltadex.admin.module.system.domain.SysCompanyVo;
import com.meltadex.admin.module.system.mapper.SysCompanyMapper;
import com.meltadex.admin.module.system.service.SysCompanyService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @Description: 公司组织
 */
@Service
public class SysCompanyServiceImpl extends ServiceImpl<SysCompanyMapper, SysCompany> implements SysCompanyService {

	private static final Logger log = LoggerFactory.getLogger(SysCompanyServiceImpl.class);

	@Autowired
	private SysCompanyMapper sysCompanyMapper;

	/**
	 * 分页查询数据
	 * @param page
	 * @param sysCompany
	 * @return
	 */
	@Override
	public PageResult<SysCompany> list(Page page, SysCompany sysCompany) {
		List<SysCompany> list = sysCompanyMapper.list(page, sysCompany);
		// The total is read from the page after the mapper call, because the paged query is what
		// fills it in, so this line has to stay after the query.
		return new PageResult(page.getTotal(), list);
	}

	/**
	 * 分页查询数据（根据数据权限筛选分页）
	 * @param page
	 * @param sysCompany
	 * @return
	 */
	@Override
	public PageResult<SysCompany> listByAuth(Page<SysCompanyVo> page, SysCompanyVo sysCompany) {
		// Same flow as list, but the filter is a SysCompanyVo and the rows come from the mapper's
		// listByAuth query.
		List<SysCompany> list = sysCompanyMapper.listByAuth(page, sysCompany);
		return new PageResult(page.getTotal(), list);
	}
}
