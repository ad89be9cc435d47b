/*
 * Stand-in for the message platform SDK's MCFactory: the process-wide entry to one platform
 * connection (NettyTCPClient).
 */
package com.calnelor.apollo.client.netty;

import com.calnelor.apollo.msg.SealedMessage;

public class MCFactory {
    private static volatile MCFactory instance;

    private final NettyTCPClient client;

    private MCFactory(NettyTCPClient client) {
        this.client = client;
    }

    /**
     * Connects as userId on the first call; later calls give the same instance.
     */
    public static synchronized MCFactory getInstance(String userId, String host, Integer port) {
        if (instance == null) {
            instance = new MCFactory(new NettyTCPClient(userId, host, port));
        }
        return instance;
    }

    public static MCFactory getInstance() {
        if (instance == null) {
            throw new IllegalStateException("MCFactory is not connected");
        }
        return instance;
    }

    public void registerListener(IMessageListener listener) {
        client.addListener(listener);
    }

    public boolean sendMessage(SealedMessage msg) {
        return msg != null && client.send(msg);
    }
}
