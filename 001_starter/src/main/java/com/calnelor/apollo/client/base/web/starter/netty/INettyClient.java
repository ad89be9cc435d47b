/*
 * Contract of the platform client: connecting and disconnecting, holding one application listener,
 * sending messages, exposing its configuration and stopping.
 */
package com.calnelor.apollo.client.base.web.starter.netty;

import com.calnelor.apollo.client.base.web.starter.netty.listener.IReceiveListener;
import com.calnelor.apollo.client.base.web.starter.springboot.config.NettyClientProperties;
import com.calnelor.apollo.msg.SealedMessage;

/**
 * 消息平台 netty 客户端
 */
public interface INettyClient {

  /**
   * 初始化：连接、监听、心跳
   */
  void init(INettyClient client);

  void doConnect();

  boolean isConnect();

  void closeChannel();

  IReceiveListener getReceiveListener();

  void setReceiveListener(IReceiveListener listener);

  void clearReceiveListener();

  /**
   * 发送消息
   * @return 1 已交给通道，0 失败
   */
  int sendMsg(SealedMessage msg);

  /**
   * Returns the properties the client was built from, which the channel initializer also reads.
   */
  NettyClientProperties getNettyConfig();

  void stop();
}
