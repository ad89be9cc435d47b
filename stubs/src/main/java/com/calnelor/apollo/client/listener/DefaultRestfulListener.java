/*
 * Stand-in for the message platform SDK's DefaultRestfulListener: the base of an application's
 * MCFactory listener, which supplies onMessage.
 */
package com.calnelor.apollo.client.listener;

import com.calnelor.apollo.client.netty.IMessageListener;

public abstract class DefaultRestfulListener implements IMessageListener {
}
