/*
 * Base class for controllers with shared helpers. Two of them read the logged-in user: one takes
 * the username from the JWT on a given request, the other takes the Shiro subject's principal as a
 * SysUser. initPage turns page and limit request parameters into a MyBatis-Plus page. request and
 * response reach the current servlet objects through the thread-bound request attributes.
 */
package com.sylanix.admin.common;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.sylanix.admin.common.shiro.JwtUtils;
import com.sylanix.admin.module.system.domain.SysUser;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * common层controller基类，常用方法放在里面
 */
public class BaseController {

    /**
     * 获取当前用户登录信息,来源jwt
     */
    public String getLoginUser(HttpServletRequest request) {
        // Reads the name from the request's JWT, not from the Shiro subject used by the overloads
        // below.
        return JwtUtils.getUsername(request);
    }

    /**
     * 获取当前用户登录信息
     */
    public SysUser getLoginUser() {
        Subject subject = SecurityUtils.getSubject();
        if (null != subject) {
            Object object = subject.getPrincipal();
            if (object != null) {
                // The cast expects the realm to store a SysUser as principal; any other principal
                // type throws ClassCastException.
                return (SysUser) object;
            }
        }
        return null;
    }

    /**
     * 获取当前用户登录id
     */
    public Integer getLoginUserId() {
        SysUser loginUser = this.getLoginUser();
        // Gives null when nobody is logged in instead of throwing, so callers must check for it.
        return loginUser == null ? null : loginUser.getUserId();
    }

    /**
     * 获取当前用户登录名
     */
    public String getLoginUserName() {
        SysUser loginUser = this.getLoginUser();
        return loginUser == null ? null : loginUser.getUserName();
    }

    /**
     * 初始化mybatis-plus分页对象
     */
    public Page initPage(Map<String, Object> params) {

        // A null or empty map falls back to page 0 with 10 rows.
        if (params == null || params.size() < 1) {
            return new Page(0,10);
        }
        //分页信息
        if (params.get("page") == null || params.get("limit") == null
                || StringUtils.isBlank(params.get("page") + "") || StringUtils.isBlank(params.get("limit") + "")) {
            return new Page(0,10);
        } else {
            // Appending "" lets numbers and strings both parse: page=2 and limit="20" give Page(2,
            // 20), while a value such as "abc" throws NumberFormatException.
            int page = Integer.parseInt(params.get("page") + "");
            int limit = Integer.parseInt(params.get("limit") + "");
            return new Page(page, limit);
        }
    }

    /**
     *  获得request
     */
    public HttpServletRequest request() {
        // Only works on a request-handling thread; elsewhere getRequestAttributes returns null and
        // this throws NullPointerException.
        return ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
    }

    public HttpServletResponse response() {
        return ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getResponse();
    }

}
