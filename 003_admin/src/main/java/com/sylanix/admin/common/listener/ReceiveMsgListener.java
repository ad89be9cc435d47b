/*
 * Receives every sealed message event (the listener registers for request name "*") and routes it
 * by the header's request name to one of three callback handlers. It acknowledges each event with
 * true. The handlers and the config are fetched by name through CxtUtil when the instance is
 * constructed. A random trace id goes into the MDC before any checks, so log lines for one event
 * can be correlated. Settlement results are split further by comparing the header's user id with
 * the warehouse and platform ids configured under the settlement result type.
 */
package com.sylanix.admin.common.listener;

import com.alibaba.fastjson.JSON;
import com.sylanix.admin.common.config.JanusConfig;
import com.sylanix.admin.common.utils.CxtUtil;
import com.sylanix.admin.module.remote.callback.receiver.AthenaSettlementHandler;
import com.sylanix.admin.module.remote.callback.receiver.SellerInvoiceHandler;
import com.sylanix.admin.module.remote.callback.receiver.SellerSettlementHandler;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.janus.framework.event.AckTuple;
import com.calnelor.janus.framework.event.ISealedMessageEventListener;
import com.calnelor.janus.framework.event.SealedMessageEvent;
import com.calnelor.janus.framework.event.SealedMessageEventListener;

import java.util.Objects;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@SealedMessageEventListener(requestName = "*")
@Component
@Lazy
public class ReceiveMsgListener implements ISealedMessageEventListener {

    private final Logger logger = LoggerFactory.getLogger(ReceiveMsgListener.class);

    /**
     * Looked up by bean name during field initialization, so the named beans are needed in the
     * context when this lazy component is first created.
     */
    private SellerInvoiceHandler sellerInvoiceHandler = CxtUtil.getBean("sellerInvoiceHandler", SellerInvoiceHandler.class);

    private SellerSettlementHandler sellerSettlementHandler = CxtUtil.getBean("sellerSettlementHandler", SellerSettlementHandler.class);

    private AthenaSettlementHandler athenaSettlementHandler = CxtUtil.getBean("athenaSettlementHandler", AthenaSettlementHandler.class);

    private JanusConfig janusConfig = CxtUtil.getBean("janusConfig", JanusConfig.class);

    @Override
    public AckTuple<Boolean, String> onEvent(SealedMessageEvent sealedMessageEvent) {

        SealedMessage sealedMessage = sealedMessageEvent.getSealedMessage();
        // A 32-character uppercase UUID with the dashes removed. It is set before validation so
        // that even rejected messages are logged with a trace id.
        MDC.put("MDC_NETTY_MSG", UUID.randomUUID().toString().replace("-", "").toUpperCase());
        // A message with no header or no payload is only logged, yet it is still acknowledged as
        // true, so the sender does not see it as a failure.
        if (sealedMessage == null || sealedMessage.getHeader() == null
                || sealedMessage.getPayload() == null ) {
            this.logger.info("receive netty data, but the parameter is empty.  {}", JSON.toJSONString(sealedMessage));
            return new AckTuple(true, "receive netty data");
        }
        SealedMessage.Header header = sealedMessage.getHeader();
        String requestName = header.getRequestName();
        String userId = header.getUserId();
        this.logger.info("receive netty data requestName:{} data:{}", requestName, JSON.toJSONString(sealedMessage));
        Object obj = sealedMessage.getPayload().getObj();
        // Dispatch happens only when there is a request name and a non-null payload object.
        // Otherwise control falls through to the same success acknowledgement.
        if (!StringUtils.isEmpty(requestName) && Objects.nonNull(obj)) {
            switch (requestName) {
                case "sellerInvoicePush":
                    sellerInvoiceHandler.handle(sealedMessage);
                    break;
                case "settlementActionResult":
                    sellerSettlementHandler.handleAction(sealedMessage);
                    break;
                case "settlementResult":
                    // Example: with a configured warehouse id W and platform id P, a
                    // settlementResult from user W goes to athenaSettlementHandler and one from P
                    // goes to sellerSettlementHandler.handle (not handleAction). Any other user id
                    // runs no handler but is still acknowledged.
                    if (janusConfig.getSettlement().getResultType().getWarehouse().equals(userId)) {
                        athenaSettlementHandler.handle(sealedMessage);
                    } else if (janusConfig.getSettlement().getResultType().getPlatform().equals(userId)) {
                        sellerSettlementHandler.handle(sealedMessage);
                    }
                    break;
                default:
                    // Unknown request names are only logged at debug level and are acknowledged
                    // like handled ones.
                    logger.debug("无法找到【{}】处理规则，无法进行处理！！！", requestName);
            }
        }

        // The acknowledgement is true whichever branch ran. Exceptions thrown by a handler are not
        // caught here.
        return new AckTuple(true, "属地已接收");
    }
}
