/*
 * Handles POST /api/InvoiceRed/pushRed by logging the incoming body and delegating it unparsed to
 * the injected IInvoiceRed bean. The resulting SfyResult is returned as a fastjson-built JSON
 * string.
 */
package com.meltadex.admin.module.remote.api;

import com.alibaba.fastjson.JSONObject;
import com.meltadex.admin.common.BaseController;
import com.meltadex.admin.module.remote.domain.SfyResult;
import com.meltadex.admin.module.remote.handler.IInvoiceRed;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/InvoiceRed")
public class InvoiceRedApi extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(InvoiceRedApi.class);

    @Autowired
    private IInvoiceRed red;

    @ResponseBody
    @RequestMapping(value = "/pushRed", method = RequestMethod.POST)
    public String pushRed(@RequestBody String inJson) {
        // The log is written before the handler call, so a request that later fails still leaves
        // its input in the log.
        log.info("发票红冲request：{}", inJson);
        SfyResult result = red.pushRed(inJson);
        // Because the method returns a String, Spring sends this text unchanged instead of
        // converting the SfyResult object itself.
        return JSONObject.toJSONString(result);
    }

}
