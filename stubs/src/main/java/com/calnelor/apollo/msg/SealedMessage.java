/*
 * Stand-in for the message platform SDK's SealedMessage: the unit that travels between a client
 * and the platform. Serializable, because the stand-in wire format is Netty's object codec.
 */
package com.calnelor.apollo.msg;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SealedMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Header header;
    private final Payload payload;

    public SealedMessage(Header header, Payload payload) {
        this.header = header;
        this.payload = payload;
    }

    public Header getHeader() {
        return header;
    }

    public Payload getPayload() {
        return payload;
    }

    /**
     * Sender, service name and extras of a message. msgId and createTime are made here; the
     * payLoadId is taken from the extras, where senders put it.
     */
    public static class Header implements Serializable {
        private static final long serialVersionUID = 1L;

        private final String msgId = UUID.randomUUID().toString().replace("-", "");
        private final String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        private final String userId;
        private final String requestName;
        private final HashMap<String, String> others;

        public Header(String userId, String requestName, Map<String, String> others) {
            this.userId = userId;
            this.requestName = requestName;
            this.others = others == null ? new HashMap<>() : new HashMap<>(others);
        }

        public String getMsgId() {
            return msgId;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getUserId() {
            return userId;
        }

        public String getRequestName() {
            return requestName;
        }

        public String getPayLoadId() {
            return others.get("payLoadId");
        }

        public Map<String, String> getOthers() {
            return others;
        }
    }

    /**
     * The body of a message: a String (often JSON text) or a serializable object such as a Map.
     */
    public static class Payload implements Serializable {
        private static final long serialVersionUID = 1L;

        private final Object obj;

        public Payload(Object obj) {
            this.obj = obj;
        }

        public Object getObj() {
            return obj;
        }
    }
}
