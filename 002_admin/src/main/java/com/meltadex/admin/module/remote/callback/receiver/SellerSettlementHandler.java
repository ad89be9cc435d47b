/*
 * Processes settlement and invoice feedback messages, branching on the eventType, operationType
 * and interfaceType header values. An invoiceMDResult event with invoiceDepose and result "-1"
 * stores the result message on the invoice named in the header. Any other event reads a
 * settlementResult object and may split a blue invoice number out of the settlement number. From
 * the result code and the presence of interfaceType it sets a settlement status, writes the
 * message to the settlement or invoice, and sends a settlement callback. Any exception is caught
 * and logged.
 */
package com.meltadex.admin.module.remote.callback.receiver;

import com.alibaba.fastjson.JSONObject;
import com.meltadex.admin.common.constan.OptTypeEnum;
import com.meltadex.admin.common.constan.SettlementEnum;
import com.meltadex.admin.module.remote.callback.sender.Callback;
import com.meltadex.admin.module.remote.domain.SfyResult;
import com.meltadex.admin.module.seller.domain.SellerInvoiceMain;
import com.meltadex.admin.module.seller.domain.Settlement;
import com.meltadex.admin.module.seller.mapper.SellerInvoiceMapper;
import com.meltadex.admin.module.seller.mapper.SettlementMapper;
import com.calnelor.apollo.msg.SealedMessage;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class SellerSettlementHandler {

    private static final Logger log = LoggerFactory.getLogger(SellerSettlementHandler.class);

    @Autowired
    private SettlementMapper settlementMapper;

    @Autowired
    private SellerInvoiceMapper sellerInvoiceMapper;

    @Autowired
    private Callback callback;

    /**
     * Runs asynchronously; every exception inside is caught and only logged.
     */
    @Async("mdcAsync")
    public void handle(SealedMessage sealedMessage) {

        Object obj = sealedMessage.getPayload().getObj();

        try {
            Map<String, String> othersMap = sealedMessage.getHeader().getOthers();
            String interfaceType = othersMap.get("interfaceType");
            String operationType = othersMap.get("operationType");
            String eventType = othersMap.get("eventType");
            JSONObject jsonObjectObj = null;
            if (null != eventType && "invoiceMDResult".equals(eventType)) {
                if (null != operationType && "invoiceDepose".equals(operationType)) {
                    jsonObjectObj = JSONObject.parseObject((String) obj).getJSONObject("settlementResult");
                    String invoiceNo = othersMap.get("invoiceNo");
                    String invoiceCode = othersMap.get("invoiceCode");
                    String result = othersMap.get("result");
                    // Only result "-1" writes the message; other results in this branch do nothing
                    // and send no callback.
                    if ("-1".equals(result)) {
                        SellerInvoiceMain updateEntity = new SellerInvoiceMain();
                        updateEntity.setInvoiceCode(invoiceCode);
                        updateEntity.setInvoiceNo(invoiceNo);
                        updateEntity.setResultMsg(othersMap.get("resultMsg"));
                        sellerInvoiceMapper.updateByInvoiceNoAndCode(updateEntity);
                    }
                }
            } else {
                Settlement sellerSettlementMain = new Settlement();
                // With interfaceType set, the payload is a JSON string. Without it, the payload
                // must be a Map whose settlementResult entry holds JSON text.
                if (StringUtils.isNotBlank(interfaceType)) {
                    jsonObjectObj = JSONObject.parseObject((String) obj).getJSONObject("settlementResult");
                } else {
                    Map<String, String> resultMap = (Map) obj;
                    jsonObjectObj = JSONObject.parseObject(resultMap.get("settlementResult"));
                }

                String settlementNo = jsonObjectObj.get("settlementNo").toString();
                String blueInvoiceNo = "";
                // "S100-x_B200" yields settlement number "S100" and blue invoice number "B200".
                // The part after the first dash must contain an underscore, or the index error
                // ends in the catch below.
                if (settlementNo.contains("-")) {
                    String[] arr = jsonObjectObj.get("settlementNo").toString().split("-");
                    settlementNo = arr[0];
                    blueInvoiceNo = arr[1].split("_")[1];
                }
                // A missing result or resultMsg key throws, and the message is only logged.
                String resultCode = jsonObjectObj.get("result").toString();
                String resultMsg = jsonObjectObj.get("resultMsg").toString();

                sellerSettlementMain.setSettlementNo(settlementNo);

                // Without interfaceType, result "1" does nothing and any other result means FAIL
                // with a callback. With interfaceType, "1" means ACCEPTED and anything else FAIL,
                // always with a callback.
                boolean flag = false;
                if (!"1".equals(resultCode)
                        && !StringUtils.isNotBlank(interfaceType)) {
                    sellerSettlementMain.setSettlementStatus(SettlementEnum.SettlementStatus.FAIL.getCode());
                    flag = true;
                }

                if (StringUtils.isNotBlank(interfaceType))
                {
                    if ("1".equals(resultCode))
                    {
                        sellerSettlementMain.setSettlementStatus(SettlementEnum.SettlementStatus.ACCEPTED.getCode());
                    }
                    else {
                        sellerSettlementMain.setSettlementStatus(SettlementEnum.SettlementStatus.FAIL.getCode());
                    }
                    flag = true;
                }

                if (flag) {
                    SfyResult result = new SfyResult();
                    // With a blue invoice number, the settlement row is not written here. Only
                    // result "-1" stores the message on the invoice found by settlement and blue
                    // invoice number, which must exist.
                    if (!"".equals(blueInvoiceNo)) {
                        result.setInvoiceNo(blueInvoiceNo);
                        result.setOptType(OptTypeEnum.REDRUSH_FAIL_CALLBACK.getCode());
                        if ("-1".equals(resultCode)) {
                            SellerInvoiceMain updateInvoice = sellerInvoiceMapper.selectBySettlementNo(settlementNo, blueInvoiceNo);
                            updateInvoice.setResultMsg(resultMsg);
                            sellerInvoiceMapper.updateById(updateInvoice);
                        }
                    } else {
                        // Without a blue invoice number, the chosen status and message are written
                        // to the settlement.
                        result.setOptType(OptTypeEnum.UPLOAD_FAIL_CALLBACK.getCode());
                        sellerSettlementMain.setResultMsg(resultMsg);
                        settlementMapper.updateSettlementResult(sellerSettlementMain);
                    }
                    result.setSettlementNo(settlementNo);
                    // Only result "1" reports SUCC; the callback always carries the original
                    // message.
                    result.setResult("1".equals(resultCode) ? SfyResult.SUCC : SfyResult.FAIL).setResultMsg(resultMsg);
                    callback.settlementCallback(result);
                }

            }
        } catch (Exception e) {
            log.error("结算单反馈处理异常：{}", e);
        }
    }

}
