/*
 * Logs each received SealedMessage as JSON at info level and returns true for every message, doing
 * no other processing; the remaining behaviour is inherited from DefaultRestfulListener.
 */
package com.meltadex.admin.common.listener;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.apollo.client.listener.DefaultRestfulListener;
import com.calnelor.apollo.client.netty.IMessageListener;
import com.calnelor.apollo.msg.SealedMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SchmidtMessageListener extends DefaultRestfulListener implements IMessageListener {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    @Override
    public boolean onMessage(SealedMessage msg) {
        logger.info("Schmidt:={}", JSONObject.toJSONString(msg));
        return true;
    }

}
