/*
 * Receives material category data on POST /api/material/push. A blank body gets a failure result;
 * otherwise the body is delegated to the injected IMaterial bean. Request and response are both
 * logged, and any exception from the handler is caught and turned into a failure result instead of
 * an error response.
 */
package com.meltadex.admin.module.remote.api;

import com.meltadex.admin.common.BaseController;
import com.meltadex.admin.module.remote.domain.SfyResult;
import com.meltadex.admin.module.remote.handler.IMaterial;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/material")
public class MaterialApi extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(MaterialApi.class);

    @Autowired
    private IMaterial material;

    @ResponseBody
    @RequestMapping(value = "/push", method = RequestMethod.POST)
    public SfyResult push(@RequestBody String jsonData) {
        log.info("request：{}", jsonData);
        // Created before the try so the catch block has an object to mark as failed when
        // material.push throws before anything is assigned.
        SfyResult result = new SfyResult();
        try {
            // isBlank treats null, empty and whitespace-only text alike. For example, a body of
            // three spaces returns the failure result without ever calling the handler.
            if (StringUtils.isBlank(jsonData)) {
                result = SfyResult.fail("物料类别为空，请重确认");
            } else {
                result =  material.push(jsonData);
            }
        } catch (Exception e) {
            log.error("",e);
            // The setters chain, so the failure status and its message are set in one statement on
            // the pre-created result.
            result.setResult(SfyResult.FAIL).setResultMsg("同步物料类别异常，请重新同步");
        }
        log.info("respose：{}", result.toJson());
        return result;
    }


}
