/*
 * Holds one TCP connection to the configured host and port and sends SealedMessage objects over
 * it, reconnecting and retrying while the link is down. The constructors build the bootstrap,
 * connect at once, load the receive listener named in the configuration by reflection, and then
 * run the parent's init. SecureClientHandler, given this client, reads the listener and
 * configuration back through getReceiveListener and getNettyConfig. The volatile bootstrap, future
 * and channel are shared by sending threads, the synchronized connect path and stop.
 */
package com.calnelor.apollo.client.base.web.starter.netty;

import com.calnelor.apollo.client.base.web.starter.common.exception.ApolloException;
import com.calnelor.apollo.client.base.web.starter.common.util.FileBytesHelper;
import com.calnelor.apollo.client.base.web.starter.netty.heart.NettyHeartClient;
import com.calnelor.apollo.client.base.web.starter.netty.listener.IReceiveListener;
import com.calnelor.apollo.client.base.web.starter.springboot.config.NettyClientProperties;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.net.InetSocketAddress;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * netty 客户端
 */
public class NettyClient extends NettyHeartClient implements INettyClient {
  private final Logger logger = LoggerFactory.getLogger(getClass());

  /**
   * 配置文件
   */
  private NettyClientProperties nettyConfig = null;
  /**
   * 监听 回调
   */
  private IReceiveListener listener = null;
  private ChannelFutureListener channelFutureListener = channelFuture -> {
    if (channelFuture.isSuccess()) {
      logger.info("Netty Server连接服务器成功");
    } else {
      logger.warn("Netty Server断开连接");
    }
  };
  /**
   * 客户端
   */
  private volatile Bootstrap bootstrap = null;
  private volatile ChannelFuture future = null;
  private volatile Channel channel = null;
  /**
   * Only userId is checked here; host and port go straight into a new configuration, and a bad
   * value shows up only when doConnect logs a failed connect.
   */
  public NettyClient(String userId, String host, Integer port){
      if(StringUtils.isBlank(userId)){
        throw new ApolloException("userId is null");
      }
      NettyClientProperties conf = new NettyClientProperties();
      conf.setClientUserId(userId);
      conf.setHost(host);
      conf.setPort(port);
      this.nettyConfig = conf;
      init(this);
  }

  public NettyClient(NettyClientProperties conf) {
    this.nettyConfig = conf;
    init(this);
  }

  @Override
  public void init(INettyClient client) {
    // The bootstrap must exist before doConnect uses it; a failed connect is only logged, so
    // construction goes on without a channel.
    initBootstrap();
    doConnect();

    //设置监听类
    fillListener();

    // Runs after the listener is in place; a message arriving before that finds no listener, and
    // SecureClientHandler only logs a warning for it.
    super.init(client);
  }


  /**
   * 加载接口类
   */
  private void fillListener(){
    String strClass = this.nettyConfig.getListenerClass();
    try {
      // An unknown class name is only logged; the client keeps running with no listener.
      Class cl = Class.forName(strClass);
      try {
        // newInstance needs an accessible no-argument constructor; if it cannot be used the error
        // is logged and the listener stays unset.
        Object obj = cl.newInstance();
        if(obj instanceof IReceiveListener ){
          setReceiveListener((IReceiveListener)obj);
        }else {
          logger.error("Netty Client NEW ReceiveListener error 没有继承 {}","com.calnelor.apollo.client.base.web.starter.netty.listener.IReceiveListener" );
          // A configured class that does not implement IReceiveListener stops this client and fails
          // its construction.
          stop();
          throw new ApolloException("listenerClass 没有继承 " + IReceiveListener.class.getName());
        }
      } catch (InstantiationException | IllegalAccessException e) {
        logger.error("Netty Client ReceiveListener SET for error", e);
      }
    } catch (ClassNotFoundException e) {
      logger.error("Netty Client ReceiveListener [class] LOAD for error",e);
    }
  }


  @Override
  protected void initBootstrap() {
    // A new event loop group is made on each call; stop() shuts it down.
    EventLoopGroup group = new NioEventLoopGroup();
    Bootstrap clientBootstrap = new Bootstrap();
    clientBootstrap.group(group)
        .channel(NioSocketChannel.class)
        .handler(new SecureClientInitializer(this))
        .option(ChannelOption.SO_KEEPALIVE, true)
        .option(ChannelOption.TCP_NODELAY, true);
    this.bootstrap = clientBootstrap;
  }

  @Override
  public synchronized void doConnect() {
    // Does nothing while the current channel is active; otherwise any old channel is closed before
    // a new blocking connect. Synchronized, so senders reconnecting at once open one channel.
    if (!isConnect()){
      //关闭已有的连接
      closeChannel();

      logger.info("doConnect");
      try {
        // sync blocks the caller until the connect ends and throws on failure, which leaves
        // channel on the old closed channel or null, so isConnect stays false and the next send
        // retries.
        future = bootstrap.connect(new InetSocketAddress(this.nettyConfig.getHost(), this.nettyConfig.getPort())).sync();
        // Added after the connect has finished, so the listener runs at once and logs the success.
        future.addListener(channelFutureListener);
        channel = future.channel();
      } catch (Exception e) {
        logger.error("获取Netty连接exception：",e);
      }
    }
  }

