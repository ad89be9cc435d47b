/*
 * Registers the Netty client as a Spring bean when NettyClient is on the classpath. It builds the
 * client from the NettyClientProperties bound by Spring and passed to the constructor. The bean
 * method also keeps its own reference to the client, so close() can stop that same instance when
 * the context is destroyed.
 */
package com.calnelor.apollo.client.base.web.starter.springboot.autostarter;

import com.calnelor.apollo.client.base.web.starter.netty.INettyClient;
import com.calnelor.apollo.client.base.web.starter.netty.NettyClient;
import com.calnelor.apollo.client.base.web.starter.springboot.config.NettyClientProperties;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;

@Configuration
@ConditionalOnClass(NettyClient.class)
@EnableConfigurationProperties({NettyClientProperties.class})
@Order(1)
public class BaseClientAutoConfiguration {

    private static final Logger logger = LoggerFactory.getLogger(BaseClientAutoConfiguration.class);

    private NettyClientProperties nettyProperties;
    private NettyClient nettyClient;

    @Value("spring.main.banner-mode")
    private String mode;

    public BaseClientAutoConfiguration(NettyClientProperties properties){
        this.nettyProperties = properties;
    }
    @PreDestroy
    public void close() {
        // Stops the instance created by nettyClient(), which is the only place this field is
        // assigned.
        nettyClient.stop();
    }

    // Spring calls this once for the default singleton bean, and the result is also stored in
    // nettyClient for close().
    @Bean
    public INettyClient nettyClient(){
        nettyClient = new NettyClient(nettyProperties);
        return nettyClient;
    }
}
