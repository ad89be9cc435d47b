/*
 * Stand-in for the message platform SDK's IMessageListener: gets every message that reaches the
 * MCFactory connection.
 */
package com.calnelor.apollo.client.netty;

import com.calnelor.apollo.msg.SealedMessage;

public interface IMessageListener {
    boolean onMessage(SealedMessage msg);
}
