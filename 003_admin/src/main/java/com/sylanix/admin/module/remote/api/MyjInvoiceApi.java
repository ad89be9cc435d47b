/*
 * Exposes POST endpoints under /api/MyjInvoice that take settlement pushes, settlement re-pushes,
 * settlement void or delete requests, and device-status queries. The three settlement endpoints
 * share one pattern. Each reads the order number from the body and the sign header, checks them
 * with doDecipher against the configured appCode and secretKey, and passes the settlement to
 * IMyjInvoiceService only when they match. Any exception is logged and turned into a FAIL result
 * instead of being thrown. queryDeviceStatus maps tax numbers to operator codes through
 * OperatorMappingService, calls a remote GET endpoint with configured headers, and merges operator
 * data back into the returned status list.
 */
package com.sylanix.admin.module.remote.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sylanix.admin.common.BaseController;
import com.sylanix.admin.common.utils.EncryptUtil;
import com.sylanix.admin.common.utils.HttpClientUtils;
import com.sylanix.admin.module.remote.domain.MyjResult;
import com.sylanix.admin.module.remote.domain.Result;
import com.sylanix.admin.module.remote.domain.SettlementTo;
import com.sylanix.admin.module.remote.handler.IMyjInvoiceService;
import com.sylanix.admin.module.seller.domain.OperatorMapping;
import com.sylanix.admin.module.seller.service.OperatorMappingService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/MyjInvoice")
public class MyjInvoiceApi extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(MyjInvoiceApi.class);

    @Autowired
    private OperatorMappingService operatorMappingService;
    @Autowired
    private IMyjInvoiceService myjInvoiceService;

    /**
     * Appended last in the string that doDecipher hashes, after appCode and the order number.
     */
    @Value("${myj.secretKey}")
    private String secretKey;

    @Value("${myj.appCode}")
    private String appCode;

    /**
     * Sent as the action header; with uiaSign, tenantId and authentication it makes up the header
     * set of the device-status GET to baseUrl.
     */
    @Value("${calnelor.apollo.http.action.deviceStatus}")
    private String deviceStatusAction;
    @Value("${calnelor.apollo.http.baseUrl}")
    private String baseUrl;

    @Value("${calnelor.apollo.http.uiaSign}")
    private String uiaSign;

    @Value("${calnelor.apollo.http.tenantId}")
    private String tenantId;

    @Value("${calnelor.apollo.http.authentication}")
    private String authentication;

    @ResponseBody
    @RequestMapping(method = RequestMethod.POST, value = "/apply")
    public MyjResult apply(HttpServletRequest request, @RequestBody SettlementTo settlement) {
        log.info("MFS推送结算单request：{}", JSONObject.toJSONString(settlement));
        MyjResult result = new MyjResult();
        try {
            if(settlement != null) {
                String orderNo = settlement.getOrderNo();
                String sign = request.getHeader("sign");
                // If the sign header is absent, doDecipher throws on the null sign, and the catch
                // below returns the generic FAIL message.
                boolean isDecipher = doDecipher(orderNo, sign);
                if(isDecipher) {
                    result = myjInvoiceService.validSettlement(settlement);
                    if(result.isSucc()) {
                        result = myjInvoiceService.dealSettlement(settlement);
                    }
                } else {
                    result.setResult(MyjResult.FAIL).setResultMsg("请求不合法");
                }
            } else {
                result = MyjResult.fail("结算单信息为空，请重确认");
            }
        } catch (Exception e) {
            // By this point result may already hold a service result; setResult overwrites it in
            // place with FAIL and the generic message.
            log.error("", e);
            result.setResult(MyjResult.FAIL).setResultMsg("结算单信息异常，请重新同步");
        }
        log.info("respose：{}",JSONObject.toJSONString(result));
        return result;
    }

    @ResponseBody
    @RequestMapping(method = RequestMethod.POST, value = "/reUpload")
    public MyjResult reUpload(HttpServletRequest request, @RequestBody SettlementTo settlement) {
        log.info("MFS重推结算单request：{}", JSONObject.toJSONString(settlement));
        MyjResult result = new MyjResult();
        try {
            if(StringUtils.isNotEmpty(settlement.getOrderNo())) {
                String orderNo = settlement.getOrderNo();
                String sign = request.getHeader("sign");
                boolean isDecipher = doDecipher(orderNo, sign);
                if(isDecipher) {
                    result = myjInvoiceService.reUploadSettlement(settlement);
                } else {
                    result.setResult(MyjResult.FAIL).setResultMsg("请求不合法");
                }
            } else {
                result = MyjResult.fail("结算单信息为空，请重确认");
            }
        } catch (Exception e) {
            log.error("", e);
            result.setResult(MyjResult.FAIL).setResultMsg("结算单信息异常，请重新同步");
        }
        log.info("respose：{}",JSONObject.toJSONString(result));
        return result;
    }

    @ResponseBody
    @RequestMapping(method = RequestMethod.POST, value = "/depose")
    public MyjResult depose(HttpServletRequest request, @RequestBody SettlementTo settlement) {
        log.info("MFS作废、删除结算单request：{}", JSONObject.toJSONString(settlement));
        MyjResult result = new MyjResult();
        try {
            if(settlement != null) {
                String orderNo = settlement.getOrderNo();
                String sign = request.getHeader("sign");
                boolean isDecipher = doDecipher(orderNo, sign);
                if(isDecipher) {
                    result = myjInvoiceService.depose(settlement);
                } else {
                    result.setResult(MyjResult.FAIL).setResultMsg("请求不合法");
                }
            } else {
                result = MyjResult.fail("结算单信息为空，请重确认");
            }
        } catch (Exception e) {
            log.error("", e);
            result.setResult(MyjResult.FAIL).setResultMsg("结算单信息异常，请重新同步");
        }
        log.info("respose：{}",JSONObject.toJSONString(result));
        return result;
    }


    @ResponseBody
    @RequestMapping(value = "/queryDeviceStatus", method = RequestMethod.POST)
    public JSONObject queryDeviceStatus(@RequestBody String param){
        log.info("MYJ查询税盘状态request：{}", JSONObject.toJSONString(param));
        String result = "";
        if(!StringUtils.isEmpty(param)) {
            JSONObject json = JSONObject.parseObject(param);
            List<String> taxNumList = Arrays.asList(json.getString("accounts").split(","));
            List<OperatorMapping> operatorList = operatorMappingService.queryOperator(taxNumList);
            List<String> miCodeList = operatorList.stream().map(operator -> operator.getOperatorCode()).collect(Collectors.toList());
            // Joins operator codes with commas, adding a separator only once miCode is non-empty,
            // so codes [m1, m2] give "m1,m2".
            String miCode = "";
            for(String mi : miCodeList) {
                if(!StringUtils.isEmpty(miCode)){
                    miCode += ",";
                }
                miCode += mi;
            }
            List<NameValuePair> paramsList = new ArrayList<>();
            // Operator codes, not tax numbers, are what the remote call receives, tagged with
            // accountType mi.
            paramsList.add(new BasicNameValuePair("accountType", "mi"));
            paramsList.add(new BasicNameValuePair("accounts", miCode));
            Map<String, String> headerMap = new HashMap<>();
            headerMap.put("uiaSign", uiaSign);
            headerMap.put("authentication", authentication);
            headerMap.put("action", deviceStatusAction);
            headerMap.put("tenantId", tenantId);
            Result<String> r = HttpClientUtils.doGet(baseUrl, paramsList, headerMap);
            result = r.getData();
            // Only the result object of the response is kept; its status array is edited in place
            // and becomes the returned body.
            JSONObject jResult = JSONObject.parseObject(result).getJSONObject("result");
            JSONArray statusArray = jResult.getJSONArray("status");
            // enrich each device status with the mapped operator's tax and company data
            for(int i=0; i<statusArray.size(); i++) {
                JSONObject j = statusArray.getJSONObject(i);
                for(OperatorMapping operator:operatorList) {
                    // Each status entry is compared by account with every operator; if codes
                    // repeat, the last matching operator's fields win.
                    if(j.getString("account").equals(operator.getOperatorCode()) ) {
                        j.put("taxNum", operator.getTaxNum());
                        j.put("operatorName", operator.getOperatorName());
                        j.put("companyName", operator.getCompanyName());
                    }
                }
            }
            result = jResult.toJSONString();
        }
        log.info("MYJ查询税盘状态respose：{}", JSONObject.toJSONString(result));
        return JSONObject.parseObject(result);
    }


    // the sign header must equal md5(appCode + orderNo + secretKey)
    public boolean doDecipher(String orderNo, String sign) {
        String key = EncryptUtil.md5Encrypt(appCode + orderNo + secretKey);
        // MessageDigest.isEqual compares the two byte arrays in time that does not depend on where
        // they first differ; the sign must match md5Encrypt's output exactly, including letter
        // case.
        if(MessageDigest.isEqual(sign.getBytes(StandardCharsets.UTF_8), key.getBytes(StandardCharsets.UTF_8))) {
            return true;
        }
        return false;
    }


    /**
     * Prints the sign doHecipher-style callers must send, built by concatenating the three parts
     * in the same order doDecipher uses: app code, order number, secret key.
     */
    public static void main(String[] args) {
        String key = EncryptUtil.md5Encrypt("APP_CODE_PLACEHOLDER" + "ORDER_NO_PLACEHOLDER" + "SECRET_KEY_PLACEHOLDER");
        System.out.println(key);
    }
}
