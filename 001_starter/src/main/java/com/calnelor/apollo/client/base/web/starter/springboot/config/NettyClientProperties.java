/*
 * Holds the Netty client settings bound by Spring Boot: server host and port, node id, heartbeat
 * rate, monitoring switch, SSL switch and file names, client user id, a group filter flag and the
 * listener class name. Fields start at the DEFAULT_ constants, so a key left out of the
 * configuration keeps its default. Host, port, nid, clientUserId and filterByGroupFlag have no
 * default and stay null until they are configured.
 */
package com.calnelor.apollo.client.base.web.starter.springboot.config;

import org.apache.commons.lang3.StringUtils;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Every field below binds from keys under this prefix, e.g. calnelor.apollo.netty.heart-rate.
 */
@ConfigurationProperties(prefix="calnelor.apollo.netty")
public class NettyClientProperties {

    public static final String SYS_USER_ID = "1";
    /**
     * The heartbeat uses this as a java.util.Timer period in milliseconds, so 3000 means one
     * heartbeat every three seconds.
     */
    public static final long DEFAULT_HEART_RATE = 3000L;
    /**
     * When true, the heartbeat fills CPU, disk and memory usage from the system monitor; when
     * false, it sends NaN for all three.
     */
    public static final boolean DEFAULT_MONITOR = true;
    public static final boolean DEFAULT_SSL = true;
    public static final String DEFAULT_SSL_KEY_CERT = "client.crt";
    public static final String DEFAULT_SSL_KEY = "pkcs8_rsa_client.key";
    public static final String DEFAULT_SSL_TRUST_CERT = "ca.crt";
    /**
     * Fully qualified class name, and getListenerClass returns it whenever the configured value is
     * null or empty.
     */
    public static final String DEFAULT_LISTENER_CLASS = "com.calnelor.apollo.client.lisenter.ReceiveMsgListener";
    /**
     * 节点id
     */
    private Integer nid;
    /**
     * 服务端host
     */
    private String host;
    /**
     * 服务器端口
     */
    private Integer port;
    /**
     * 心跳频率
     */
    private Long heartRate = DEFAULT_HEART_RATE;
    /**
     * 是否启用性能采集
     */
    private Boolean monitor = DEFAULT_MONITOR;

    /**
     * 是否启用SSL
     */
    private Boolean ssl = DEFAULT_SSL;
    /**
     * ssl证书
     */
    private String sslKeyCert = DEFAULT_SSL_KEY_CERT;
    /**
     * ssl 秘钥
     */
    private String sslKey = DEFAULT_SSL_KEY;
    /**
     * 信任的CA证书
     */
    private String sslTrustCert = DEFAULT_SSL_TRUST_CERT;
    /**
     * 用户id
     */
    private String clientUserId;
    /**
     * 过滤标签
     */
    private String filterByGroupFlag;
    /**
     * 消息监听器
     */
    private String listenerClass = DEFAULT_LISTENER_CLASS;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public Long getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(Long heartRate) {
        this.heartRate = heartRate;
    }

    public Boolean getMonitor() {
        return monitor;
    }

    public void setMonitor(Boolean monitor) {
        this.monitor = monitor;
    }

    public Boolean getSsl() {
        return ssl;
    }

    public void setSsl(Boolean ssl) {
        this.ssl = ssl;
    }

    public String getSslKeyCert() {
        return sslKeyCert;
    }

    public void setSslKeyCert(String sslKeyCert) {
        this.sslKeyCert = sslKeyCert;
    }

    public String getSslKey() {
        return sslKey;
    }

    public void setSslKey(String sslKey) {
        this.sslKey = sslKey;
    }

    public String getSslTrustCert() {
        return sslTrustCert;
    }

    public void setSslTrustCert(String sslTrustCert) {
        this.sslTrustCert = sslTrustCert;
    }

    public String getClientUserId() {
        return clientUserId;
    }

    public void setClientUserId(String clientUserId) {
        this.clientUserId = clientUserId;
    }

    public String getFilterByGroupFlag() {
        return filterByGroupFlag;
    }

    public void setFilterByGroupFlag(String filterByGroupFlag) {
        this.filterByGroupFlag = filterByGroupFlag;
    }

    /**
     * StringUtils.isEmpty treats null and "" alike, so configuring an empty listener class yields
     * DEFAULT_LISTENER_CLASS rather than an empty name.
     */
    public String getListenerClass() {
        return StringUtils.isEmpty(this.listenerClass) ? DEFAULT_LISTENER_CLASS : this.listenerClass;
    }

    public void setListenerClass(String listenerClass) {
        this.listenerClass = listenerClass;
    }

    /**
     * Null when no nid is configured, in which case the heartbeat reports node id "1".
     */
    public Integer getNid() {
        return nid;
    }

    public void setNid(Integer nid) {
        this.nid = nid;
    }
}
