/*
 * Deletes all detail rows of one invoice header by matching the column tsim_id to the given header
 * id through MyBatis-Plus removeByMap.
 */
package com.meltadex.admin.module.seller.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.meltadex.admin.module.seller.domain.SellerInvoiceDetail;
import com.meltadex.admin.module.seller.mapper.SellerInvoiceDetailMapper;
import com.meltadex.admin.module.seller.service.SellerInvoiceDetailService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 *
 * 发票明细实现类
 *
 */
@Service
public class SellerInvoiceDetailServiceImpl extends ServiceImpl<SellerInvoiceDetailMapper, SellerInvoiceDetail> implements SellerInvoiceDetailService  {

    /**
     * 按主表ID删除明细
     * @param mainID
     */
    @Override
    public boolean deleteByMainID(Long mainID) {
        // removeByMap returns true only when at least one row was deleted, so a header with no
        // details yields false.
        Map<String, Object> columnMap = new HashMap<String, Object>();
        columnMap.put("tsim_id",mainID);
        return this.removeByMap(columnMap);
    }
}
