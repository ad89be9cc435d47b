/*
 * Exposes settlement endpoints under /api/xplan, backed by the IInvoice bean named XplanInvoice.
 * The apply endpoint runs a two-step flow: validSettlement first, then dealSettlement only if
 * validation reports success. Exceptions from either step are caught, logged and converted into a
 * failure result, and both request and response are logged.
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
@RequestMapping("/api/xplan")
public class XplanInvoiceApi extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(XplanInvoiceApi.class);

    /**
     * Injection is by name so that this controller receives the XplanInvoice implementation rather
     * than the OAInvoice one used under /api/oa.
     */
    @Resource(name = "XplanInvoice")
    private IInvoice xplanInvoice;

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
        // Pre-created so that the catch block always has an object to set to failure.
        SfyResult result = new SfyResult();
        try {
            if (settlement != null) {
                result = xplanInvoice.validSettlement(settlement);
                // When validation fails, its result, including its message, goes back to the
                // caller unchanged, and dealSettlement is not called.
                if (result.isSucc()) {
                    result = xplanInvoice.dealSettlement(settlement);
                }
            } else {
                // A null settlement gets a failure result without either handler call being made.
                result = SfyResult.fail("结算单信息为空，请重确认");
            }
        } catch (Exception e) {
            log.error("",e);
            // This overwrites whatever result currently holds, including a successful validation
            // result when dealSettlement was the step that threw.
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

}
