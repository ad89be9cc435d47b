/*
 * Accepts POST /api/ErpSalesDetails/pushSalesDetails and passes the raw body string to the
 * injected IErpSalesDetails bean. The list of SfyResult values it produces is returned to the
 * caller as a JSON array string.
 */
package com.meltadex.admin.module.remote.api;

import com.alibaba.fastjson.JSONObject;
import com.meltadex.admin.common.BaseController;
import com.meltadex.admin.module.remote.domain.SfyResult;
import com.meltadex.admin.module.remote.handler.IErpSalesDetails;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/ErpSalesDetails")
public class ErpSalesDetailsApi extends BaseController {

    @Autowired
    private IErpSalesDetails erp;

    @ResponseBody
    @RequestMapping(value = "/pushSalesDetails", method = RequestMethod.POST)
    public String pushSalesDetails(@RequestBody String inJson) {
        // Unlike the other push endpoints, the handler yields a list of results rather than a
        // single one.
        List<SfyResult> result = erp.pushSalesDetails(inJson);
        // Serialised with fastjson here rather than by Spring, which is why the method's return
        // type is String.
        return JSONObject.toJSONString(result);
    }


    }
