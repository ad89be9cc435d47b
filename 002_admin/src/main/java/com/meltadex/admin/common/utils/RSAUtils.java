package com.meltadex.admin.common.utils;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Optional;

import javax.crypto.Cipher;

import org.springframework.util.Base64Utils;

/**
 * RSA 工具类
 */
public class RSAUtils {

    public static final String KEY_ALGORITHM = "RSA";

    /**
     * base64 编码的 X.509 公钥转 PublicKey
     * @param publicKey base64 公钥
     * @return 公钥，算法或格式有误时为空
     */
    public static Optional<PublicKey> toPublicKey(String publicKey) {
        byte[] keyBytes = Base64Utils.decodeFromString(publicKey);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        try {
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
            return Optional.ofNullable(keyFactory.generatePublic(keySpec));
        } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
            e.printStackTrace();
            return Optional.empty();
        }
    }

    /**
     * 公钥加密
     * @param data 源数据
     * @param publicKey 公钥
     * @return 密文
     * @throws Exception 加密失败
     */
    public static byte[] encrypt(byte[] data, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }
}
