/*
 * Stand-in for the message platform SDK's SealedMessageBuilder.
 */
package com.calnelor.apollo.client.utils;

import com.calnelor.apollo.client.netty.NettyTCPClient;
import com.calnelor.apollo.msg.SealedMessage;

import java.util.HashMap;
import java.util.Map;

public class SealedMessageBuilder {

    /**
     * A request_receipt from this client back to the sender of source, with zt "true"/"false"
     * and the text as payload.
     */
    public static SealedMessage buildReceiptMessage(SealedMessage source, boolean result, String message) {
        SealedMessage.Header src = source.getHeader();
        Map<String, String> others = new HashMap<>();
        others.put("sourceMsgId", src.getMsgId());
        others.put("zt", String.valueOf(result));
        others.put("payLoadId", src.getPayLoadId());
        others.put("sourceRequestName", src.getRequestName());
        others.put("sourceUserId", src.getUserId());
        others.put("others_destinations", "[\"" + src.getUserId() + "\"]");
        SealedMessage.Header header = new SealedMessage.Header(NettyTCPClient.getInstance().getUserId(),
                "request_receipt", others);
        return new SealedMessage(header, new SealedMessage.Payload(message));
    }
}
