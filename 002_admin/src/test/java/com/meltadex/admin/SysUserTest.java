/*
 * Covers user administration: creating a user with a role and data rights, rejecting duplicates
 * and the super administrator role, editing through the same add endpoint, and the cycle of
 * password change, lock and reset. Each test creates rows under a nanoTime name and removes them
 * in finally.
 */
package com.meltadex.admin;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SysUserTest extends BaseWebTest {

    @Test
    public void addListEditWithRolesAndDataRights() throws Exception {
        String token = admin();
        String name = unique("u");
        call(token, "/system/role/add", "roleName", name);
        Integer roleId = jdbc.queryForObject("select role_id from sys_role where role_name = ?", Integer.class, name);
        // dataAuthStr is a comma-separated list of company ids, so "1,2" yields the two dataAuths
        // checked below.
        assertEquals("0", call(token, "/system/user/add", "userName", name, "roleIds", "" + roleId, "dataAuthStr", "1,2").getString("code"));
        int userId = jdbc.queryForObject("select user_id from sys_user where user_name = ?", Integer.class, name);
        try {
            assertEquals("用户已存在，请确认后重试!", call(token, "/system/user/add", "userName", name).getString("message"));
            // Role id 1 cannot be given to a new user, matching the super administrator noted on
            // SysRole.
            assertTrue(call(token, "/system/user/add", "userName", name + "x", "roleIds", "1").getString("message").startsWith("不能添加超级管理员。"));

            JSONObject user = call(token, "/system/user/list", "userName", name).getJSONArray("data").getJSONObject(0);
            assertEquals(roleId, user.getJSONArray("roles").getJSONObject(0).getInteger("roleId"));
            assertEquals(2, user.getJSONArray("dataAuths").size());

            // Sending userId makes the add endpoint update that user; dataAuthStr 3 replaces the
            // earlier 1,2, since queryForObject below fails unless exactly one row remains.
            call(token, "/system/user/add", "userId", "" + userId, "userName", name, "nickName", "n2", "dataAuthStr", "3");
            assertEquals("n2", jdbc.queryForObject("select nick_name from sys_user where user_id = ?", String.class, userId));
            assertEquals(Integer.valueOf(3), jdbc.queryForObject("select company_id from sys_user_data_auth where user_id = ?", Integer.class, userId));
            // Empty roleIds and dataAuthStr clear both link tables for the user, so the summed
            // count below is 0.
            call(token, "/system/user/add", "userId", "" + userId, "userName", name, "roleIds", "", "dataAuthStr", "");
            assertEquals(Integer.valueOf(0), jdbc.queryForObject("select (select count(*) from sys_user_role where user_id = ?) "
                    + "+ (select count(*) from sys_user_data_auth where user_id = ?)", Integer.class, userId, userId));
        } finally {
            dropUser(userId);
            // The role goes after dropUser, so no sys_user_role row still points at it.
            jdbc.update("delete from sys_role where role_id = ?", roleId);
        }
    }

    @Test
    public void passwordChangeLockAndReset() throws Exception {
        String admin = admin();
        String name = unique("p");
        int userId = newUser(name, "");
        try {
            String token = login(name, "123456");
            assertEquals("原密码不正确，请确认后重试！", call(token, "/system/user/password", "oldPsw", "bad", "newPsw", "n1", "confirmPsw", "n1").getString("message"));
            assertEquals("0", call(token, "/system/user/password", "oldPsw", "123456", "newPsw", "n1", "confirmPsw", "n1").getString("code"));
            // A password change makes the old token answer 401, so the next line logs in with the
            // new password.
            assertEquals("401", call(token, "/system/user/auth").getString("code"));
            login(name, "n1");

            assertEquals("0", call(admin, "/system/user/status/update", "userId", "" + userId, "status", "1").getString("code"));
            // A locked user gets code 1 at login; the status is set back to 0 before the reset.
            assertEquals("1", call(null, "/login", "username", name, "password", "n1").getString("code"));
            call(admin, "/system/user/status/update", "userId", "" + userId, "status", "0");

            assertEquals("密码重置成功，新密码为：123456", call(admin, "/system/user/rest/password", "userId", "" + userId, "userName", name).getString("message"));
            assertEquals("0", call(token = login(name, "123456"), "/system/user/auth").getString("code"));
            // The auth reply's data array is empty for a user with no roles.
            assertEquals(0, call(token, "/system/user/auth").getJSONArray("data").size());
            assertEquals(28, call(admin, "/system/user/auth").getJSONArray("data").size());
        } finally {
            dropUser(userId);
        }
    }
}