  @Override
  public boolean isConnect() {
    return null != channel && channel.isActive();
  }

  @Override
  public void closeChannel() {
    // The listener is removed first so that closing does not log a disconnect for a channel being
    // replaced on purpose. A channel already closed (a second stop) is left alone, as its event
    // loop group may be shut down.
    if (null != future){
      future.removeListener(channelFutureListener);
    }

    if (null != channel && channel.isOpen()){
      long closeStartTime = System.currentTimeMillis();
      try {
        if (channel.close().sync().isDone()) {
          logger.info("close channel cost {} ms", (System.currentTimeMillis() - closeStartTime));
        }
      } catch (InterruptedException e) {
        logger.error("Netty Client close channel error", e);
      }
    }
  }

  @Override
  public IReceiveListener getReceiveListener() {
    return listener;
  }

  @Override
  public void setReceiveListener(IReceiveListener listener) {
    logger.info("设置 Netty监听");
    if(this.listener != null){
      logger.warn("Netty 消息监听器已存在，正在替换");
    }
    if(listener == null ){
      logger.info("（清除）Netty 消息监听器");
    }
    // The old listener is dropped without being told; passing null is how clearReceiveListener and
    // stop detach it.
    this.listener = listener;
  }

  @Override
  public void clearReceiveListener() {
    setReceiveListener(null);
  }

  @Override
  public int sendMsg(SealedMessage msg) {
    // Returns 1 once the message is handed to writeAndFlush and 0 otherwise; whether the write
    // itself succeeds is not awaited.
    int result = 0;
    int times = 0;
    // With no payload object the message goes out unchanged; a String is sent as is, anything else
    // as JSON with its class name stored in the header under clazzName.
    if (null != msg.getPayload() && null != msg.getPayload().getObj()){
      String payloadStr = "";
      if (msg.getPayload().getObj()  instanceof String ){
        payloadStr = msg.getPayload().getObj().toString();
      }else {
        payloadStr = JacksonUtil.getInstance().toJson(msg.getPayload().getObj());
        //消息对象名
        msg.getHeader().getOthers().put("clazzName", msg.getPayload().getObj().getClass().getName());
      }
      // The limit is counted in characters, 1024 * 100 = 102400; a longer payload goes through
      // FileBytesHelper.jzlib, is hex-encoded and sent as a new message with the same header and
      // the hex string as payload.
      if (payloadStr.length() > 1024*100){
        try {
          byte[] bytes = FileBytesHelper.jzlib(payloadStr.getBytes());
          String hexString = FileBytesHelper.bytesToHexString(bytes);
          msg.getHeader().getOthers().put("bigDataCompress", "true");
          if ( StringUtils.isNotBlank(hexString)){
            msg = new SealedMessage(msg.getHeader(), new SealedMessage.Payload(hexString));
          }
        }catch (Exception e){
          // On a compression failure the uncompressed message is sent instead.
          logger.info("消息格式压缩异常", e);
        }
      }
    }



    try {
      // Every send pauses 20 ms first, even on a live channel; an interrupt here is logged and
      // ignored.
      Thread.sleep(20);
    } catch (InterruptedException e) {
      logger.warn("Netty消息发送休眠20ms，出现异常！");
    }

    //发送消息，并且重试
    while(true){
      times = times + 1;
      // A stopped client (its event loop group shut down) neither sends nor retries, so a
      // heartbeat still under way when stop() is called ends at once.
      if (bootstrap.config().group().isShuttingDown()){
        break;
      }
      if (isConnect()){
        channel.writeAndFlush(msg);
        result = 1;
        break;
      }else {
        try {
          // An interrupt only cuts this wait short; it is logged, the loop goes on and the
          // thread's interrupt flag stays cleared.
          Thread.sleep(3 * 1000);
        } catch (InterruptedException e) {
          logger.error("Netty Client发送消息失败等待 error", e);
        }
      }
      if (!isConnect()){
        doConnect();
      }

      if (times > 5 ){
        if (isConnect()){
          channel.writeAndFlush(msg);
          result = 1;
        }else {
          logger.error("Netty Channel is Dead 消息发送失败,消息ID：{}", msg.getHeader().getMsgId());
        }
        break;
      }
    }

    String msgId = msg.getHeader().getMsgId();
    String requestName = msg.getHeader().getRequestName();
    if (1 == result){
      logger.info("msg send ok：{}, {} 属性：{}", msgId, requestName, msg.getHeader().getOthers());
    }else {
      logger.warn("msg send error：{}, {} 属性：{}", msgId, requestName, msg.getHeader().getOthers());
    }

    return result;
  }

  @Override
  public NettyClientProperties getNettyConfig() {
    return this.nettyConfig;
  }

  @Override
  public void stop() {
    // The parent stop runs first, then the channel is closed, the event loop group shut down and
    // the listener cleared.
    super.stop();
    logger.info("<<Netty Client Stop>>");

    closeChannel();
    // Not awaited; the group reports isShuttingDown at once, which is what ends the retry loop in
    // sendMsg.
    bootstrap.config().group().shutdownGracefully();

    logger.info("<<Netty Client clear Listeners>>");
    clearReceiveListener();
  }
}
