/*
 * Writes ErpForSettlement rows in bulk through the mapper's batchInsertUse, splitting the list so
 * that no single mapper call receives more than 3000 rows. The list must not be null, because
 * size() is called on it first.
 */
package com.meltadex.admin.module.seller.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.meltadex.admin.module.seller.domain.ErpForSettlement;
import com.meltadex.admin.module.seller.mapper.ErpForSettlementMapper;
import com.meltadex.admin.module.seller.service.ErpForSettlementService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ErpForSettlementServiceImpl extends ServiceImpl<ErpForSettlementMapper, ErpForSettlement> implements ErpForSettlementService{
@Autowired
    private ErpForSettlementMapper erpForSettlementMapper;

    @Override
    public void batchInsertUse(List<ErpForSettlement> insertUseList) {

        // 分批插入，每批最多3000条
        if(insertUseList.size()>0) {
            // A list of 3000 rows or fewer goes to the mapper in one call. An empty list makes no
            // call at all.
            if (insertUseList.size() > 3000) {
                List<ErpForSettlement> subList = null;
                for (int i = 0; i < insertUseList.size(); i += 3000) {
                    // The end index is capped at the list size, so 7000 rows give calls for
                    // 0-3000, 3000-6000 and 6000-7000. subList is a view of the original list,
                    // which must not change during the loop.
                    subList = insertUseList.subList(i, i + 3000 > insertUseList.size() ? insertUseList.size() : i + 3000);
                    erpForSettlementMapper.batchInsertUse(subList);
                }
            } else {
                erpForSettlementMapper.batchInsertUse(insertUseList);
            }
        }
    }

}
