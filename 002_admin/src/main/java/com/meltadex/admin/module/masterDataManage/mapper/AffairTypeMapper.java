package com.meltadex.admin.module.masterDataManage.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.meltadex.admin.module.masterDataManage.domain.AffairType;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 事务类型 Mapper 接口
 * </p>
 *
 */
public interface AffairTypeMapper extends BaseMapper<AffairType> {

    /**
     * 分页查询事务类型
     * @param page
     * @param item
     * @return
     */
    List<AffairType> list(Page<AffairType> page, @Param("item") AffairType item);

    /**
     * 根据code删除所有事务类型
     * @param code
     */
    void deleteAll(String code);

    /**
     * 批量插入
     * @param affairTypeList
     */
    void batchInsert(List<AffairType> affairTypeList);
}
