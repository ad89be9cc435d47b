/*
 * Exposes one POST endpoint that takes the raw request body as a string and hands it unchanged to
 * the injected IAffair bean. That bean's SfyResult is returned as the response body.
 */
package com.meltadex.admin.module.remote.api;

import com.meltadex.admin.common.BaseController;
import com.meltadex.admin.module.remote.domain.SfyResult;
import com.meltadex.admin.module.remote.handler.IAffair;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/affiar")
public class AffairApi extends BaseController {

    @Autowired
    private IAffair affair;

    @ResponseBody
    @RequestMapping(value = "/pushAffair", method = RequestMethod.POST)
    public SfyResult pushAffair(@RequestBody String inJson) {
        // No parsing happens here. Spring rejects a missing body before this method runs, because
        // @RequestBody is required by default.
        return affair.pushAffair(inJson);
    }



}
