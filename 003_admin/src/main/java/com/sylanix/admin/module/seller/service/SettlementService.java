/*
 * Declares the settlement service: sending settlements to the remote invoicing channel, in a batch
 * or one at a time, and sending a status operation for one settlement.
 */
package com.sylanix.admin.module.seller.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.sylanix.admin.module.seller.domain.Settlement;

/**
 * <p>
 *  服务类
 * </p>
 *
 */
public interface SettlementService extends IService<Settlement> {

    void upload(Long[] ids);

    public void uploadSettlement(Long settlementId);
    
    public void deposeSettlement(Long settlementId,String operateType);

}
