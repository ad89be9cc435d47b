/*
 * Issues and reads HMAC256-signed JWTs that carry "username" and "userid" claims and expire 24
 * hours after signing. sign creates a token. verify checks the signature, the username claim and
 * the expiry against a secret the caller supplies. The header helpers read claims from the
 * X-Access-Token request header by decoding only, without calling verify, so callers that rely on
 * those claims check the token separately.
 */
package com.sylanix.admin.common.shiro;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTDecodeException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.sylanix.admin.module.system.domain.SysUser;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * JwtUtils（Token生成类）
 */
public class JwtUtils {

    private static final Logger log = LoggerFactory.getLogger(JwtUtils.class);

    // 过期时间24小时
    private static final long EXPIRE_TIME = 1000 * 60 * 60 * 24;


    /**
     * 校验token是否正确
     *
     * @param token token
     */
    public static boolean verify(String token, String username, String secret) {
        // Every failure lands in the catch and gives false: a wrong secret, a username that does
        // not match the claim, an expired token, or a malformed token. Callers therefore cannot
        // tell these causes apart.
        try {
            // 根据密码生成JWT效验器
            Algorithm algorithm = Algorithm.HMAC256(secret);
            JWTVerifier verifier = JWT.require(algorithm)
                    .withClaim("username", username)
                    .build();
            // 效验TOKEN
            verifier.verify(token);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * 获得Token中的信息无需secret解密也能获得
     *
     * @param token token
     * @return token中指定claim的值
     */
    public static String getTokenClaim(String token, String claim) {
        try {
            // Decoding only parses the token. It checks neither the signature nor the expiry, so
            // an expired token still yields its claims here.
            DecodedJWT jwt = JWT.decode(token);
            // 只能输出String类型
            return jwt.getClaim(claim).asString();
        } catch (JWTDecodeException e) {

            log.error("error={}",e);
            return null;
        }
    }

    /**
     * 从header中获取Token的信息
     *
     * @param request
     * @return
     */
    public static String getUsername(HttpServletRequest request) {

        String token = request.getHeader("X-Access-Token");

        // A blank or missing header returns an empty string, while a header that fails to decode
        // returns null through getTokenClaim. Callers can therefore see two different "no user"
        // values.
        if(StringUtils.isBlank(token)){

            return "";
        }

        return getTokenClaim(token,"username");

    }

    /**
     * 从header中获取Token的信息
     *
     * @param request
     * @return
     */
    public static String getUserId(HttpServletRequest request) {

        String token = request.getHeader("X-Access-Token");

        if(StringUtils.isBlank(token)){

            return "";
        }

        // "userid" is the claim name that sign writes, so a token from sign round-trips through
        // this method.
        return getTokenClaim(token,"userid");

    }

    /**
     * 生成签名,EXPIRE_TIME后过期
     *
     * @param secret 签名密钥
     * @return 加密的token
     */
    public static String sign(SysUser sysUser, String secret) {

        // Example: signing at time T ms sets the exp claim to T + 86,400,000 ms (1000*60*60*24).
        // If Algorithm.HMAC256 throws UnsupportedEncodingException, the method returns null
        // instead of a token.
        try {
            // 过期时间
            Date date = new Date(System.currentTimeMillis() + EXPIRE_TIME);
            Algorithm algorithm = Algorithm.HMAC256(secret);
            // 附带username，userId信息
            return JWT.create()
                    .withClaim("username", sysUser.getUserName())
                    .withClaim("userid", sysUser.getUserId())
                    .withExpiresAt(date)
                    .sign(algorithm);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
