package com.meltadex.admin.module.seller.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.meltadex.admin.module.seller.domain.ErpSalesDetailsCollation;

import java.util.List;

/**
 * <p>
 * 销售明细异常数据 服务类
 * </p>
 *
 */
public interface ErpSalesDetailsCollationService extends IService<ErpSalesDetailsCollation> {


    /** 批量更新销售明细异常行数据
    * @MethodName batchUpdateCollation
    * @Param [updateCollationList]
    * @Return void
    *
    */
    void batchUpdateCollation(List<ErpSalesDetailsCollation> updateCollationList);
}
