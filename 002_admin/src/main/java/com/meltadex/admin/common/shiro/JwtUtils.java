/*
 * Issues and checks HMAC-SHA256 JSON Web Tokens for logged-in users. sign embeds the user's name
 * and id with a 24-hour expiry, and verify checks the signature, the expiry and that the username
 * claim matches. getUsername and getUserId read claims from the request's access-token header by
 * decoding it without checking its signature or expiry.
 */
package com.meltadex.admin.common.shiro;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTDecodeException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.meltadex.admin.common.constan.GlobalConstant;
import com.meltadex.admin.module.system.domain.SysUser;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JwtUtils {

    private static final Logger log = LoggerFactory.getLogger(JwtUtils.class);
    // Token过期时间 24小时
    private static final long EXPIRE_TIME = 86400 * 1000;

    public static boolean verify(String token, String username, String secret) {
        // Any failure collapses to false, including a bad signature, an expired token, a username
        // mismatch, a malformed string or an unusable secret, so callers cannot tell the cause.
        try {
            Algorithm algorithm = Algorithm.HMAC256(secret);
            JWTVerifier verifier = JWT.require(algorithm)
                    .withClaim("username", username)
                    .build();
            verifier.verify(token);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * 获得token中的自定义信息,无需secret解密也能获得
     * @param token
     * @param claim 需要获取的字段
     * @return java.lang.String
     */
    public static String getTokenClaim(String token, String claim) {
        try {
            // JWT.decode only parses the token. asString returns null for a claim that is absent
            // or not a string, and a malformed token also yields null after logging.
            DecodedJWT jwt = JWT.decode(token);
            // 只能输出String类型，如果是其他类型返回null
            return jwt.getClaim(claim).asString();
        } catch (JWTDecodeException e) {
            log.error("error={}", e);
            return null;
        }
    }

    /**
     * 获得用户名称
     * @param request
     * @return
     */
    public static String getUsername(HttpServletRequest request){
        String token = request.getHeader(GlobalConstant.AUTHORIZATION_ACCESS_TOKEN);
        // 校验token是否存在
        if(StringUtils.isBlank(token)){
            // A missing or blank header yields an empty string, while a present but malformed
            // token yields null, so callers must handle both.
            return "";
        }

        return getTokenClaim(token, "username");
    }

    /**
     * 获得用户Id
     * @param request
     * @return
     */
    public static String getUserId(HttpServletRequest request){
        String token = request.getHeader(GlobalConstant.AUTHORIZATION_ACCESS_TOKEN);
        // 校验token是否存在
        if(StringUtils.isBlank(token)){
            return "";
        }

        return getTokenClaim(token, "userid");
    }

    /**
     * 生成签名, 24小时后过期
     * @param sysUser
     * @param secret
     * @return
     */
    public static String sign(SysUser sysUser, String secret) {
        try {
            // EXPIRE_TIME is 86,400,000 ms, computed in int without overflow; a token signed at
            // time t is rejected by verify from t plus 24 hours onward.
            Date date = new Date(System.currentTimeMillis()+EXPIRE_TIME);
            Algorithm algorithm = Algorithm.HMAC256(secret);
            // 附带username和userid信息
            return JWT.create()
                    .withClaim("username", sysUser.getUserName())
                    .withClaim("userid", sysUser.getUserId())
                    .withExpiresAt(date)
                    .sign(algorithm);
        } catch (UnsupportedEncodingException e) {
            // When HMAC256 throws UnsupportedEncodingException, callers receive null instead of a
            // token or an exception.
            return null;
        }
    }

}
