/*
 * Declares the service for ErpForSettlement rows, with the standard MyBatis-Plus IService
 * operations plus a bulk insert that takes a whole list in one call.
 */
package com.meltadex.admin.module.seller.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.meltadex.admin.module.seller.domain.ErpForSettlement;

import java.util.List;

public interface ErpForSettlementService extends IService<ErpForSettlement>{
    /** 批量插入行数据
    * @MethodName batchInsertUse
    * @Param [insertUseList]
    * @Return void
    *
    */
    void batchInsertUse(List<ErpForSettlement> insertUseList);



}
