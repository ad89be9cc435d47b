/*
 * Handles an asynchronous settlement result message by reading settlementNo, result, resultMsg and
 * status from the payload's settlementResult JSON, and acts only when result is not "1". For a
 * failed plain settlement it sets settlement status 00 with the message and timestamps. For a red
 * settlement, whose number carries a blue invoice number, it stores the message on that invoice
 * when result is "-1". It then sends a receipt for the message and passes a MyjResult to
 * Callback.settlementCallback. Any exception is logged and goes no further.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

@Component
public class AthenaSettlementHandler {
    private static final Logger log = LoggerFactory.getLogger(AthenaSettlementHandler.class);

    @Autowired
    private SettlementMapper settlementMapper;

    @Autowired
    private SellerInvoiceMapper sellerInvoiceMapper;

    @Autowired
    private Callback callback;

    /**
     * Runs on the executor named resultAsync, so errors stay inside this method's catch and never
     * reach the message sender.
     */
    @Async("resultAsync")
    public void handle(SealedMessage sealedMessage){
        Object obj = sealedMessage.getPayload().getObj();

        try{
            // Unchecked cast; if the payload is not a map, the ClassCastException is logged by the
            // outer catch.
            Map<String, String> resultMap = (Map<String, String>)obj;
            JSONObject jsonObjectObj = JSONObject.parseObject(resultMap.get("settlementResult"));
            // get(...).toString() throws when any of the four fields is missing, so an incomplete
            // result is logged and dropped with no update.
            String settlementNo = jsonObjectObj.get("settlementNo").toString();
            String resultCode = jsonObjectObj.get("result").toString();
            String resultMsg = jsonObjectObj.get("resultMsg").toString();
            String status = jsonObjectObj.get("status").toString();

            Settlement sellerSettlementMain = new Settlement();
            String blueInvoiceNo = "";

            // a red settlement number carries the blue invoice number: "<settlementNo>-<x>_<blueInvoiceNo>"
            if (settlementNo.contains("-")){
                // For example, "S1-R_B9" splits into S1 and R_B9, giving settlementNo S1 and
                // blueInvoiceNo B9; a second part without an underscore throws.
                String[] arr = jsonObjectObj.get("settlementNo").toString().split("-");
                settlementNo = arr[0];
                blueInvoiceNo = arr[1].split("_")[1];
            }

            sellerSettlementMain.setOrderNo(settlementNo);

            boolean flag = false;
            // Any code other than "1" counts as failure; a success result produces no update,
            // receipt or callback here.
            if (!"1".equals(resultCode)){
                sellerSettlementMain.setSettlementStatus("00");
                flag = true;
            }

            if (flag){
                MyjResult result = new MyjResult();

                if (!"".equals(blueInvoiceNo)){
                    result.setInvoiceNo(blueInvoiceNo);
                    result.setOperateType(OptTypeEnum.UPLOAD_REDSETTLEMENT_CALLBACK.getCode());

                    // Only code "-1" writes the message onto the blue invoice; other failure codes
                    // on a red settlement reach the callback with no database change.
                    if ("-1".equals(resultCode)){
                        SellerInvoiceMain updateInvoice = sellerInvoiceMapper.selectBySettlementNo(settlementNo,blueInvoiceNo);
                        updateInvoice.setResultMsg(resultMsg);
                        sellerInvoiceMapper.updateById(updateInvoice);
                    }
                }else {
                    // For a plain settlement, the remote status is passed on as the operate type.
                    result.setOperateType(status);

                    sellerSettlementMain.setResultMsg(resultMsg);
                    sellerSettlementMain.setUpdateTime(new Date());
                    sellerSettlementMain.setResponseTime(new Date());
                    settlementMapper.updateSettlementResult(sellerSettlementMain);
                }

                result.setOrderNo(settlementNo);
                result.setResultMsg(resultMsg);
                if("1".equals(resultCode)){
                    result.setResult(MyjResult.SUCC);
                }else {
                    result.setResult(MyjResult.FAIL);
                }


                // The receipt send has its own try, so a failure there still lets the callback
                // below run.
                try {
                    result.setMsgId(sealedMessage.getHeader().getMsgId());
                    result.setRequestName(sealedMessage.getHeader().getRequestName());
                    result.setSourceUserId(sealedMessage.getHeader().getUserId());

                    MCFactory.getInstance().sendMessage(SealedMessageBuilder.buildReceiptMessage(sealedMessage,true,
                            "消息已接收"));
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                callback.settlementCallback(result);
            }
        }catch (Exception e){
            log.error("{}",e);
        }

    }

    private void setStatus(Settlement sellerSettlementMain,String status,String resultCode){
        if ("1".equals(status) && "1".equals(resultCode)){
            sellerSettlementMain.setSettlementStatus("03");
        }else if ("0".equals(status) && "1".equals(resultCode)){
            sellerSettlementMain.setSettlementStatus("07");
        }else if ("9".equals(status) && "1".equals(resultCode)){
            sellerSettlementMain.setSettlementStatus("09");
        } else {
            sellerSettlementMain.setSettlementStatus("00");
        }
    }

}
