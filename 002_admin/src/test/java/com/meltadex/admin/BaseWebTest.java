/*
 * Abstract base for Spring Boot integration tests that boot the whole application and drive it
 * through MockMvc. A static initialiser runs once per JVM, before Spring starts: it reserves a
 * free port, sets it as the netty port system property and starts a PlatformServer in-process
 * there. Each test gets a fresh MockMvc whose chain wraps the request before Shiro sees it.
 * Helpers post form requests, log in, and create and drop throwaway users through the admin
 * endpoints and JdbcTemplate.
 */
package com.meltadex.admin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.catalina.servlet4preview.http.PushBuilder;
import org.apache.catalina.servlet4preview.http.ServletMapping;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.filter.OncePerRequestFilter;

import stubs.platform.PlatformServer;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/**
 * The app against MariaDB (database meltadex with schema.sql loaded) and an in-process platform
 * stand-in on a free port, shared by all tests of the JVM (MCFactory is a process-wide singleton).
 */
@RunWith(SpringRunner.class)
@SpringBootTest
public abstract class BaseWebTest {

    /**
     * The platform server prints into this buffer with autoflush on, and nothing clears it, so
     * checks should search its text for content rather than count it.
     */
    protected static final ByteArrayOutputStream RECORD = new ByteArrayOutputStream();
    protected static final PlatformServer PLATFORM = new PlatformServer(new PrintStream(RECORD, true));
    protected static final int PORT;

    static {
        // Port 0 lets the OS pick a free port; the socket closes at the end of the try, which
        // frees that port for the server.
        try (ServerSocket s = new ServerSocket(0)) {
            PORT = s.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // This must happen before the Spring context starts, which is why it sits in a static
        // initialiser and not in a @Before method.
        System.setProperty("calnelor.apollo.netty.port", String.valueOf(PORT));
        try {
            // A failure here becomes an ExceptionInInitializerError and fails every test class
            // that extends this one in the JVM.
            PLATFORM.start(PORT);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    protected MockMvc mvc;

    @Autowired
    protected ApplicationContext context;

    @Autowired
    protected JdbcTemplate jdbc;

    /**
     * The shiro filter as in the app; in front of it, the request is given Tomcat's
     * servlet4preview type, which SysMenuController's handler methods take (a Tomcat request has it).
     */
    @Before
    public void setUpMvc() {
        Filter tomcatType = new OncePerRequestFilter() {
            @Override
            protected void doFilterInternal(javax.servlet.http.HttpServletRequest req, HttpServletResponse res, FilterChain chain)
                    throws ServletException, IOException {
                chain.doFilter(new TomcatTypeRequest(req), res);
            }
        };
        // Filters run in the order given, so each request is wrapped before it reaches Shiro's
        // filter, which is looked up in the context by its bean name.
        mvc = MockMvcBuilders.webAppContextSetup((WebApplicationContext) context)
                .addFilters(tomcatType, context.getBean("shiroFilter", Filter.class)).build();
    }

    /**
     * Delegates everything to the wrapped request and implements only the two methods the
     * interface leaves abstract.
     */
    static class TomcatTypeRequest extends HttpServletRequestWrapper implements org.apache.catalina.servlet4preview.http.HttpServletRequest {
        TomcatTypeRequest(javax.servlet.http.HttpServletRequest request) {
            super(request);
        }

        @Override
        public ServletMapping getServletMapping() {
            return null;
        }

        @Override
        public PushBuilder newPushBuilder() {
            return null;
        }
    }

    /** POST with form params (name, value, ...) and the token when not null; the JSON reply. */
    protected JSONObject call(String token, String url, String... params) throws Exception {
        MockHttpServletRequestBuilder req = post(url);
        if (token != null) {
            req.header("X-Access-Token", token);
        }
        // Params are name, value pairs, so ("a", "1", "b", "2") adds a=1 and b=2; an odd count
        // makes params[i + 1] throw.
        for (int i = 0; i < params.length; i += 2) {
            req.param(params[i], params[i + 1]);
        }
        // The body is parsed whatever the HTTP status, so tests judge 401 and 403 through the JSON
        // code field.
        return JSON.parseObject(mvc.perform(req).andReturn().getResponse().getContentAsString());
    }

    protected String login(String user, String password) throws Exception {
        return call(null, "/login", "username", user, "password", password).getJSONObject("data").getString("token");
    }

    protected String admin() throws Exception {
        return login("admin", "123456");
    }

    /** A new user (password 123456) with the given roles, removed again by {@link #dropUser}. */
    protected int newUser(String name, String roleIds) throws Exception {
        // The reply is ignored; if the add fails, the query below throws
        // EmptyResultDataAccessException because no row has that name.
        call(admin(), "/system/user/add", "userName", name, "nickName", name, "roleIds", roleIds);
        return jdbc.queryForObject("select user_id from sys_user where user_name = ?", Integer.class, name);
    }

    protected void dropUser(int userId) {
        // Link rows go before the user row, so none are left pointing at a removed user;
        // sys_user_theme is not touched here.
        jdbc.update("delete from sys_user_role where user_id = ?", userId);
        jdbc.update("delete from sys_user_data_auth where user_id = ?", userId);
        jdbc.update("delete from sys_user where user_id = ?", userId);
    }

    protected static String unique(String prefix) {
        // nanoTime keeps names distinct from rows left by earlier runs against the same database.
        return prefix + System.nanoTime();
    }
}
