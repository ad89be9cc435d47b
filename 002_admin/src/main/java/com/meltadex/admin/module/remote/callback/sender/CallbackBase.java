/*
 * Sends one callback result to an external system over HTTP, making up to three attempts, and
 * records the outcome in the invoice or settlement tables. Subclasses build the request body in
 * requestParam and judge the response data in resultParam. handle combines these with
 * HttpClientUtils.doPostJson against the result's callback URL. After the attempts end,
 * updateCallbackStatus writes "1" for success or "2" for failure into the return-status field that
 * matches the operation type.
 */
package com.meltadex.admin.module.remote.callback.sender;

import com.alibaba.fastjson.JSONObject;
import com.meltadex.admin.common.constan.OptTypeEnum;
import com.meltadex.admin.common.constan.SettlementEnum;
import com.meltadex.admin.common.utils.HttpClientUtils;
import com.meltadex.admin.module.remote.domain.Result;
import com.meltadex.admin.module.remote.domain.SfyResult;
import com.meltadex.admin.module.seller.domain.SellerInvoiceMain;
import com.meltadex.admin.module.seller.domain.Settlement;
import com.meltadex.admin.module.seller.mapper.SellerInvoiceMapper;
import com.meltadex.admin.module.seller.mapper.SettlementMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public abstract class CallbackBase {
    /**
     * Static, so every subclass logs under the CallbackBase name.
     */
    protected static Logger logger = LoggerFactory.getLogger(CallbackBase.class);

    protected SettlementMapper settlementMapper;
    protected SellerInvoiceMapper sellerInvoiceMapper;

    /**
     * The invoice mapper comes first and the settlement mapper second, matching the order Callback
     * uses when constructing workers.
     */
    public CallbackBase(SellerInvoiceMapper sellerInvoiceMapper, SettlementMapper settlementMapper) {
        this.settlementMapper = settlementMapper;
        this.sellerInvoiceMapper = sellerInvoiceMapper;
    }

    public void handle(SfyResult result){
        // sendCount numbers the attempts from 1, and setting it to 4 ends the loop on success. A
        // failed HTTP result, a rejected response or an exception each use up one attempt.
        // Example: fail, fail, succeed gives three posts and isSucc true; three failures give
        // isSucc false. The body is serialized once, so every attempt posts the same content.
        int sendCount = 1;
        boolean isSucc = false;
        //Requested parameter data
        String soapParam = requestParam(result).toString();
        logger.info("url：" + result.getCallbackUrl() + "--------{}Request：{}",
                SettlementEnum.DataSource.getName(result.getDataSource()), soapParam);
        while (sendCount <= 3) {
            try {
                Result<String> rsp = HttpClientUtils.doPostJson(result.getCallbackUrl(), soapParam);
                logger.info("第" + sendCount + "次--------{}Response：{}",
                        SettlementEnum.DataSource.getName(result.getDataSource()), JSONObject.toJSONString(rsp));
                // Success needs both a successful HTTP result and a successful resultParam verdict
                // on the returned data.
                if (rsp.isSucc()) {
                    if (resultParam(rsp.getData()).isSucc()) {
                        //Callback succeeded
                        logger.info("第{}次--------{}Callback success", sendCount, SettlementEnum.DataSource.getName(result.getDataSource()));
                        sendCount = 4;
                        isSucc = true;
                    } else {
                        sendCount++;
                    }
                } else {
                    sendCount++;
                }
            } catch (Exception e) {
                logger.error("orderNo：{}", result.getOrderNo(), e);
                sendCount++;
            }
        }
        // Runs once after the loop whatever the outcome, so a result with a listed operation type
        // ends with status "1" or "2".
        updateCallbackStatus(result, isSucc);
    }

    /**
     * Each branch builds a record holding only its key (invoice code and number, or settlement
     * number) and one return-status field, then passes it to the mapper; unlisted operation types
     * record nothing.
     */
    protected void updateCallbackStatus(SfyResult result, boolean isSucc) {
        //Handling callback status
        if (OptTypeEnum.CANCEL_CALLBACK.getCode().equals(result.getOptType())) {
            SellerInvoiceMain sellerInvoiceMain = new SellerInvoiceMain();
            sellerInvoiceMain.setInvoiceNo(result.getInvoiceNo());
            sellerInvoiceMain.setInvoiceCode(result.getInvoiceCode());
            sellerInvoiceMain.setCancelReturnStatus(isSucc ? "1" : "2");
            sellerInvoiceMapper.updateByInvoiceNoAndCode(sellerInvoiceMain);
        } else if (OptTypeEnum.UPLOAD_FAIL_CALLBACK.getCode().equals(result.getOptType())) {
            Settlement settlement = new Settlement();
            settlement.setSettlementNo(result.getSettlementNo());
            settlement.setFailReturnStatus(isSucc ? "1" : "2");
            settlementMapper.updateBySettlementNo(settlement);
        } else if (OptTypeEnum.REDRUSH_CALLBACK.getCode().equals(result.getOptType())) {
            //red ticket
            SellerInvoiceMain sellerInvoiceMain = new SellerInvoiceMain();
            // The red invoice gets its open return status first; it is then read back to learn the
            // origin code and number, which key the update of the original invoice's red-rush
            // return status.
            sellerInvoiceMain.setInvoiceNo(result.getInvoiceNo());
            sellerInvoiceMain.setInvoiceCode(result.getInvoiceCode());
            sellerInvoiceMain.setOpenReturnStatus(isSucc ? "1" : "2");
            //update the red-letter invoice
            sellerInvoiceMapper.updateByInvoiceNoAndCode(sellerInvoiceMain);
            //Read out the red-letter invoice
            SellerInvoiceMain invoice = sellerInvoiceMapper.selectByInvoiceNoAndCode(result.getInvoiceCode(), result.getInvoiceNo());
            //update the original invoice data
            sellerInvoiceMain = new SellerInvoiceMain();
            sellerInvoiceMain.setRedrushReturnStatus(isSucc ? "1" : "2");
            sellerInvoiceMain.setInvoiceNo(invoice.getOriginInvoiceNo());
            sellerInvoiceMain.setInvoiceCode(invoice.getOriginInvoiceCode());
            sellerInvoiceMapper.updateByInvoiceNoAndCode(sellerInvoiceMain);
        } else if (OptTypeEnum.OPEN_CALLBACK.getCode().equals(result.getOptType())) {
            SellerInvoiceMain sellerInvoiceMain = new SellerInvoiceMain();
            sellerInvoiceMain.setInvoiceNo(result.getInvoiceNo());
            sellerInvoiceMain.setInvoiceCode(result.getInvoiceCode());
            sellerInvoiceMain.setOpenReturnStatus(isSucc ? "1" : "2");
            sellerInvoiceMapper.updateByInvoiceNoAndCode(sellerInvoiceMain);
        } else if (OptTypeEnum.CANCEL_FAIL_CALLBACK.getCode().equals(result.getOptType())) {
            SellerInvoiceMain sellerInvoiceMain = new SellerInvoiceMain();
            sellerInvoiceMain.setInvoiceNo(result.getInvoiceNo());
            sellerInvoiceMain.setInvoiceCode(result.getInvoiceCode());
            sellerInvoiceMain.setCancelReturnStatus(isSucc ? "1" : "2");
            sellerInvoiceMapper.updateByInvoiceNoAndCode(sellerInvoiceMain);
        } else if (OptTypeEnum.REDRUSH_FAIL_CALLBACK.getCode().equals(result.getOptType())) {
            SellerInvoiceMain sellerInvoiceMain = new SellerInvoiceMain();
            sellerInvoiceMain.setInvoiceNo(result.getInvoiceNo());
            sellerInvoiceMain.setInvoiceCode(result.getInvoiceCode());
            sellerInvoiceMain.setRedrushReturnStatus(isSucc ? "1" : "2");
            sellerInvoiceMapper.updateByInvoiceNoAndCode(sellerInvoiceMain);
        }
    }

    protected String changeDate(String paperDrewDate) {
        // Inserts dashes after the fourth and sixth characters; for example, "12345678" becomes
        // "1234-56-78", and input shorter than six characters throws
        // StringIndexOutOfBoundsException.
        return paperDrewDate.substring(0, 4) + "-" + paperDrewDate.substring(4, 6) + "-" + paperDrewDate.substring(6);
    }

    /**
     * Builds the body that handle posts; handle sends its toString() form.
     */
    public abstract Object requestParam(SfyResult result);

    /**
     * Reads the response data returned by the HTTP call; its isSucc decides whether handle stops
     * or makes another attempt.
     */
    public abstract Result resultParam(Object data);
}
