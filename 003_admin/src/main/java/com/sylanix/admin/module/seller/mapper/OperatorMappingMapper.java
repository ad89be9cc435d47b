package com.sylanix.admin.module.seller.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.sylanix.admin.module.seller.domain.OperatorMapping;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 卖方与操作方映射表 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface OperatorMappingMapper extends BaseMapper<OperatorMapping> {

    /**
     * 关联查询operator code与seller code以及tax num
     * @param taxNumList
     * @return
     */
    List<OperatorMapping> queryOperator(@Param("taxNumList") List taxNumList);
}
