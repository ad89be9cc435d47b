package com.meltadex.admin.module.system.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.module.system.domain.SysCompany;
import com.meltadex.admin.module.system.domain.SysCompanyVo;

/**
 * @Description: 公司组织
 */

public interface SysCompanyService extends IService<SysCompany> {

	/**
	 * 分页查询数据
	 * @param page
	 * @param sysCompany
	 * @return
	 */
	PageResult<SysCompany> list(Page page, SysCompany sysCompany);

	/**
	 * 分页查询数据（根据数据权限筛选分页）
	 * @param page
	 * @param sysCompany
	 * @return
	 */
	PageResult<SysCompany> listByAuth(Page<SysCompanyVo> page, SysCompanyVo sysCompany);
}
