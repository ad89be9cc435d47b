/*
 * Builds a SealedMessage from a NettyResponse and hands it to the injected INettyClient on the
 * "mdcAsync" executor. The header properties combine the response's extra map with the validity
 * fields. Unless noAppkey is "true", they also carry the app key and the direct-push flag. The
 * payload is the data serialized to JSON, or an empty string when there is none. The client's
 * result comes back in a Future; after any exception it is only logged and the Future holds 0.
 */
package com.meltadex.admin.common.utils;

import com.google.common.collect.Maps;
import com.meltadex.admin.common.constan.GlobalConstant;
import com.meltadex.admin.common.domain.NettyResponse;
import com.calnelor.apollo.client.base.web.starter.netty.INettyClient;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;

import java.util.Map;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.AsyncResult;
import org.springframework.stereotype.Component;

/**
 * 发送netty 消息类
 *
 */
@Component
public class NettyClientUtils {


    private final static Logger log = LoggerFactory.getLogger(NettyClientUtils.class);


    /**
     * Injected from calnelor.apollo.netty.clientUserId.
     */
    @Value("${calnelor.apollo.netty.clientUserId}")
    private String nettyUserId;

    private INettyClient iNettyClient;


    /**
     * 消息发送
     *
     * @param nettyResponse nettyResponse
     * @return Integer
     */
    @Async("mdcAsync")
    public Future<Integer> sendMsg(NettyResponse nettyResponse) {
        int result = 0;
        try {
            //消息头+扩展属性（可选项）
            Map<String, String> proMap = Maps.newHashMap();
            if (nettyResponse.getOthers() != null && nettyResponse.getOthers().size() > 0) {
                // A non-empty others map is used as it is, so the entries below are written into
                // the caller's own map.
                proMap = nettyResponse.getOthers();
            }
            // getIsValid() is concatenated, so a null value is sent as "null".
            proMap.put("isValid", nettyResponse.getIsValid() + "");
            proMap.put("validMsg", nettyResponse.getValidMsg());
            proMap.put("payLoadId", nettyResponse.getPayLoadId());
            //存在noAppkey且值为true时不指定 appkey和direct push属性
            if(!"true".equals(proMap.get("noAppkey"))){
                proMap.put("appKey", GlobalConstant.APOLLO_APP_KEY); //区分消息来源的应用
                proMap.put("directPush", "true"); //是否为第三方直接提供的推送消息数据
            }


            SealedMessage.Header header = new SealedMessage.Header(GlobalConstant.APOLLO_CUSTOMER_NO, nettyResponse.getQueueNames(),proMap);

            //消息体
            String obj = "";
            if (nettyResponse.getData() != null) {
                obj = JacksonUtil.getInstance().toJson(nettyResponse.getData());
            }
            SealedMessage.Payload payload = new SealedMessage.Payload(obj);

            SealedMessage sealedMessage = new SealedMessage(header, payload);

            log.info(" ready send netty data:{}", JacksonUtil.getInstance().toJson(sealedMessage));
            result = iNettyClient.sendMsg(sealedMessage);
            log.info(" send [{}] netty data , result:{}", nettyResponse.getQueueNames(), result);
            // Only reached after a send that did not throw; when an exception occurs, this MDC
            // entry is left in place.
            MDC.remove(GlobalConstant.MDC_NETTY_MSG);

        } catch (Exception e) {
            log.error("error={}", e);
        }
        // Spring's async proxy hands the caller its own Future, which completes with this value
        // once the method finishes.
        return new AsyncResult<>(result);
    }

    @Autowired
    public void setNettyClient(@Lazy INettyClient iNettyClient) {
        this.iNettyClient = iNettyClient;
    }

}
