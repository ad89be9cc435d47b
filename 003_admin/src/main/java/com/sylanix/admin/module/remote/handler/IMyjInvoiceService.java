package com.sylanix.admin.module.remote.handler;

import com.sylanix.admin.module.remote.domain.MyjResult;
import com.sylanix.admin.module.remote.domain.SettlementTo;

/**
 * 卖家发票服务接口
 *
 */
public interface IMyjInvoiceService {

    /**
     * 校验结算单
     *
     * @param settlement 实体对象
     * @return 校验结果对象
     */
    MyjResult validSettlement(SettlementTo settlement);

    /**
     * 结算单处理（新增结算单）
     *
     * @param settlement 实体对象
     * @return 校验结果对象
     */
    MyjResult dealSettlement(SettlementTo settlement);


    /**
     * 暂停或删除发票申请单
     *
     * @param settlement 请求参数
     * @return 操作结果
     */
    MyjResult depose(SettlementTo settlement);

    /**
     * 重传结算数据
     *
     * @param settlement 请求参数
     * @return 操作结果
     */
    MyjResult reUploadSettlement(SettlementTo settlement);

}
