/*
 * Checks the company lists and the per-user theme endpoints, comparing endpoint counts with direct
 * SQL counts so that the checks hold whatever rows the schema seeds.
 */
package com.meltadex.admin;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SysCompanyThemeTest extends BaseWebTest {

    @Test
    public void companiesAllAndByDataRights() throws Exception {
        String token = admin();
        long all = jdbc.queryForObject("select count(*) from sys_company", Long.class);
        // The count equals the whole table, so this list applies no data-rights filter.
        assertEquals(all, call(token, "/system/company/list").getLongValue("count"));
        assertEquals("108", call(token, "/system/company/list", "orgCode", "108").getJSONArray("data").getJSONObject(0).getString("orgCode"));
        // listByAuth matches the admin's own sys_user_data_auth rows, taking user_id 1 as the
        // admin.
        assertEquals((long) jdbc.queryForObject("select count(*) from sys_user_data_auth where user_id = 1", Long.class),
                call(token, "/system/company/listByAuth").getLongValue("count"));
        String name = unique("c");
        int userId = newUser(name, "");
        try {
            // A new user has no data-right rows and so sees zero companies.
            assertEquals(0, call(login(name, "123456"), "/system/company/listByAuth").getLongValue("count"));
        } finally {
            dropUser(userId);
        }
    }

    @Test
    public void themeFilesAndUserTheme() throws Exception {
        String name = unique("t");
        int userId = newUser(name, "");
        try {
            String token = login(name, "123456");
            assertTrue(call(token, "/system/theme").getString("data").contains("\"name\""));
            assertTrue(call(token, "/system/theme/tpl").getString("data").contains("{{d.color.main}}"));
            // A user with no saved theme gets null data.
            assertNull(call(token, "/system/theme/user").get("data"));
            call(token, "/system/theme/add", "theme", "{\"name\":\"blue\"}");
            call(token, "/system/theme/add", "theme", "{\"name\":\"green\"}");
            // After two adds the user's theme is the later one, so a second add does not keep the
            // first.
            assertEquals("{\"name\":\"green\"}", call(token, "/system/theme/user").getString("data"));
        } finally {
            // The theme rows go first, since dropUser leaves sys_user_theme alone.
            jdbc.update("delete from sys_user_theme where user_id = ?", userId);
            dropUser(userId);
        }
    }
}
