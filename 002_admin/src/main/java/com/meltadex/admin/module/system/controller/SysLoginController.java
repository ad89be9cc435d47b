/*
 * Handles POST /login in a fixed order. It checks that both fields are present, loads the user by
 * name and compares the hashed input with the stored password. It then rejects accounts whose
 * status is not "0" and finally returns a signed token plus basic user details. The blank check
 * returns PARAM_ERROR, later failures return code "1" with a message, and success returns code
 * "0".
 */
package com.meltadex.admin.module.system.controller;

import com.meltadex.admin.common.BaseController;
import com.meltadex.admin.common.constan.GlobalConstant;
import com.meltadex.admin.common.domain.JsonResult;
import com.meltadex.admin.common.domain.ResultCode;
import com.meltadex.admin.common.shiro.JwtUtils;
import com.meltadex.admin.common.utils.EncryptUtil;
import com.meltadex.admin.module.system.domain.SysUser;
import com.meltadex.admin.module.system.service.SysUserService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping
public class SysLoginController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(SysLoginController.class);

    @Autowired
    private SysUserService sysUserService;

    @RequestMapping(value = "/login", method = RequestMethod.POST)
    public JsonResult login(String username, String password, HttpServletRequest request, HttpServletResponse response)
    {
        if(StringUtils.isBlank(username) || StringUtils.isBlank(password)){
            return new JsonResult<>(ResultCode.PARAM_ERROR);
        }
        String sessionKey = request.getSession().getAttribute(GlobalConstant.SESSION_VCODE_KEY)+"";

        SysUser sysUser = new SysUser();
        sysUser.setUserName(username);
        sysUser = sysUserService.find(sysUser);
        if(sysUser == null){
            // An unknown user and a wrong password get the same message, so the response does not
            // show which check failed.
            return JsonResult.error("1","登录失败，请确认是否输入正确的账号和密码。");
        }

        // The typed password is hashed with the user name and 3 as further arguments. It can only
        // equal the stored value if that value was produced by the same call with the same user
        // name.
        String inputPwd = EncryptUtil.md5Encrypt(password,username,3);
        if(!inputPwd.equals(sysUser.getPassWord())){
            return JsonResult.error("1","登录失败，请确认是否输入正确的账号和密码。");
        }

        // Status is checked only after the password matches. Any status other than the string "0",
        // including null, is reported as locked.
        if(!"0".equals(sysUser.getStatus())){
            return JsonResult.error("1","登录失败，该账户已被锁定。");
        }
        Map<String, Object> map = new HashMap<>();
        // The token comes from JwtUtils.sign given the user and its stored password value. The
        // user map returned beside it carries only name, id and nick name.
        map.put("token", JwtUtils.sign(sysUser,sysUser.getPassWord()));
        Map<String, Object> userData = new HashMap<>();
        userData.put("userName",sysUser.getUserName());
        userData.put("userId",sysUser.getUserId());
        userData.put("nickName",sysUser.getNickName());
        map.put("user",userData);

        return new JsonResult<>("0","登录成功",map);
    }



}
