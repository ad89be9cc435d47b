/*
 * Wraps the raw token string as a Shiro authentication token. The same string serves as principal
 * and credentials, so the realm does the actual checking.
 */
package com.meltadex.admin.common.shiro;

import org.apache.shiro.authc.AuthenticationToken;

/**
 * JWT 令牌（请求头 X-Access-Token）
 */
public class JwtToken implements AuthenticationToken {

    /**
     * AuthenticationToken is Serializable, so the version id is fixed.
     */
    private static final long serialVersionUID = 1L;

    private final String token;

    public JwtToken(String token) {
        this.token = token;
    }

    @Override
    public Object getPrincipal() {
        return token;
    }

    @Override
    public Object getCredentials() {
        return token;
    }
}
