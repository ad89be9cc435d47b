/*
 * Spring configuration that binds NettyClientProperties and exposes a lazily created INettyClient
 * bean. The constructor keeps the bound properties, and nettyClient() calls init(), which builds a
 * NettyClient from them and stores it in a field. close() stops that same stored instance when the
 * context shuts down. Because the bean is @Lazy, the client is built only the first time something
 * asks for INettyClient.
 */
package com.meltadex.admin;

import com.calnelor.apollo.client.base.web.starter.netty.INettyClient;
import com.calnelor.apollo.client.base.web.starter.netty.NettyClient;
import com.calnelor.apollo.client.base.web.starter.springboot.config.NettyClientProperties;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;
import org.springframework.core.annotation.Order;

/**
 * @Description netty-client配置类
 */
@Configuration
@EnableConfigurationProperties({NettyClientProperties.class})
@Order
public class BaseClientAutoConfiguration {
    private static final Logger logger = LoggerFactory.getLogger(BaseClientAutoConfiguration.class);

    private NettyClientProperties nettyProperties;
    private NettyClient nettyClient;
    @Value("spring.main.banner-mode")
    private String mode;

    public BaseClientAutoConfiguration(NettyClientProperties properties) {
        this.nettyProperties = properties;
    }

    @PreDestroy
    public void close() {
        // Stops the instance stored by init(); the field is set only once nettyClient() has been
        // invoked.
        nettyClient.stop();
    }

    public void init() {
        nettyClient = new NettyClient(nettyProperties);
        logger.info("init netty client...");
    }

    @Bean
    @Lazy
    public INettyClient nettyClient() {
        init();
        return nettyClient;
    }

}
