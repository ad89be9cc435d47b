/*
 * Forwards both calls unchanged to SSOTest's static methods of the same names, so the results,
 * failures and empty Optional case are all decided there.
 */
package com.meltadex.admin.common.utils;

import java.security.PublicKey;
import java.util.Optional;

/**
 * RSA 工具类（实现见 SSOTest）
 */
public class RSAUtils {

    public static Optional<PublicKey> toPublicKey(String publicKey) {
        return SSOTest.toPublicKey(publicKey);
    }

    public static byte[] encrypt(byte[] data, PublicKey publicKey) throws Exception {
        return SSOTest.encrypt(data, publicKey);
    }
}
