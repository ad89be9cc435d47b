/*
 * Serves the user-management endpoints under /system/user. It lists users page by page, creates or
 * updates a user together with role and company data-authority links, lets the logged-in user
 * change their own password, changes a user's status, resets a password, and returns the current
 * user's authority strings. Paging comes from the inherited initPage, and the acting user comes
 * from getLoginUserId. All storage goes through SysUserService. Stored passwords are compared and
 * written as EncryptUtil.md5Encrypt(password, userName, 3), so the user name must be known before
 * hashing.
 */
package com.meltadex.admin.module.system.controller;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.meltadex.admin.common.BaseController;
import com.meltadex.admin.common.domain.JsonResult;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.common.domain.ResultCode;
import com.meltadex.admin.common.exception.ParamException;
import com.meltadex.admin.common.utils.EncryptUtil;
import com.meltadex.admin.module.system.domain.SysCompany;
import com.meltadex.admin.module.system.domain.SysRole;
import com.meltadex.admin.module.system.domain.SysUser;
import com.meltadex.admin.module.system.service.SysRoleService;
import com.meltadex.admin.module.system.service.SysUserService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 *  用户管理
 * </p>
 */
@RestController
@RequestMapping("/system/user")
public class SysUserController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(SysUserController.class);

    @Autowired
    private SysRoleService sysRoleService;

    @Autowired
    private SysUserService sysUserService;

    /**
     * 系统用户列表
     *
     * @param paramMap 分页参数
     * @param user 查询条件
     * @return
     */
    @RequiresPermissions("user:view")
    @RequestMapping("/list")
    public PageResult<SysUser> list(@RequestParam Map<String, Object> paramMap, SysUser user) {
        // initPage, inherited from BaseController, builds the page from the raw request
        // parameters, so the same map carries paging and filter values.
        Page<SysUser> page = initPage(paramMap);
        return sysUserService.list(page, user);
    }

    /**
     * 新增用户
     *
     * @param sysUser 用户实体
     * @return
     */
    @RequestMapping("/add")

    @RequiresPermissions("user:add")
    public JsonResult<SysUser> add(@RequestParam Map<String, Object> paramMap , SysUser sysUser) {
        // This PARAM_ERROR result is returned as-is when the user or its user name is missing.
        JsonResult jsonResult = new JsonResult(ResultCode.PARAM_ERROR);
        if (sysUser == null || StringUtils.isBlank(sysUser.getUserName())) {
            return jsonResult;
        }
        // Role ids arrive as one comma-separated request value; when the key is absent the user's
        // roles are left unset rather than set to an empty list.
        if(paramMap.get("roleIds") !=null){
            sysUser.setRoles(getRoles(paramMap.get("roleIds")+""));
        }
        if(paramMap.get("dataAuthStr") !=null){
            sysUser.setDataAuths(getDataAuths(paramMap.get("dataAuthStr")+""));
        }
        // A positive userId selects update; a null, zero or negative id selects insert, so an id
        // of 0 creates a new user.
        if (sysUser.getUserId() != null && sysUser.getUserId() >= 1) {
            sysUser.setUpdateUser(getLoginUserId().toString());
            sysUser.setUpdateTime(new Date());
            return sysUserService.updateUser(sysUser);
        } else {
            // New users start with the fixed password shown, handed to addUser as plain text.
            sysUser.setPassWord("123456");
            sysUser.setCreateUser(getLoginUserId().toString());
            return sysUserService.addUser(sysUser);
        }
    }

    /**
     * 获取角色列表
     * @param roleStr 角色列表id
     * @return
     */
    private List<SysRole> getRoles(String roleStr){
        // Splits on commas and skips blank pieces, so "2,,5" yields roles 2 and 5; a non-numeric
        // piece such as " 3" throws NumberFormatException from parseInt.
        List<SysRole> roles = new ArrayList<>();
        String[] split = roleStr.split(",");
        for (String roleId : split) {
            if(!StringUtils.isBlank(roleId)){
                // Role id "1" is refused by throwing ParamException, which aborts the whole add
                // request before any save.
                if("1".equals(roleId)){
                    throw new ParamException("不能添加超级管理员。");
                }
                // Each SysRole carries only its id, enough for the service to write the user-role
                // links.
                SysRole sysRole = new SysRole();
                sysRole.setRoleId(Integer.parseInt(roleId));
                roles.add(sysRole);
            }
        }
        return roles;
    }


    /**
     * 获取数据列表
     * @param dataAuths
     * @return
     */
    private List<SysCompany> getDataAuths(String dataAuths){
        // Same splitting as getRoles but with Long company ids and no reserved id; "7,9" yields
        // two companies holding only ids 7 and 9.
        List<SysCompany> companies = new ArrayList<>();
        String[] split = dataAuths.split(",");
        for (String dataAuth : split) {
            if(!StringUtils.isBlank(dataAuth)){
                SysCompany sysCompany = new SysCompany();
                sysCompany.setId(Long.parseLong(dataAuth));
                companies.add(sysCompany);
            }
        }
        return companies;
    }

    /**
     * 修改密码
     *
     * @param oldPsw     原始密码
     * @param newPsw     新密码
     * @param confirmPsw 确认密码
     * @return
     */
    @RequestMapping("/password")
    public JsonResult updatePassword(String oldPsw, String newPsw, String confirmPsw) {
        // All three fields are required before any lookup happens.
        if (StringUtils.isBlank(oldPsw) || StringUtils.isBlank(newPsw) || StringUtils.isBlank(confirmPsw)) {
            return new JsonResult(ResultCode.PARAM_ERROR);
        }
        if (!newPsw.equals(confirmPsw)) {
            return new JsonResult("1", "两次密码输入不一致");
        }
        SysUser sysUser = new SysUser();
        // The target is always the logged-in user, never an id from the request.
        sysUser.setUserId(getLoginUserId());
        sysUser = sysUserService.find(sysUser);
        if (sysUser == null) {
            return new JsonResult(ResultCode.ERROR);
        }
        // The old password is hashed exactly as stored ones are, using this user's name, so plain
        // strings can be compared.
        String oldPassWord = EncryptUtil.md5Encrypt(oldPsw, sysUser.getUserName(), 3);
        if (!oldPassWord.equals(sysUser.getPassWord())) {
            return new JsonResult("1", "原密码不正确，请确认后重试！");
        }
        // confirmPsw equals newPsw at this point, so either could be hashed.
        String newPassWord = EncryptUtil.md5Encrypt(confirmPsw, sysUser.getUserName(), 3);
        sysUser.setPassWord(newPassWord);
        // updateById writes back the loaded entity with only the password changed.
        if (sysUserService.updateById(sysUser)) {
            return new JsonResult("0", "修改用户密码成功，请稍后重新登录！");
        } else {
            return new JsonResult("1", "修改用户密码失败！");
        }
    }

    /**
     * 修改用户状态
     *
     * @return
     */
    @RequestMapping("/status/update")

    @RequiresPermissions("user:update")
    public JsonResult updateState(SysUser sysUser) {
        if (sysUserService.updateStatus(sysUser)) {
            return new JsonResult("0", "修改用户状态成功");
        } else {
            return new JsonResult("1", "修改用户状态失败");
        }
    }

    /**
     * 重置密码
     * @param sysUser 目标用户username userId
     * @return
     */
    @RequestMapping("/rest/password")
    @RequiresPermissions("user:reset")
    public JsonResult resetPassword(SysUser sysUser) {
        // Requires a positive userId; without one nothing is written.
        if (sysUser == null || sysUser.getUserId() == null || sysUser.getUserId() < 1) {
            return new JsonResult(ResultCode.ERROR);
        }
        // The hash is salted with the userName sent in the request, so a later login check matches
        // only if that name is the user's real one.
        sysUser.setPassWord(EncryptUtil.md5Encrypt("123456", sysUser.getUserName(), 3));
        boolean updateFlag = sysUserService.updateById(sysUser);
        if (updateFlag) {
            return new JsonResult("0", "密码重置成功，新密码为：123456");
        }
        return new JsonResult("1", "重置该用户的密码失败。");
    }

    /**
     * 获取权限
     * @return
     */
    @RequestMapping("/auth")
    public JsonResult<List<String>> getUserAuthority() {
        // Success code "0" with an empty message, with the authority strings of the logged-in user
        // as data.
        return new JsonResult<>("0", "", sysUserService.getUserAuthority(getLoginUserId()));
    }

}
