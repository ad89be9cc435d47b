/*
 * Base class that gives controllers the current user, paging setup and the active servlet request
 * and response. The request overload of getLoginUser reads the user name through JwtUtils. The
 * no-argument overload reads the Shiro subject's principal, and getLoginUserId and
 * getLoginUserName build on it, returning null when there is no principal.
 */
package com.meltadex.admin.common;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.meltadex.admin.common.shiro.JwtUtils;
import com.meltadex.admin.module.system.domain.SysUser;

import java.util.Map;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * controller 基类
 */
public class BaseController {

    /**
     * 获取当前登录后系统用户名
     * @param request HttpServletRequest
     * @return 用户名
     */
    public String getLoginUser(HttpServletRequest request){
        return JwtUtils.getUsername(request);
    }

    /**
     * 用户信息
     */
    public SysUser getLoginUser(){
        Subject subject = SecurityUtils.getSubject();
        if(null != subject){
            Object object = subject.getPrincipal();
            if(null != object){
                // The principal is cast directly, so it must be a SysUser; any other principal
                // type throws ClassCastException.
                return (SysUser)object;
            }
        }
        return null;
    }

    /**
     * 用户ID
     */
    public Integer getLoginUserId(){
        SysUser user = getLoginUser();
        return user == null ? null : user.getUserId();
    }

    /**
     * 用户名称
     */
    public String getLoginUserName(){
        SysUser user = getLoginUser();
        return user == null ? null : user.getUserName();
    }


    /**
     * 初始化分页对象
     * @param params 查询参数
     * @return page
     */
    public Page initPage(Map<String, Object> params){
        // Both page and limit must be present and non-blank, since a missing key becomes ""
        // through Objects.toString. For example, {page=2, limit=20} gives Page(2,20), while
        // {page=2} alone or a null or empty map gives Page(0,10). A non-numeric value throws
        // NumberFormatException.
        if(null != params && params.size() >= 1){
            if(!StringUtils.isBlank(Objects.toString(params.get("page"), "")) && !StringUtils.isBlank(Objects.toString(params.get("limit"), ""))){
                int page = Integer.parseInt(params.get("page")+"");
                int limit = Integer.parseInt(params.get("limit")+"");
                return new Page(page,limit);
            }
        }
        return new Page(0,10);
    }


    public HttpServletRequest request(){
        // Works only on a thread bound to a web request; elsewhere getRequestAttributes() returns
        // null and this line throws.
        return ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getRequest();
    }

    public HttpServletResponse response(){
        return ((ServletRequestAttributes)RequestContextHolder.getRequestAttributes()).getResponse();
    }

}
