/*
 * Handles asynchronous result messages about settlements and invoices, then updates local
 * settlement or invoice rows and passes a MyjResult on to the callback queue. The message header's
 * others map picks the branch: eventType, interfaceType ("ITBus" or not) and operationType decide
 * how the payload is read and where status comes from. Both public methods map a status and result
 * code to a settlement status through setStatus. Neither public method throws: every exception
 * ends in an error log, so a malformed message updates nothing and sends no receipt.
 */
package com.sylanix.admin.module.remote.callback.receiver;

import com.alibaba.fastjson.JSONObject;
import com.sylanix.admin.common.constan.OptTypeEnum;
import com.sylanix.admin.module.remote.callback.sender.Callback;
import com.sylanix.admin.module.remote.domain.MyjResult;
import com.sylanix.admin.module.seller.domain.SellerInvoiceMain;
import com.sylanix.admin.module.seller.domain.Settlement;
import com.sylanix.admin.module.seller.mapper.SellerInvoiceMapper;
import com.sylanix.admin.module.seller.mapper.SettlementMapper;
import com.calnelor.apollo.client.netty.MCFactory;
import com.calnelor.apollo.client.utils.SealedMessageBuilder;
import com.calnelor.apollo.msg.SealedMessage;

import java.util.Date;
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
     * Runs on the executor named "resultAsync", so the caller returns at once. The payload object
     * is a JSON string or, on the non-ITBus path, possibly a Map holding the JSON under
     * "settlementResult".
     */
    @Async("resultAsync")
    public void handle(SealedMessage sealedMessage) {
        Object obj = sealedMessage.getPayload().getObj();

        try {
            Map<String, String> othersMap = sealedMessage.getHeader().getOthers();
            String interfaceType = othersMap.get("interfaceType");
            String operationType = othersMap.get("operationType");
            String eventType = othersMap.get("eventType");
            // Invoice-result messages with operationType "invoiceDepose" are only parsed here;
            // nothing is written or queued for them.
            if (null != eventType && "invoiceMDResult".equals(eventType)) {
                if (null != operationType && "invoiceDepose".equals(operationType)) {
                    JSONObject payloadObj = JSONObject.parseObject((String)obj).getJSONObject("settlementResult");
                    String invoiceNo = payloadObj.get("invoiceNo").toString();
                    String invoiceCode = payloadObj.get("invoiceCode").toString();
                    String result = payloadObj.get("result").toString();
                    if ("-1".equals(result)) {
                    }
                }
            } else {
                Settlement main = new Settlement();
                JSONObject payloadObj;
                String status;
                // For ITBus the settlementResult wrapper is optional, and the status comes from
                // the header's "pt_status" rather than from the payload.
                if (StringUtils.isNotBlank(interfaceType) && "ITBus".equals(interfaceType)) {
                    payloadObj = JSONObject.parseObject((String) obj);
                    if (payloadObj.containsKey("settlementResult")) {
                        payloadObj = (JSONObject) payloadObj.get("settlementResult");
                    }
                    status = othersMap.get("pt_status");
                } else {
                    // Without interfaceType the payload must hold a "settlementResult" entry,
                    // either as a Map value or as a key of the JSON string, and the status is read
                    // from inside that object.
                    if (obj instanceof Map){
                        Map<String, String> resultMap = (Map<String, String>) obj;
                        payloadObj = JSONObject.parseObject(resultMap.get("settlementResult"));
                    } else {
                        payloadObj = JSONObject.parseObject((String) obj).getJSONObject("settlementResult");
                    }
                    status = String.valueOf(payloadObj.get("status"));
                }
                String settlementNo = String.valueOf(payloadObj.get("settlementNo"));
                String blueInvoiceNo = "";
                // A settlement number with a dash also carries a blue invoice number after an
                // underscore. For example, "S100-X_B200" gives settlementNo "S100" and
                // blueInvoiceNo "B200". A dash part with no underscore throws, and the outer catch
                // logs it.
                if (settlementNo.contains("-")) {
                    String[] arr = String.valueOf(payloadObj.get("settlementNo")).split("-");
                    settlementNo = arr[0];
                    blueInvoiceNo = arr[1].split("_")[1];
                }

                String resultCode = String.valueOf(payloadObj.get("result"));
                String resultMsg = String.valueOf(payloadObj.get("resultMsg"));
                main.setOrderNo(settlementNo);
                boolean flag = false;
                // The flag marks when a callback is produced. On the non-ITBus path that happens
                // only for a result other than "1", with status "00". A non-ITBus success does
                // nothing further. ITBus always proceeds, with the status taken from setStatus.
                if (!"1".equals(resultCode) && !StringUtils.isNotBlank(interfaceType)){
                    //上传失败直接更新上传明细结果
                    main.setSettlementStatus("00");
                    flag = true;
                }

                //传业务类型则是新接口iTbus
                if(StringUtils.isNotBlank(interfaceType)){
                    setStatus(main, status, resultCode);
                    flag = true;
                }

                if(flag) {
                    MyjResult result = new MyjResult();
                    // With a blue invoice number, the settlement row is not updated. When the
                    // result is "-1" the invoice's result message is stored instead. If no invoice
                    // matches, the null row throws, so the receipt and the callback are skipped.
                    if(!"".equals(blueInvoiceNo)){
                        result.setInvoiceNo(blueInvoiceNo);
                        //发送贵方回调操作类型
                        result.setOperateType(OptTypeEnum.UPLOAD_REDSETTLEMENT_CALLBACK.getCode());
                        if ("-1".equals(resultCode)) {
                            SellerInvoiceMain updateInvoice = sellerInvoiceMapper.selectBySettlementNo(settlementNo,blueInvoiceNo);
                            updateInvoice.setResultMsg(resultMsg);
                            sellerInvoiceMapper.updateById(updateInvoice);
                        }
                    } else {
                        //更新结算
                        result.setOperateType(status);
                        main.setResultMsg(resultMsg);
                        main.setUpdateTime(new Date());
                        main.setResponseTime(new Date());
                        settlementMapper.updateSettlementResult(main);
                    }
                    result.setOrderNo(settlementNo);
                    result.setResultMsg(resultMsg);
                    //1-请求成功 0-请求失败。
                    if ("1".equals(resultCode)) {
                        result.setResult(MyjResult.SUCC);
                    } else {
                        result.setResult(MyjResult.FAIL);
                    }
                    //主辅流返回处理
                    try {
                        result.setMsgId(sealedMessage.getHeader().getMsgId());
                        result.setRequestName(sealedMessage.getHeader().getRequestName());
                        result.setSourceUserId(sealedMessage.getHeader().getUserId());
                        // The receipt is sent before queuing, and its failure is only printed, so
                        // the callback is still queued.
                        MCFactory.getInstance().sendMessage(SealedMessageBuilder.buildReceiptMessage(sealedMessage,true,"消息已接收"));
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }

                    // Blocks while the shared callback queue is full.
                    callback.settlementCallback(result);
                }
            }
        } catch (Exception e) {
            log.error("{}", e);
        }
    }

    /**
     * A success status needs resultCode "1". Then status "1" gives "03", "0" gives "07" and "9"
     * gives "09". Any other combination, including a null status, gives "00".
     */
    private void setStatus(Settlement sellerSettlementMain, String status, String resultCode) {
        if ("1".equals(status) && "1".equals(resultCode)) {
            sellerSettlementMain.setSettlementStatus("03");
        } else if ("0".equals(status) && "1".equals(resultCode)){
            sellerSettlementMain.setSettlementStatus("07");
        } else if ("9".equals(status) && "1".equals(resultCode)){
            sellerSettlementMain.setSettlementStatus("09");
        } else {
            sellerSettlementMain.setSettlementStatus("00");
        }
    }


    /**
     * 处理结算单动作结果
     *
     * @param sealedMessage
     */
    public void handleAction(SealedMessage sealedMessage) {
        Object obj = sealedMessage.getPayload().getObj();
        try {
            Map<String, String> othersMap = sealedMessage.getHeader().getOthers();
            String eventType = othersMap.get("eventType");
            JSONObject jsonObjectObj = null;
            // Only "settlementActionResult" events are handled. The status comes from the header's
            // "status", while settlementNo, result and resultMsg must all be in the JSON payload,
            // or toString on a missing key throws and the error is logged.
            if (null != eventType && "settlementActionResult".equals(eventType)) {
                jsonObjectObj = JSONObject.parseObject((String) obj);
                Settlement sellerSettlementMain = new Settlement();
                sellerSettlementMain.setOrderNo(jsonObjectObj.get("settlementNo").toString());
                setStatus(sellerSettlementMain, othersMap.get("status"), jsonObjectObj.get("result").toString());
                sellerSettlementMain.setResultMsg(jsonObjectObj.get("resultMsg").toString());
                sellerSettlementMain.setUpdateTime(new Date());
                sellerSettlementMain.setResponseTime(new Date());
                settlementMapper.updateSettlementResult(sellerSettlementMain);
            }
        } catch (Exception e) {
            log.error("{}", e);
        }
    }
}
