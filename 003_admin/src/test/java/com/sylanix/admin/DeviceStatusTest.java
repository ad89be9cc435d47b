/*
 * Posts two tax numbers to queryDeviceStatus. The app should map them through seeded
 * sys_operator_mapping rows to MI accounts, ask the HTTP double for their status, and return each
 * status merged with the account's tax number, operator name and company name.
 */
package com.sylanix.admin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.springframework.http.MediaType;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

/** Job 3: POST /api/MyjInvoice/queryDeviceStatus (seed rows of sys_operator_mapping, stubs device-status.json). */
public class DeviceStatusTest extends MyjTestBase {

    @Test
    public void asksStatusOfMappedOperatorsAndAddsTheirData() throws Exception {
        String rsp = mvc.perform(post("/api/MyjInvoice/queryDeviceStatus").contentType(MediaType.APPLICATION_JSON)
                .content("{\"accounts\":\"91310000TESTSELL01,91310000TESTSELL02\"}"))
                .andReturn().getResponse().getContentAsString();
        JSONObject first = JSON.parseObject(rsp).getJSONArray("status").getJSONObject(0);
        // The first entry's account is the MI account mapped from the first tax number, not the
        // tax number itself.
        assertEquals("MI0001", first.getString("account"));
        assertEquals("online", first.getString("status"));
        assertEquals("91310000TESTSELL01", first.getString("taxNum"));
        assertEquals("张三", first.getString("operatorName"));
        assertEquals("示例商户一", first.getString("companyName"));
        JSONObject request = http("/device/status", "").get(0);
        // The two accounts are joined by a comma, URL-encoded as %2C, and sent with
        // accountType=mi.
        assertEquals("accountType=mi&accounts=MI0001%2CMI0002", request.getString("query"));
        // The Action header names the remote operation.
        assertEquals("deviceStatus", header(request, "Action"));
    }
}
