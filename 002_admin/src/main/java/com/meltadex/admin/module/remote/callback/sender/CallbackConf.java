/*
 * Copies configured callback endpoints, the XPlan key and the ERP password into public static
 * fields so that code outside Spring's injection can read them through the class. Spring calls
 * each @Value setter on this bean while creating it, and each setter stores its value in the
 * matching static field. Until the bean exists the fields are null.
 */
package com.meltadex.admin.module.remote.callback.sender;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class CallbackConf {

    /**
     * One endpoint for each OA operation (open, cancel, red-rush); OA has no key or password among
     * these settings.
     */
    public static String oaOpenCallbackUrl;
    public static String oaCancelCallbackUrl;
    public static String oaRedrushCallbackUrl;

    /**
     * XPlan needs a secret key in addition to its three operation endpoints.
     */
    public static String xplanSecretKey;
    public static String xplanOpenCallbackUrl;
    public static String xplanCancelCallbackUrl;
    public static String xplanRedrushCallbackUrl;

    /**
     * ERP has the same three operation endpoints plus a password used for its callbacks.
     */
    public static String erpOpenCallbackUrl;
    public static String erpCancelCallbackUrl;
    public static String erpRedrushCallbackUrl;
    public static String erpCallbackPassword;

    @Value("${meltadex.oaOpenCallbackUrl}")
    public void setOaOpenCallbackUrl(String oaOpenCallbackUrl) {
        CallbackConf.oaOpenCallbackUrl = oaOpenCallbackUrl;
    }

    @Value("${meltadex.oaCancelCallbackUrl}")
    public void setOaCancelCallbackUrl(String oaCancelCallbackUrl) {
        CallbackConf.oaCancelCallbackUrl = oaCancelCallbackUrl;
    }

    @Value("${meltadex.oaRedrushCallbackUrl}")
    public void setOaRedrushCallbackUrl(String oaRedrushCallbackUrl) {
        CallbackConf.oaRedrushCallbackUrl = oaRedrushCallbackUrl;
    }

    @Value("${meltadex.xplanOpenCallbackUrl}")
    public void setXplanOpenCallbackUrl(String xplanOpenCallbackUrl) {
        CallbackConf.xplanOpenCallbackUrl = xplanOpenCallbackUrl;
    }

    @Value("${meltadex.xplanCancelCallbackUrl}")
    public void setXplanCancelCallbackUrl(String xplanCancelCallbackUrl) {
        CallbackConf.xplanCancelCallbackUrl = xplanCancelCallbackUrl;
    }

    @Value("${meltadex.xplanRedrushCallbackUrl}")
    public void setXplanRedrushCallbackUrl(String xplanRedrushCallbackUrl) {
        CallbackConf.xplanRedrushCallbackUrl = xplanRedrushCallbackUrl;
    }

    @Value("${meltadex.xplanSecretKey}")
    public void setXplanSecretKey(String xplanSecretKey) {
        CallbackConf.xplanSecretKey = xplanSecretKey;
    }

    @Value("${meltadex.erpOpenCallbackUrl}")
    public void setErpOpenCallbackUrl(String erpOpenCallbackUrl) {
        CallbackConf.erpOpenCallbackUrl = erpOpenCallbackUrl;
    }

    @Value("${meltadex.erpCancelCallbackUrl}")
    public void setErpCancelCallbackUrl(String erpCancelCallbackUrl) {
        CallbackConf.erpCancelCallbackUrl = erpCancelCallbackUrl;
    }

    @Value("${meltadex.erpRedrushCallbackUrl}")
    public void setErpRedrushCallbackUrl(String erpRedrushCallbackUrl) {
        CallbackConf.erpRedrushCallbackUrl = erpRedrushCallbackUrl;
    }

    @Value("${meltadex.erpCallbackPassword}")
    public void setErpCallbackPassword(String erpCallbackPassword) {
        CallbackConf.erpCallbackPassword = erpCallbackPassword;
    }

}
