/*
 * Application callback given each message the client delivers.
 */
package com.calnelor.apollo.client.base.web.starter.netty.listener;

import com.calnelor.apollo.msg.SealedMessage;

/**
 * 应用的消息监听器，由 listener-class 配置
 */
public interface IReceiveListener {

  void onReceive(SealedMessage msg) throws Exception;
}
