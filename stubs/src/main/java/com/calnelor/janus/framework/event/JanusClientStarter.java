/*
 * Stand-in for the Janus framework's start-up: once the Spring context is refreshed it connects
 * the SDK client (MCFactory) as calnelor.apollo.netty.clientUserId to
 * calnelor.apollo.netty.host:port and hands each received message to the beans annotated
 * @SealedMessageEventListener whose requestName is "*" or equals the message's requestName.
 */
package com.calnelor.janus.framework.event;

import com.calnelor.apollo.client.netty.MCFactory;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.stereotype.Component;

@Component
public class JanusClientStarter implements ApplicationListener<ContextRefreshedEvent> {
    private static final Logger logger = LoggerFactory.getLogger(JanusClientStarter.class);

    @Value("${calnelor.apollo.netty.clientUserId}")
    private String clientUserId;
    @Value("${calnelor.apollo.netty.host}")
    private String host;
    @Value("${calnelor.apollo.netty.port}")
    private Integer port;

    @Override
    public void onApplicationEvent(ContextRefreshedEvent event) {
        ApplicationContext context = event.getApplicationContext();
        List<String> names = new ArrayList<>();
        List<ISealedMessageEventListener> listeners = new ArrayList<>();
        for (String name : context.getBeanNamesForAnnotation(SealedMessageEventListener.class)) {
            names.add(context.findAnnotationOnBean(name, SealedMessageEventListener.class).requestName());
            listeners.add(context.getBean(name, ISealedMessageEventListener.class));
        }
        MCFactory.getInstance(clientUserId, host, port).registerListener(msg -> {
            String requestName = msg.getHeader().getRequestName();
            for (int i = 0; i < listeners.size(); i++) {
                if ("*".equals(names.get(i)) || names.get(i).equals(requestName)) {
                    AckTuple<Boolean, String> ack = listeners.get(i).onEvent(new SealedMessageEvent(msg));
                    logger.info("{} {} -> {}", requestName, msg.getHeader().getMsgId(), ack);
                }
            }
            return true;
        });
    }
}
