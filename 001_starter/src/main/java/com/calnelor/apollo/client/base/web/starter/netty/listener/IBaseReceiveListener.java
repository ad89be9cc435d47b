/*
 * Handling the client applies to every incoming message. It can also log the server's upgrade
 * notices.
 */
package com.calnelor.apollo.client.base.web.starter.netty.listener;

import com.calnelor.apollo.msg.SealedMessage;

import org.slf4j.LoggerFactory;

/**
 * 客户端内部的消息处理
 */
public interface IBaseReceiveListener {

  void onReceive(SealedMessage msg) throws Exception;

  /**
   * 服务端内部升级通知：客户端只记录
   */
  default void updateClient(SealedMessage msg) throws Exception {
    // The logger is named after the implementing class; a null payload is logged as null rather
    // than failing.
    LoggerFactory.getLogger(getClass()).info("服务端升级通知 msgId：{}，内容：{}",
        msg.getHeader().getMsgId(), msg.getPayload() == null ? null : msg.getPayload().getObj());
  }
}
