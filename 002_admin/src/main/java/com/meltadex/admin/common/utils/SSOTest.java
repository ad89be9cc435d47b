/*
 * Builds and prints single sign-on query values for a phone-number-style key. The plaintext is a
 * Unix timestamp joined to the key by an underscore. main encrypts that plaintext with the
 * embedded RSA public key, prints the Base64 result, and prints a sample URL whose pwd parameter
 * is the fixed string b. getUrl does the same through RSAUtils, using a millisecond-scaled
 * timestamp, and returns the Base64 ciphertext. toPublicKey and encrypt are the local key-parsing
 * and RSA steps that main uses.
 */
package com.meltadex.admin.common.utils;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Optional;

import javax.crypto.Cipher;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Base64Utils;

public class SSOTest {

    private static final String KEY_ALGORITHM = "RSA";
    /**
     * Base64 of an X.509 SubjectPublicKeyInfo RSA public key, parsed by toPublicKey and by
     * RSAUtils.toPublicKey in getUrl.
     */
    public static String publickey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCKYb1nrmzjajbe2UiTyaEuNnWjSIqYDg6QA6tHoGbRRwZEhx1E2Cl8fxaI47RI6XYzne79ZjHO760+jrr1RPyAi5bQTlk6ub56xyYl/w1MDj+YC46GC3t7XUjB498lQ/4dRXdQfWfnfMNgjNrYa2YuXTTbflpSqNNGyVp111i/iQIDAQAB";

    public static void main(String[] args) {
        // 当前时间(精确到秒)
        long timestamp = System.currentTimeMillis() / 1000;
        System.out.println("time:" + timestamp);
        String key = "13800000000";
        try {
            System.out.println("加密数据:" + timestamp + "_" + key);
            // 使用RSA公钥加密内容
            byte[] bytes = encrypt((timestamp + "_" + key).getBytes(), toPublicKey(publickey).get());
            String b = "SBb1gz8w8eHhPsWiY6skqTt5/t+2NTiKXm1wF0Fr8UoKogKCEUihYU1T427cm5V6fqerIO2cekdk0BNZJB3wtgE2T4CVvNuCsCP3eP2BOyfgrGxqw+oqRexte7Z2KGpUuboYKmXM7jEytMTWoOzwf9SLdfDdo7jb+OrlgUZgCI4=";
            // Prints the fresh ciphertext next to the fixed string b so the two can be compared.
            // The URL below carries b, not this new value.
            System.out.println(new String(Base64Utils.encode(bytes)));
            System.out.println(b);
            String url = "http://203.0.113.10/sso.html?redirect=seller/settlement&token=TOKEN_PLACEHOLDER&pwd="+b;
            System.out.println(url);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs independently of the block above, so it still executes after an exception there.
        getUrl("13800000000");
    }

    public static String getUrl(String username){
        // Stays empty when the username is empty or when encryption throws, so callers get ""
        // rather than null.
        String result="";

        String key = username;
        if(StringUtils.isEmpty(username)){
            return result;
        }

        // 当前时间(精确到秒)
        long timestamp = System.currentTimeMillis() / 1000;
        // Truncates the time to whole seconds but expresses it in milliseconds. For example,
        // 12345678 ms becomes 12345 s, then 12345000.
        timestamp=timestamp*1000;
        try {
            System.out.println("加密数据:" + timestamp + "_" + key);
            // 使用RSA公钥加密内容
            byte[] bytes = RSAUtils.encrypt((timestamp + "_" + key).getBytes(), RSAUtils.toPublicKey(publickey).get());
            String b = new String(Base64Utils.encode(bytes));
            System.out.println(b);
            String url = "http://203.0.113.10/sso.html?redirect=seller/settlement&token=TOKEN_PLACEHOLDER&pwd="+b;
            System.out.println(url);
            // Only the Base64 ciphertext is returned. The URL is just printed.
            result=b;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns empty when the RSA factory is missing or the bytes are not a valid X.509 key spec.
     * Invalid Base64 input makes decodeFromString throw before the try.
     */
    public static Optional<PublicKey> toPublicKey(String publicKey) {
        // base64编码的公钥
        byte[] keyBytes = Base64Utils.decodeFromString(publicKey);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = null;
        try {
            keyFactory = KeyFactory.getInstance(SSOTest.KEY_ALGORITHM);
            return Optional.ofNullable(keyFactory.generatePublic(keySpec));
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
            return Optional.empty();
        }
    }

    /**
     * <p>
     * 公钥加密
     * </p>
     *
     * @param data
     *            源数据
     * @param publicKey
     *            公钥
     * @return
     * @throws Exception
     */
    public static byte[] encrypt(byte[] data, PublicKey publicKey) throws Exception {
        // 对数据加密
        Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
        // With only "RSA" named, the mode and padding are the provider's defaults. doFinal throws
        // if the data is longer than that padding allows for the key size.
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] cipherBytes = cipher.doFinal(data);
        return cipherBytes;
    }


}
