/*
 * Posts a plain-text message to a chat-robot webhook. It builds the JSON body {msgtype: text,
 * text: {content}, at: {isAtAll}} from nested maps, sends it with Hutool's HttpUtil.post, and logs
 * the request and the reply. Any Exception is logged and swallowed, so a failed send never reaches
 * the caller.
 */
package com.sylanix.admin.common.config;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 钉钉机器人工具
 */
public class DingKit {

    private static Logger logger = LoggerFactory.getLogger(DingKit.class);

    /**
     * 发送文本消息
     * @param content 消息内容
     * @param atAll 是否@所有人
     * @param dingUrl 机器人webhook地址
     */
    public static void sendMsg(String content, boolean atAll, String dingUrl) {
        try {
            Map<String, Object> text = Maps.newHashMap();
            text.put("content", content);
            Map<String, Object> at = Maps.newHashMap();
            at.put("isAtAll", atAll);
            Map<String, Object> reqMap = Maps.newHashMap();
            reqMap.put("msgtype", "text");
            reqMap.put("text", text);
            reqMap.put("at", at);
            String reqStr = JSON.toJSONString(reqMap);
            logger.info("=========DINGrequest={}", reqStr);
            // The reply body is only logged and is never checked, so an error sent back by the
            // webhook goes unnoticed by the caller.
            String result = HttpUtil.post(dingUrl, reqStr);
            logger.info("=========DINGresult={}", result);
        } catch (Exception e) {
            logger.error("", e);
        }
    }
}
