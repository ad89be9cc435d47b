/*
 * Shiro filter that authenticates every request afresh from a token header, keeping no session
 * state. isAccessAllowed reads the header named by GlobalConstant.AUTHORIZATION_ACCESS_TOKEN and
 * logs in the subject with a JwtToken; the configured realm decides whether it is valid. A missing
 * token or failed login leads Shiro to call onAccessDenied, which writes a not-logged-in JSON body
 * and stops the request.
 */
package com.meltadex.admin.common.shiro;

import com.alibaba.fastjson.JSON;
import com.meltadex.admin.common.constan.GlobalConstant;
import com.meltadex.admin.common.domain.JsonResult;
import com.meltadex.admin.common.domain.ResultCode;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.web.filter.AccessControlFilter;

/**
 * JWT 过滤器：每个请求读取 X-Access-Token 并登录（无状态）；无令牌或令牌无效时返回未登录
 */
public class JwtFilter extends AccessControlFilter {

    @Override
    protected boolean isAccessAllowed(ServletRequest request, ServletResponse response, Object mappedValue) {
        String token = ((HttpServletRequest) request).getHeader(GlobalConstant.AUTHORIZATION_ACCESS_TOKEN);
        // A blank header is refused before any login attempt.
        if (StringUtils.isBlank(token)) {
            return false;
        }
        try {
            getSubject(request, response).login(new JwtToken(token));
            return true;
        } catch (AuthenticationException e) {
            return false;
        }
    }

    @Override
    protected boolean onAccessDenied(ServletRequest request, ServletResponse response) throws Exception {
        response.setContentType("application/json;charset=UTF-8");
        // Code and message come from NOT_LOGIN, with an empty string as data; the HTTP status is
        // not changed here.
        response.getWriter().write(JSON.toJSONString(new JsonResult<>(ResultCode.NOT_LOGIN, "")));
        // Returning false tells Shiro the filter has handled the response and the chain must stop.
        return false;
    }
}
