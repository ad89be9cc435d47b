/*
 * Updates ErpSalesDetailsCollation rows in bulk through the mapper's batchUpdateCollation, with at
 * most 3000 rows per mapper call. An empty list triggers no update, and a null list fails at the
 * first size() call.
 */
package com.meltadex.admin.module.seller.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.meltadex.admin.module.seller.domain.ErpSalesDetailsCollation;
import com.meltadex.admin.module.seller.mapper.ErpSalesDetailsCollationMapper;
import com.meltadex.admin.module.seller.service.ErpSalesDetailsCollationService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 销售明细异常数据 服务实现类
 * </p>
 *
 */
@Service
public class ErpSalesDetailsCollationServiceImpl extends ServiceImpl<ErpSalesDetailsCollationMapper, ErpSalesDetailsCollation> implements ErpSalesDetailsCollationService {
    @Autowired
    private ErpSalesDetailsCollationMapper erpSalesDetailsCollationMapper;
    @Override
    public void batchUpdateCollation(List<ErpSalesDetailsCollation> updateCollationList) {
        // 分批更新，每批最多3000条
        if(updateCollationList.size()>0) {
            // Up to 3000 rows are sent in a single call, without slicing.
            if (updateCollationList.size() > 3000) {
                List<ErpSalesDetailsCollation> subList = null;
                for (int i = 0; i < updateCollationList.size(); i += 3000) {
                    // The end index stops at the list size, so 3001 rows give the chunks 0-3000
                    // and 3000-3001, that is 3000 rows and then 1. Each chunk is a view of the
                    // caller's list.
                    subList = updateCollationList.subList(i, i + 3000 > updateCollationList.size() ? updateCollationList.size() : i + 3000);
                    erpSalesDetailsCollationMapper.batchUpdateCollation(subList);
                }
            } else {
                erpSalesDetailsCollationMapper.batchUpdateCollation(updateCollationList);
            }
        }
    }

    public static void main(String[] args) {
        int[] array=new int[8];
        System.out.println(array.length);
    }
}
