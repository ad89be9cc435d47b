/*
 * Stand-in for the Janus framework's SealedMessageEvent: one received platform message.
 */
package com.calnelor.janus.framework.event;

import com.calnelor.apollo.msg.SealedMessage;

public class SealedMessageEvent {
    private final SealedMessage sealedMessage;

    public SealedMessageEvent(SealedMessage sealedMessage) {
        this.sealedMessage = sealedMessage;
    }

    public SealedMessage getSealedMessage() {
        return sealedMessage;
    }
}
