package com.meltadex.admin.module.masterDataManage.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.meltadex.admin.module.masterDataManage.domain.MaterialInfo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 物料信息
 */
public interface MaterialInfoMapper  extends BaseMapper<MaterialInfo> {

    /**
     * 分页查询物料信息
     * @param page
     * @param item
     * @return
     */
    List<MaterialInfo> list(Page<MaterialInfo> page, @Param("item") MaterialInfo item);

    /**
     * 物料信息 批量新增
     * @param list
     */
    int insertBatch(@Param("list") List<MaterialInfo> list);

    /**
     * 删除物料信息同步产生的数据
     */
    int deleteSyncData();

    /**
     * 根据物料编码查找
     * @param item
     * @return
     */
    MaterialInfo selectByMaterialsCode(@Param("item") MaterialInfo item);
}
