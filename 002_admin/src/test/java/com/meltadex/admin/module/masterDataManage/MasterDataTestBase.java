/*
 * Holds the token that admin() returns before every test and stamps it on requests through auth
 * and json, so subclasses never log in themselves.
 */
package com.meltadex.admin.module.masterDataManage;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.meltadex.admin.BaseWebTest;

import org.junit.Before;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.transaction.annotation.Transactional;

/**
 * 主数据/规则配置测试基类：每个测试在事务中执行并回滚；以种子账号 admin 登录。
 */
@Transactional
public abstract class MasterDataTestBase extends BaseWebTest {

    private String token;

    @Before
    public void loginAdmin() throws Exception {
        // Runs before each test, so every request in a test carries a token obtained for that
        // test.
        token = admin();
    }

    /** 带登录令牌的请求 */
    protected MockHttpServletRequestBuilder auth(MockHttpServletRequestBuilder rb) {
        return rb.header("X-Access-Token", token);
    }

    /** 带登录令牌的 JSON 请求 */
    protected MockHttpServletRequestBuilder json(String url, String body) {
        // Chains auth onto a POST, so JSON calls carry the same token as form calls.
        return auth(post(url)).contentType(MediaType.APPLICATION_JSON).content(body);
    }
}
