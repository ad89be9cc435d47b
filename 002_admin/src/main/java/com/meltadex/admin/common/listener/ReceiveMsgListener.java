/*
 * Receives messages from a messaging client and routes each one by the request name in its header.
 * Seller invoice pushes go to SellerInvoiceHandler and settlement results go to
 * SellerSettlementHandler. Before dispatch, each call tags the logging MDC with a fresh event id
 * and drops messages that lack a header, payload, destination or payload object. Both handlers are
 * looked up by bean name through CxtUtil when the listener is constructed, so the named beans must
 * be obtainable at that point.
 */
package com.meltadex.admin.common.listener;

import com.alibaba.fastjson.JSON;
import com.meltadex.admin.common.constan.GlobalConstant;
import com.meltadex.admin.common.constan.QueueNames;
import com.meltadex.admin.common.utils.CxtUtil;
import com.meltadex.admin.module.remote.callback.receiver.SellerInvoiceHandler;
import com.meltadex.admin.module.remote.callback.receiver.SellerSettlementHandler;
import com.calnelor.apollo.client.base.web.starter.netty.listener.IReceiveListener;
import com.calnelor.apollo.msg.SealedMessage;

import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

public class ReceiveMsgListener implements IReceiveListener {

    private final Logger logger = LoggerFactory.getLogger(ReceiveMsgListener.class);

    private SellerInvoiceHandler sellerInvoiceHandler
            = CxtUtil.getBean("sellerInvoiceHandler", SellerInvoiceHandler.class);

    private SellerSettlementHandler sellerSettlementHandler
            = CxtUtil.getBean("sellerSettlementHandler", SellerSettlementHandler.class);


    /**
     * The id is a random UUID with its dashes removed and its letters uppercased, 32 characters,
     * stored under GlobalConstant.MDC_NETTY_MSG so every log line for one message carries the same
     * id.
     */
    @Override
    public void onReceive(SealedMessage sealedMessage) throws Exception {
        //设置唯一Netty事件号
        MDC.put(GlobalConstant.MDC_NETTY_MSG,
                UUID.randomUUID().toString().replace("-","").toUpperCase());
        // A null message, header or payload is logged at info level and ignored without throwing.
        if(null == sealedMessage || null == sealedMessage.getHeader() || null == sealedMessage.getPayload()) {
            logger.info("receive netty data, but the parameter is empty.  {}", JSON.toJSONString(sealedMessage));
            return ;
        }
        SealedMessage.Header header = sealedMessage.getHeader();
        //请求接口名称
        String destination = header.getRequestName();
        logger.info("receive netty data destination:{} data:{}", destination, JSON.toJSONString(sealedMessage));

        //payload数据
        Object obj = sealedMessage.getPayload().getObj();

        // The receipt has already been logged, so an empty request name or a null payload object
        // just returns without dispatch.
        if(StringUtils.isEmpty(destination) || Objects.isNull(obj)) {
            return ;
        }

        // 根据请求名字，进行不同的分发处理
        switch (destination) {
            case QueueNames.SETTLEMENT_ACTION_RESULT: {

            }
            break;
            case QueueNames.SELLER_INVOICE_PUSH: {
                // 接收销方发票推送
                sellerInvoiceHandler.handle(sealedMessage);
            }
            break;
            // Both handlers receive the whole SealedMessage, not the extracted payload object.
            case QueueNames.SETTLEMENT_RESULT:
                // 票夹结算申请结果返回
                sellerSettlementHandler.handle(sealedMessage);
                break;
            // Unknown request names are logged at debug level and otherwise ignored.
            default:
                logger.debug("无法找到【{}】处理规则，无法进行处理！！！", destination);
                break;
        }

    }

}
