/*
 * Exposes settlement endpoints under /api/oa, backed by the IInvoice bean registered under the
 * name OAInvoice. The apply endpoint validates the settlement through validSettlement and calls
 * dealSettlement only when validation succeeds, so processing never runs on rejected input. Any
 * exception during apply is caught and reported as a failure result. The callback endpoint logs
 * its body and answers with success.
 */
package com.meltadex.admin.module.remote.api;

import com.alibaba.fastjson.JSONObject;
import com.meltadex.admin.common.BaseController;
import com.meltadex.admin.module.remote.domain.SettlementTo;
import com.meltadex.admin.module.remote.domain.SfyResult;
import com.meltadex.admin.module.remote.handler.IInvoice;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/oa")
public class OAInvoiceApi extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(OAInvoiceApi.class);

    /**
     * Selected by bean name because another IInvoice bean, XplanInvoice, implements the same
     * interface for the /api/xplan endpoints.
     */
    @Resource(name = "OAInvoice")
    private IInvoice oaInvoice;


    /**
     * 结算单申请
     *
     * @param settlement
     * @return
     */
    @ResponseBody
    @RequestMapping(value = "/apply", method = RequestMethod.POST)
    public SfyResult apply(@RequestBody SettlementTo settlement) {
        log.info("request：{}", JSONObject.toJSONString(settlement));
        // Initialised before the try so the catch block can mark it failed even if validSettlement
        // throws before assigning a value.
        SfyResult result = new SfyResult();
        try {
            if (settlement != null) {
                result = oaInvoice.validSettlement(settlement);
                // A failed validation result is returned as is, so the caller sees the validator's
                // message. On success it is replaced by the dealSettlement result.
                if (result.isSucc()) {
                    result = oaInvoice.dealSettlement(settlement);
                }
            } else {
                // A null settlement skips both handler calls and produces a failure result.
                result = SfyResult.fail("结算单信息为空，请重确认");
            }
        } catch (Exception e) {
            log.error("",e);
            // If dealSettlement throws, result still holds the successful validation result, and
            // this line overwrites it to a failure.
            result.setResult(SfyResult.FAIL).setResultMsg("结算单信息异常，请重新同步");
        }
        log.info("respose：{}", result.toJson());
        return result;
    }



    @ResponseBody
    @RequestMapping(value = "/redpush", method = RequestMethod.POST)
    public SfyResult redpush(@RequestBody SettlementTo settlement) {
        log.info("request：{}", settlement.toString());
        SfyResult result = new SfyResult();
        log.info("respose：{}", result.toString());
        return result;
    }


    @ResponseBody
    @RequestMapping(value = "/cancel", method = RequestMethod.POST)
    public SfyResult cancel(@RequestBody SettlementTo settlement) {
        log.info("request：{}", settlement.toString());
        SfyResult result = new SfyResult();
        log.info("respose：{}", result.toString());
        return result;
    }


    @ResponseBody
    @RequestMapping(value = "/callback", method = RequestMethod.POST)
    public SfyResult callback(@RequestBody String jsonData) {
        log.info("request：{}", jsonData);
        SfyResult result = new SfyResult();
        // The body is logged but never inspected, so each callback receives a success result.
        return result.setResult(SfyResult.SUCC);
    }
}
