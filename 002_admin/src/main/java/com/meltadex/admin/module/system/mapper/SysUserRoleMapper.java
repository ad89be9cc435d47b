/*
 * User-role link mapper: BaseMapper's CRUD plus a lookup of links for many users and a batch
 * insert for one user.
 */
package com.meltadex.admin.module.system.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.meltadex.admin.module.system.domain.SysUser;
import com.meltadex.admin.module.system.domain.SysUserRole;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SysUserRoleMapper extends BaseMapper<SysUserRole> {

    /**
     * Takes a list so links for a whole page of users come back in one query.
     */
    List<SysUserRole> selectByUserIds(@Param("userIds") List<Integer> userIds);

    /**
     * Writes one link from user to each id in roleIds.
     */
    int saveBatch(@Param("user") SysUser user, @Param("roleIds") List<Integer> roleIds);
}
