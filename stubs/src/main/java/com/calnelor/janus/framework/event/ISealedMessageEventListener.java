/*
 * Stand-in for the Janus framework's ISealedMessageEventListener: what a
 * @SealedMessageEventListener bean implements.
 */
package com.calnelor.janus.framework.event;

public interface ISealedMessageEventListener {
    AckTuple<Boolean, String> onEvent(SealedMessageEvent event);
}
