/*
 * Mapper for user-to-company data authority links, with a paged list, a lookup over several users
 * and a batch insert for one user.
 */
package com.meltadex.admin.module.system.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.meltadex.admin.module.system.domain.SysUser;
import com.meltadex.admin.module.system.domain.SysUserDataAuth;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 用户数据权限
 *
 */
public interface SysUserDataAuthMapper extends BaseMapper<SysUserDataAuth> {


    List<SysUserDataAuth> list(Page page , SysUserDataAuth sysUserDataAuth);

    List<SysUserDataAuth> selectByUserIds(@Param("userIds") List<Integer> userIds);

    /**
     * Links one user to each id in companyIds; ids are Long to match SysCompany.setId.
     */
    int saveBatch(@Param("user") SysUser user, @Param("companyIds") List<Long> companyIds);
}
