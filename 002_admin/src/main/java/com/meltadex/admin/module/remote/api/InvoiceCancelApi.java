/*
 * Handles POST /api/InvoiceCancel/pushCancel by logging the raw request body and passing it to the
 * injected IInvoiceCancel bean. That bean's single SfyResult is written back as a JSON string
 * built with fastjson.
 */
package com.meltadex.admin.module.remote.api;

import com.alibaba.fastjson.JSONObject;
import com.meltadex.admin.common.BaseController;
import com.meltadex.admin.module.remote.domain.SfyResult;
import com.meltadex.admin.module.remote.handler.IInvoiceCancel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/InvoiceCancel")
public class InvoiceCancelApi extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(InvoiceCancelApi.class);

    @Autowired
    private IInvoiceCancel cancel;

    @ResponseBody
    @RequestMapping(value = "/pushCancel", method = RequestMethod.POST)
    public String pushCancel(@RequestBody String inJson) {
        // The full request body is logged at info level before delegation, so the input is
        // recorded even when the handler then throws.
        log.info("发票作废request：{}", inJson);
        SfyResult result = cancel.pushCancel(inJson);
        // Returning a String makes Spring write this text as is, so the response's JSON shape
        // comes from fastjson rather than from a configured message converter.
        return JSONObject.toJSONString(result);
    }
}
