/*
 * Exercises role and menu management through the HTTP endpoints as admin: creating a role,
 * assigning its menus, marking it inactive, then the menu tree, adding and deleting a directory
 * and building the single sign-on link. Each row the tests create has a nanoTime-based name and is
 * removed again.
 */
package com.meltadex.admin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SysRoleMenuTest extends BaseWebTest {

    @Test
    public void roleAddAssignMenusAndSoftDelete() throws Exception {
        String token = admin();
        String roleName = unique("r");
        assertEquals("0", call(token, "/system/role/add", "roleName", roleName).getString("code"));
        int roleId = jdbc.queryForObject("select role_id from sys_role where role_name = ?", Integer.class, roleName);
        try {
            // authIds must parse as a JSON array; a bare word is answered with code 2.
            assertEquals("2", call(token, "/system/role/auth/add", "roleId", "" + roleId, "authIds", "oops").getString("code"));
            assertEquals("0", call(token, "/system/role/auth/add", "roleId", "" + roleId, "authIds", "[2,3]").getString("code"));
            JSONArray menus = call(token, "/system/menu/list", "roleId", "" + roleId).getJSONArray("data");
            // Adding each menu's checked flag counts the menus tied to the role, so [2,3] gives 2.
            int checked = 0;
            for (int i = 0; i < menus.size(); i++) {
                checked += menus.getJSONObject(i).getIntValue("checked");
            }
            assertEquals(2, checked);
            // After the [4,4] call, whose reply is not asserted, the role still maps only to menus
            // 2 and 3; group_concat in menu_id order makes the check independent of insert order.
            call(token, "/system/role/auth/add", "roleId", "" + roleId, "authIds", "[4,4]");
            assertEquals("2,3", jdbc.queryForObject("select group_concat(menu_id order by menu_id) from sys_role_menu where role_id = ?", String.class, roleId));

            assertEquals("失效成功", call(token, "/system/role/delete", "roleId", "" + roleId).getString("message"));
            // The default list still shows the inactive role, while the list with isDelete -1
            // leaves it out; limit 1000 keeps it on one page.
            assertTrue(call(token, "/system/role/list", "limit", "1000", "page", "1").toJSONString().contains(roleName));
            assertTrue(!call(token, "/system/role/list", "isDelete", "-1", "limit", "1000", "page", "1").toJSONString().contains(roleName));
        } finally {
            // Removed by SQL, because the delete endpoint only marks the role.
            jdbc.update("delete from sys_role_menu where role_id = ?", roleId);
            jdbc.update("delete from sys_role where role_id = ?", roleId);
        }
    }

    @Test
    public void menuTreeDirectoryAddDeleteAndSso() throws Exception {
        String token = admin();
        JSONArray tree = call(token, "/system/menu").getJSONArray("data");
        assertEquals("系统管理", tree.getJSONObject(0).getString("name"));
        assertTrue(tree.getJSONObject(0).getJSONArray("subMenus").size() > 0);
        assertTrue(call(token, "/system/menu/directory").getLongValue("count") > 0);

        String menuName = unique("m");
        assertEquals("0", call(token, "/system/menu/add", "parentId", "1", "menuName", menuName, "isMenu", "0").getString("code"));
        Integer menuId = jdbc.queryForObject("select menu_id from sys_menu where menu_name = ?", Integer.class, menuName);
        assertEquals("0", call(token, "/system/menu/delete", "menuId", "" + menuId).getString("code"));
        // A second delete of the same id answers code 1, so deleting a menu that is gone is
        // reported.
        assertEquals("1", call(token, "/system/menu/delete", "menuId", "" + menuId).getString("code"));

        String url = call(token, "/system/menu/sso", "module", "seller/settlement").getString("data");
        assertTrue(url, url.startsWith("http://127.0.0.1:9091/sso.html?redirect=seller/settlement&token=local-sso-token&pwd="));
        // The pwd value may hold only letters, digits and percent signs, i.e. URL-encoded text.
        assertTrue(url, url.substring(url.indexOf("pwd=") + 4).matches("[A-Za-z0-9%]+"));

        String name = unique("s");
        int userId = newUser(name, "");
        try {
            JSONObject noKey = call(login(name, "123456"), "/system/menu/sso", "module", "seller/settlement");
            // A user without a platform account set gets this message instead of a link.
            assertEquals("当前用户没有配置平台账户！", noKey.getString("message"));
        } finally {
            dropUser(userId);
        }
    }
}
