/*
 * Posts a text alert to a chat-robot webhook. sendMsg does nothing for a blank URL. Otherwise it
 * builds a JSON body that mentions @all, posts it with Hutool, and logs both request and reply.
 * Any failure is logged and swallowed, so callers never see an exception.
 */
package com.sylanix.admin.common.config;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 微信机器人工具
 */
public class WeChatKit {

    private static Logger logger = LoggerFactory.getLogger(WeChatKit.class);

    public static void sendMsg(String content, String wxUrl) {
        if (StringUtils.isBlank(wxUrl)) { return; }
        try {
            List<String> mobileList = Lists.newArrayList();
            String reqStr = buildReqStr(content, mobileList);
            logger.info("=========WXrequest={}", reqStr);
            String result = HttpUtil.post(wxUrl, reqStr);
            logger.info("=========WXresult={}", result);
        } catch (Exception e) {
            // Logs with an empty message plus the stack trace, and the send is not retried.
            logger.error("", e);
        }
    }

    private static String buildReqStr(String content, List<String> mobileList) {
        Map<String, Object> contentMap = Maps.newHashMap();
        contentMap.put("content", content);
        contentMap.put("mentioned_list", new String[]{"@all"});
        Map<String, Object> reqMap = Maps.newHashMap();
        reqMap.put("msgtype", "text");
        reqMap.put("text", contentMap);
        // Serialises to a body such as {"msgtype":"text","text":{"content":"disk
        // full","mentioned_list":["@all"]}}, with key order set by the HashMap.
        return JSON.toJSONString(reqMap);
    }
}
