/*
 * Checks login replies and the token guard: a good login yields a token, and protected URLs answer
 * 401 without a valid token, 403 without permission, and 401 again once the user is locked.
 */
package com.meltadex.admin;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class LoginTest extends BaseWebTest {

    @Test
    public void loginAnswersAndTokenGuardsRequests() throws Exception {
        JSONObject ok = call(null, "/login", "username", "admin", "password", "123456");
        assertEquals("0", ok.getString("code"));
        assertEquals("admin", ok.getJSONObject("data").getJSONObject("user").getString("userName"));
        String token = ok.getJSONObject("data").getString("token");
        assertNotNull(token);

        // A wrong password and an unknown user get the same text, so the reply does not tell which
        // accounts exist.
        String failed = "登录失败，请确认是否输入正确的账号和密码。";
        assertEquals(failed, call(null, "/login", "username", "admin", "password", "bad").getString("message"));
        assertEquals(failed, call(null, "/login", "username", unique("nobody"), "password", "x").getString("message"));
        // An empty username is answered with code 2 instead of the failure message.
        assertEquals("2", call(null, "/login", "username", "", "password", "x").getString("code"));

        assertEquals("401", call(null, "/system/user/auth").getString("code"));
        assertEquals("401", call("not.a.token", "/system/user/auth").getString("code"));
        assertEquals("0", call(token, "/system/user/auth").getString("code"));
    }

    @Test
    public void lockedUserAndMissingPermission() throws Exception {
        String name = unique("plain");
        int userId = newUser(name, "");
        try {
            String token = login(name, "123456");
            // A user with no roles can log in but gets 403 on a list it has no permission for.
            assertEquals("403", call(token, "/system/user/list").getString("code"));

            // Locking the row in the database is enough for the token already issued to be
            // refused.
            jdbc.update("update sys_user set status = '1' where user_id = ?", userId);
            assertEquals("401", call(token, "/system/user/auth").getString("code"));
            assertEquals("登录失败，该账户已被锁定。",
                    call(null, "/login", "username", name, "password", "123456").getString("message"));
        } finally {
            dropUser(userId);
        }
    }
}
