/*
 * Builds single sign-on redirect URLs. getSecretPwd RSA-encrypts a timestamp joined to the secret
 * key with a public key from GlobalConstant and Base64-encodes the result. getSsoUrl formats the
 * SSO base URL, redirect path, access token and URL-encoded ciphertext into one query string. Both
 * methods use the same company-id test to pick an alternate token and public key, so the token and
 * key chosen for a company match. The redirect path constants are the values passed as the url
 * argument.
 */
package com.meltadex.admin.common.utils;

import com.meltadex.admin.common.constan.GlobalConstant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.PublicKey;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Base64Utils;

public class XssoUtils {
    public static final String URL_SELLER_SETTLEMENT = "seller/settlement";
    public static final String URL_SELLER_OUTINVOICE = "seller/outinvoice";
    public static final String URL_PURCHASER_INVOICEAUTH = "purchaser/invoiceAuth";
    /**
     * Format arguments, in order: base URL, redirect path, token, encrypted pwd. The pwd is
     * URL-encoded (UTF-8) by getSsoUrl.
     */
    public static String URL_SSO_FORMAT = "%s?redirect=%s&token=%s&pwd=%s";

    /**
     * 根据跳转url 和 secret 获取跳转的全路径
     * @param url
     * @param secretKey
     * @return
     */
    public static String getSsoUrl(String url,String secretKey,Integer companyId) throws UnsupportedEncodingException {
        String secretPwd = getSecretPwd(secretKey,companyId);
        String token = GlobalConstant.X_SSO_TOKEN;
        // The company id is compared by its string form. A null companyId throws
        // NullPointerException, here and in getSecretPwd.
        if(GlobalConstant.ASSIGN_COMPANY_IDS.contains(companyId.toString())){
            token = GlobalConstant.X_SSO_SIMI_TOKEN;
        }

        // If getSecretPwd returned null, String.valueOf makes the pwd parameter the literal text
        // "null".
        url = String.format(URL_SSO_FORMAT,GlobalConstant.X_SSO_URL,url,token,URLEncoder.encode(String.valueOf(secretPwd), "UTF-8"));
        return url;
    }

    /**
     * 根据传入的SSO 数据进行加密
     * @param secretKey
     * @return
     */
    public static String getSecretPwd(String secretKey,Integer companyId){
        if(StringUtils.isBlank(secretKey)){
            return null;
        }
        // Division runs before multiplication, giving whole seconds expressed in milliseconds. For
        // example, 12345678 becomes 12345000.
        long timestamp = System.currentTimeMillis() / 1000*1000;
        try {
            String publicKey = GlobalConstant.X_SSO_PUBLIC_KEY;
            if(GlobalConstant.ASSIGN_COMPANY_IDS.contains(companyId.toString())){
                publicKey = GlobalConstant.X_SSO_SIMI_PUBLIC_KEY;
            }
            // 使用RSA公钥加密内容
            byte[] bytes = RSAUtils.encrypt((timestamp + "_" + secretKey).getBytes(), RSAUtils.toPublicKey(publicKey).get());
            return new String(Base64Utils.encode(bytes));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
