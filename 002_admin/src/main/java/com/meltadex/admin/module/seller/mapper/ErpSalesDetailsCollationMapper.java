/*
 * MyBatis-Plus mapper for collation rows; its one extra statement updates a batch, with the list
 * bound under the name "list".
 */
package com.meltadex.admin.module.seller.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.meltadex.admin.module.seller.domain.ErpSalesDetailsCollation;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ErpSalesDetailsCollationMapper extends BaseMapper<ErpSalesDetailsCollation> {

    void batchUpdateCollation(@Param("list") List<ErpSalesDetailsCollation> list);

}
