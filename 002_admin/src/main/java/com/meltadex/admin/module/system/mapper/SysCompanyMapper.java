/*
 * Company mapper: BaseMapper's CRUD plus two paged list queries whose filter object is bound under
 * the name item.
 */
package com.meltadex.admin.module.system.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.meltadex.admin.module.system.domain.SysCompany;
import com.meltadex.admin.module.system.domain.SysCompanyVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface SysCompanyMapper extends BaseMapper<SysCompany> {

    List<SysCompany> list(Page<SysCompany> page, @Param("item") SysCompany sysCompany);

    /**
     * Takes the Vo so the query can also use currUserId, yet returns plain SysCompany rows.
     */
    List<SysCompany> listByAuth(Page<SysCompanyVo> page, @Param("item") SysCompanyVo sysCompanyVo);
}
