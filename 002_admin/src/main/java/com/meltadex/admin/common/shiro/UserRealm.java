/*
 * Checks requests that carry a JwtToken against the stored user and supplies that user's
 * permission strings. Authentication reads the username claim, loads the matching SysUser, checks
 * its status, and has JwtUtils.verify check the token with that user's password. The loaded
 * SysUser becomes the principal, which authorization later casts back to fetch permissions by user
 * id.
 */
package com.meltadex.admin.common.shiro;

import com.meltadex.admin.module.system.domain.SysUser;
import com.meltadex.admin.module.system.service.SysUserService;

import java.util.HashSet;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.AuthenticationInfo;
import org.apache.shiro.authc.AuthenticationToken;
import org.apache.shiro.authc.SimpleAuthenticationInfo;
import org.apache.shiro.authz.AuthorizationInfo;
import org.apache.shiro.authz.SimpleAuthorizationInfo;
import org.apache.shiro.realm.AuthorizingRealm;
import org.apache.shiro.subject.PrincipalCollection;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

/**
 * 用户 Realm：用 JwtUtils 按库中用户校验令牌，权限取自 SysUserMapper.queryUserAuthority
 */
public class UserRealm extends AuthorizingRealm {

    /**
     * 延迟注入，使服务 bean 在 shiro 过滤器之后创建，事务代理照常生效
     */
    @Lazy
    @Autowired
    private SysUserService sysUserService;

    /**
     * Only JwtToken instances are handled by this realm; Shiro's authenticator refuses other token
     * types without calling the lookups below.
     */
    @Override
    public boolean supports(AuthenticationToken token) {
        return token instanceof JwtToken;
    }

    /**
     * 认证：令牌中的用户名对应的用户须存在且状态正常，签名以其密码为密钥校验
     */
    @Override
    protected AuthenticationInfo doGetAuthenticationInfo(AuthenticationToken authenticationToken) throws AuthenticationException {
        String token = (String) authenticationToken.getCredentials();
        String username = JwtUtils.getTokenClaim(token, "username");
        // A null username claim stops here, before any database lookup.
        if (username == null) {
            throw new AuthenticationException("token invalid");
        }
        SysUser query = new SysUser();
        query.setUserName(username);
        SysUser sysUser = sysUserService.find(query);
        // An unknown user, any status other than "0" and a failed verify all raise the same
        // message, so the caller cannot tell which check failed.
        if (sysUser == null || !"0".equals(sysUser.getStatus())
                || !JwtUtils.verify(token, username, sysUser.getPassWord())) {
            throw new AuthenticationException("token invalid");
        }
        // The token string is returned as the stored credentials, so Shiro's comparison with the
        // submitted token matches, and the checks above decide access.
        return new SimpleAuthenticationInfo(sysUser, token, getName());
    }

    /**
     * 授权：用户的权限标识
     */
    @Override
    protected AuthorizationInfo doGetAuthorizationInfo(PrincipalCollection principals) {
        // The primary principal is the SysUser placed there during authentication.
        SysUser sysUser = (SysUser) principals.getPrimaryPrincipal();
        SimpleAuthorizationInfo info = new SimpleAuthorizationInfo();
        // Copying into a HashSet drops any duplicate permission strings returned for the user.
        info.setStringPermissions(new HashSet<>(sysUserService.getUserAuthority(sysUser.getUserId())));
        return info;
    }
}
