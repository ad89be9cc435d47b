/*
 * User mapper: BaseMapper's CRUD plus single-user lookup, status and cover updates, a paged
 * filtered list and authority strings.
 */
package com.meltadex.admin.module.system.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.meltadex.admin.module.system.domain.SysUser;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SysUserMapper extends BaseMapper<SysUser> {

    /**
     * Matches on the fields set in the given user; the controller sets only userId.
     */
    SysUser find(SysUser sysUser);

    /**
     * Returns the affected-row count, which the service can turn into a boolean.
     */
    int updateStatus(SysUser sysUser);

    int updateCoverId(SysUser sysUser );

    /**
     * Filter fields are bound as item, as in the other list queries.
     */
    List<SysUser> queryList(Page<SysUser> page, @Param("item") SysUser sysUser);

    /**
     * 查询用户权限
     * @param userId
     * @return
     */
    List<String> queryUserAuthority(@Param("userId") Integer userId);
}
