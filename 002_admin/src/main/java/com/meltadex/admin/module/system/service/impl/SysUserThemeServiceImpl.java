/*
 * Spring service for user theme records. It adds nothing beyond the CRUD inherited from
 * MyBatis-Plus's ServiceImpl, and the mapper it injects is not called by any method here.
 */
package com.meltadex.admin.module.system.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.meltadex.admin.module.system.domain.SysUserTheme;
import com.meltadex.admin.module.system.mapper.SysUserThemeMapper;
import com.meltadex.admin.module.system.service.SysUserThemeService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 用户主题个性化配置表 服务实现类
 * </p>
 *
 */
@Service
public class SysUserThemeServiceImpl extends ServiceImpl<SysUserThemeMapper, SysUserTheme> implements SysUserThemeService {

	@Autowired
	private SysUserThemeMapper sysUserThemeMapper;

}
