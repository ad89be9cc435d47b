/*
 * Copies the Netty host, port and client user id from configuration into static fields, because
 * @Value cannot inject statics directly. Spring calls these setters when the cfgConst bean is
 * created. Until then the fields are null, which is why initMCFactory declares
 * @DependsOn("cfgConst").
 */
package com.meltadex.admin.common.constan;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * @Description 客户配置类
 */

@Component
public class CfgConst {


    public static Integer port;
    public static String host;
    public static String schmidtClientUserId;


    @Value("${calnelor.apollo.netty.port}")
    public void setPort(Integer port) {
        CfgConst.port = port;
    }
    @Value("${calnelor.apollo.netty.host}")
    public void setHost(String host) {
        CfgConst.host = host;
    }
    @Value("${calnelor.apollo.netty.SchmidtClientUserId}")
    public void setSchmidtClientUserId(String schmidtClientUserId) {
        CfgConst.schmidtClientUserId = schmidtClientUserId;
    }
}
