/*
 * Holds callback URLs and cipher settings in public static fields, so code without injection can
 * read them. The values are copied in through annotated setters when Spring creates this bean.
 * Until then the fields stay null.
 */
package com.sylanix.admin.module.remote.callback.sender;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class CallbackConf {

    public static String mfsUploadSettlementCallbackUrl;

    public static String mfsDepostSettlementCallbackUrl;

    public static String mfsInvoiceCallbackUrl;

    public static String appCode;

    public static String requestType;

    public static String key;

    public static String myjGetTokenkUrl;


    /**
     * An instance setter writes a static field, so the value is visible to every reader once the
     * bean is created.
     */
    @Value("${myj.mfsUploadSettlementCallbackUrl}")
    public void setMfsUploadSettlementCallbackUrl(String mfsUploadSettlementCallbackUrl) {
        CallbackConf.mfsUploadSettlementCallbackUrl = mfsUploadSettlementCallbackUrl;
    }

    @Value("${myj.mfsDepostSettlementCallbackUrl}")
    public void setMfsDepostSettlementCallbackUrl(String mfsDepostSettlementCallbackUrl) {
        CallbackConf.mfsDepostSettlementCallbackUrl = mfsDepostSettlementCallbackUrl;
    }

    @Value("${myj.mfsInvoiceCallbackUrl}")
    public void setMfsInvoiceCallbackUrl(String mfsInvoiceCallbackUrl) {
        CallbackConf.mfsInvoiceCallbackUrl = mfsInvoiceCallbackUrl;
    }

    @Value("${myj.cipher.appCode}")
    public static void setAppCode(String appCode) {
        CallbackConf.appCode = appCode;
    }

    @Value("${myj.cipher.requestType}")
    public static void setRequestType(String requestType) {
        CallbackConf.requestType = requestType;
    }

    @Value("${myj.cipher.key}")
    public static void setKey(String key) {
        CallbackConf.key = key;
    }

    @Value("${myj.myjGetTokenkUrl}")
    public static void setMyjGetTokenkUrl(String myjGetTokenkUrl) {
        CallbackConf.myjGetTokenkUrl = myjGetTokenkUrl;
    }
}
