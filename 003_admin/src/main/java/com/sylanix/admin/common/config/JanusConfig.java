/*
 * Holds three groups of string settings in one injectable bean: the netty connection details, the
 * HTTP client parameters with a nested action entry, and the settlement result types. Values
 * arrive through Spring Boot's relaxed binding, so for example
 * calnelor.apollo.netty.client-user-id fills clientUserId. Every leaf is a String, so numeric
 * values such as the port are converted by whoever reads them. Any key left out of configuration
 * stays null.
 */
package com.sylanix.admin.common.config;

import lombok.Data;
import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Binds properties under calnelor.apollo; nested objects are created eagerly so their setters
 * have a target.
 */
@Data
@Component
@EnableConfigurationProperties(JanusConfig.class)
@ConfigurationProperties(prefix = "calnelor.apollo")
public class JanusConfig {

    /**
     * Bound from calnelor.apollo.netty: appkey, client-user-id, port and host.
     */
    private NettyConfig netty = new NettyConfig();
    /**
     * Bound from calnelor.apollo.http: base-url, uia-sign, tenant-id, authentication, plus the
     * action group.
     */
    private HttpConfig http = new HttpConfig();
    /**
     * Bound from calnelor.apollo.settlement, whose only content is the result-type group.
     */
    private SettlementConfig settlement = new SettlementConfig();

    @Getter
    @Setter
    @Data
    public class NettyConfig{
        private String appkey;
        private String clientUserId;
        private String port;
        private String host;
    }

    @Getter
    @Setter
    @Data
    public class HttpConfig{
        private String baseUrl;
        private String uiaSign;
        private String tenantId;
        private String authentication;
        /**
         * Bound from calnelor.apollo.http.action, for example action.device-status.
         */
        private ActionConfig action = new ActionConfig();

        @Getter
        @Setter
        @Data
        public class ActionConfig{
            private String deviceStatus;
        }
    }

    @Getter
    @Setter
    @Data
    public class SettlementConfig{
        /**
         * Bound from calnelor.apollo.settlement.result-type.platform and .warehouse.
         */
        private ResultTypeConfig resultType = new ResultTypeConfig();

        @Getter
        @Setter
        @Data
        public class ResultTypeConfig{
            private String platform;
            private String warehouse;
        }
    }

}
