/*
 * Theme mapper that adds nothing to BaseMapper's CRUD for SysUserTheme.
 */
package com.meltadex.admin.module.system.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.meltadex.admin.module.system.domain.SysUserTheme;

public interface SysUserThemeMapper extends BaseMapper<SysUserTheme> {
}
