/*
 * Accepts a JSON array of Long ids in the request body at seller/settlement/upload, passes it
 * unchanged to SettlementService.upload, and answers with a fixed result once that call returns.
 */
package com.sylanix.admin.module.seller.controller;

import com.sylanix.admin.common.BaseController;
import com.sylanix.admin.common.domain.JsonResult;
import com.sylanix.admin.module.seller.service.SettlementService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("seller/settlement")
public class SettlementController extends BaseController {
    private static final Logger log = LoggerFactory.getLogger(SettlementController.class);

    @Autowired
    private SettlementService settlementService;

    /**
     * No HTTP method is given here, so Spring routes every method on this path to upload.
     */
    @RequestMapping("/upload")
    public JsonResult<Object> upload(@RequestBody Long[] ids) {
        settlementService.upload(ids);
        // The reply never depends on the ids or on what upload did; an exception thrown by the
        // service propagates instead of reaching this line.
        return JsonResult.ok("0", "");
    }
 
}
