package com.meltadex.admin.module.system.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.meltadex.admin.module.system.domain.SysUserTheme;

/**
 * <p>
 * 用户主题个性化配置表 服务类
 * </p>
 *
 */
public interface SysUserThemeService extends IService<SysUserTheme> {

}
