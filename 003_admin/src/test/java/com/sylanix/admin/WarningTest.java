/*
 * Runs queryWarningSettlement first under the default profile, expecting no new /robot/send
 * request, then with the active field set to "prod" through reflection, expecting the DingTalk and
 * WeChat posts.
 */
package com.sylanix.admin;

import com.alibaba.fastjson.JSONObject;
import com.sylanix.admin.module.seller.scheduled.sellerScheduled;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 7: the 6:00/14:00 warning count goes to the DingTalk and WeChat webhooks only with profile prod. */
public class WarningTest extends MyjTestBase {

    @Autowired
    private sellerScheduled scheduled;

    @Test
    public void warningGoesToDingTalkAndWeChatOnlyInProd() throws Exception {
        apply("TJ7A");
        // The test takes a baseline rather than assuming zero, so requests from earlier tests
        // don't break the check.
        int ding = http("/robot/send", "").size();
        scheduled.queryWarningSettlement();
        assertEquals(ding, http("/robot/send", "").size());
        ReflectionTestUtils.setField(scheduled, "active", "prod");
        try {
            scheduled.queryWarningSettlement();
        } finally {
            ReflectionTestUtils.setField(scheduled, "active", "dev");
        }
        JSONObject body = JSONObject.parseObject(http("/robot/send", "未上传平台的结算单有").get(0).getString("body"));
        assertTrue(body.getJSONObject("at").getBoolean("isAtAll"));
        assertTrue(body.getJSONObject("text").getString("content").contains("S001有"));
        assertEquals(1, http("/cgi-bin/webhook/send", "未上传平台的结算单有").size());
    }
}
