/*
 * Handles each SealedMessage read from the client's channel, dispatching on the header's request
 * name. clientCoreUpdate messages are acknowledged with a request_receipt and passed to
 * updateClient; incoming request_receipt messages are only logged; any other message is
 * acknowledged, then dropped if its group flag does not match this client's, and otherwise passed
 * to the listener the NettyClient holds.
 */
package com.calnelor.apollo.client.base.web.starter.netty;

import com.calnelor.apollo.client.base.web.starter.netty.listener.IBaseReceiveListener;
import com.calnelor.apollo.client.base.web.starter.netty.listener.IReceiveListener;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.util.ReferenceCountUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecureClientHandler extends SimpleChannelInboundHandler<SealedMessage> implements IBaseReceiveListener{
  private final Logger logger = LoggerFactory.getLogger(getClass());
  private final NettyClient client;

  public SecureClientHandler(NettyClient client) {
    this.client = client;
  }

  @Override
  protected void channelRead0(ChannelHandlerContext ctx, SealedMessage msg) throws Exception {
    if (msg == null){
      logger.error("Netty 客户端收到消息为空！");
      ReferenceCountUtil.release(msg);
      return;
    }
    logger.debug("Netty Client 接收消息：{}", JacksonUtil.getInstance().toJson(msg));
    SealedMessage.Header header = msg.getHeader();
    logger.debug("Netty 消息回执 {} >>userId：{} requestName：{} msgId： {}",
        "success",  header.getUserId(), header.getRequestName(), header.getMsgId());

    String requestName = header.getRequestName();
    // A message with no requestName makes this switch throw NullPointerException, which leaves the
    // method before the release below.
    switch (requestName) {
      case "clientCoreUpdate":
                //服务端 内部升级
        requestReceipt(ctx, msg, "1");
        updateClient(msg);
        break;

      case "request_receipt":
        logger.info("回执：{}>>> {} 状态：{}，发送方：{} 请求队列：{}",header.getUserId(),
            header.getOthers().get("sourceMsgId"),
            header.getOthers().get("zt"),header.getOthers().get("sourceUserId"),
            header.getOthers().get("sourceRequestName"));
        break;
      default:{
        logger.info("Netty 消息处理 >>> 发送方：{}，服务：{}，msgId：{}",header.getUserId(),
            header.getRequestName(),
            header.getMsgId());
        // 应用 消息回执
        requestReceipt(ctx, msg, "1");
        // The receipt above is sent before filtering, so a message later dropped for its group
        // flag is still acknowledged.
        onReceive(msg);
      }
    }

    ReferenceCountUtil.release(msg);
  }


  @Override
  public void onReceive(SealedMessage msg) throws Exception {
    // Filtering applies only when this client has a non-blank group flag and the message carries
    // groupFlag: client flag A with message flag B is dropped, while a message without groupFlag,
    // or a client without a flag, always passes.
    String groupFlag = this.client.getNettyConfig().getFilterByGroupFlag();

    //消息服务注册的 对象 标签
    String sGroupFlag = null;
    // Only the client's flag is trimmed; the message's value is compared as sent, so "A" here does
    // not match "A " in the header.
    groupFlag = StringUtils.trimToEmpty(groupFlag);
    boolean isFilter = false;
    SealedMessage.Header header = msg.getHeader();
    if (StringUtils.isNotBlank(groupFlag)){
      Map<String, String> others = msg.getHeader().getOthers();
      if (others.containsKey("groupFlag")){
        sGroupFlag = others.get("groupFlag");

        // 消息标签与当前客户端不匹配
        if (!StringUtils.equals(groupFlag, sGroupFlag)){
          isFilter = true;
        }
      }
    }


    //需要过滤掉本条消息
    if (isFilter){
      logger.debug("Netty Client过滤消息 userId：{} requestName：{} groupFlag：{}",
          header.getUserId(), header.getRequestName(), sGroupFlag);
      return;
    }
    IReceiveListener listener = this.client.getReceiveListener();
    if (listener != null){
      // An exception from the listener leaves channelRead0 before the message is released.
      listener.onReceive(msg);
    }else {
      logger.warn("Netty Client消息下发失败，（监听器未设置）msgId：{}, msgCreateTime：{}",
          header.getMsgId(), header.getCreateTime());
    }
  }

  /**
   * Builds a request_receipt message addressed back to the sender, with zt as the status and an
   * empty payload; the write is not awaited, and a failure in building it is only logged.
   */
  private void requestReceipt(ChannelHandlerContext ctx, SealedMessage msg, String zt){
    try {
      SealedMessage.Header sourceHeader = msg.getHeader();
      Map<String, String> others = new HashMap<>(2);
      others.put("sourceMsgId", sourceHeader.getMsgId());
      others.put("zt",  zt);
      // The destination list is a JSON array literal of the sender id, e.g. user u1 gives ["u1"];
      // the id is not escaped.
      String strUsers = "[\"" + sourceHeader.getUserId() + "\"]";
      others.put("payLoadId",sourceHeader.getPayLoadId());
      others.put("sourceRequestName",sourceHeader.getRequestName());
      others.put("sourceUserId",sourceHeader.getUserId());
      others.put("others_destinations", strUsers);
      // 消息回执
      SealedMessage.Header header = new SealedMessage.Header(client.getNettyConfig().getClientUserId(), "request_receipt", others );
      SealedMessage.Payload payload = new SealedMessage.Payload("");
      SealedMessage  receiptMsg = new SealedMessage(header, payload);
      // Written back on the channel the message came in on, without waiting, as this runs on the
      // channel's event loop thread.
      ctx.writeAndFlush(receiptMsg);
    }catch (Exception e){
      logger.error("Netty Client 消息回执 error", e);
    }
  }

}
