/*
 * Runs as a worker thread that takes MyjResult items from a shared blocking queue and passes each
 * one to the inherited handle method. It logs any exception together with the item and then keeps
 * looping. Its overrides supply the MFS side of a callback. getToken signs the app code, company
 * code, request type and key with MD5 and posts them to a token endpoint on the settlement's
 * stored host. requestParam reads settlement or invoice records to build the JSON body and writes
 * the target callback URL onto the MyjResult itself, so that URL is only known after requestParam
 * has run. resultParam treats any response that parses as a JSON object as success.
 */
package com.sylanix.admin.module.remote.callback.sender;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.sylanix.admin.common.constan.OptTypeEnum;
import com.sylanix.admin.common.utils.HttpClientUtils;
import com.sylanix.admin.common.utils.Md5Utils;
import com.sylanix.admin.module.remote.domain.MyjResult;
import com.sylanix.admin.module.remote.domain.Result;
import com.sylanix.admin.module.seller.domain.SellerInvoiceDetail;
import com.sylanix.admin.module.seller.domain.SellerInvoiceMain;
import com.sylanix.admin.module.seller.domain.Settlement;
import com.sylanix.admin.module.seller.mapper.SellerInvoiceDetailMapper;
import com.sylanix.admin.module.seller.mapper.SellerInvoiceMapper;
import com.sylanix.admin.module.seller.mapper.SettlementMapper;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class CallbackMFS extends CallbackBase implements Runnable{

    /**
     * Shared with whatever code enqueues results; take blocks this thread until an item arrives.
     */
    private LinkedBlockingQueue<MyjResult> queue;

    /**
     * App code, request type and key are joined with the company code to form the MD5 secret in
     * getToken, so changing any of them changes the secret the token endpoint must accept.
     */
    private String appCode = "YOUR_APP_CODE";
    private String requestType = "DataExchange";
    private String key = "YOUR_MFS_KEY";
    /**
     * Template whose localhost host part is replaced by each settlement's stored IP address before
     * the request is sent.
     */
    private String myjGetTokenUrl = "http://localhost/api/authorization/GetToken";

    public CallbackMFS(LinkedBlockingQueue<MyjResult> queue, SellerInvoiceMapper sellerInvoiceMapper, SettlementMapper settlementMapper, SellerInvoiceDetailMapper sellerInvoiceDetailMapper){
        super(sellerInvoiceMapper, settlementMapper, sellerInvoiceDetailMapper);
        this.queue = queue;
    }

    @Override
    public void run() {
        MyjResult result = null;
        while (true){
            // Reset on each pass so that a failure inside take is not logged with the previous
            // item.
            result = null;
            try {
                result = queue.take();
                if(result == null){
                    continue;
                }
                handle(result);
            } catch (Exception e){
                // Catching here keeps the loop alive after one bad item, and serializing the item
                // into the log lets it be traced.
                logger.error("result：{}", JSONObject.toJSONString(result), e);
            }
        }
    }

    @Override
    public String getToken(String ipAddress, String companyCode) throws Exception {
        // The secret is the MD5 of appCode, companyCode, requestType and key concatenated in that
        // order; it is computed per call because the company code varies.
        String secret = Md5Utils.encrypt(appCode+companyCode+requestType+key);
        JSONObject json = new JSONObject();
        json.put("AppCode", appCode);
        json.put("Secret", secret);
        json.put("RequestType", requestType);
        json.put("CompanyCode", companyCode);
        logger.info("获取token参数：{}", json.toJSONString());
        logger.info("获取token参数url：{}", myjGetTokenUrl.replace("localhost", ipAddress));
        // The stored IP address replaces localhost, so each company's token comes from its own
        // host.
        Result<String> rsp = HttpClientUtils.doPost(myjGetTokenUrl.replace("localhost", ipAddress), JSON.toJSONString(json));
        logger.info("token获取result：{}",JSONObject.toJSONString(rsp));
        // A code of 1 means the HTTP call itself succeeded, and the body is then checked for an
        // IsError flag. A flagged error yields an empty token instead of an exception, while any
        // code other than 1 throws with the response message.
        if(1 == rsp.getCode()){
            JSONObject rtv = JSON.parseObject(rsp.getData());
            if(true == rtv.getBooleanValue("IsError")){
                return "";
            } else {
                // The token is read from Data.token in the response body.
                return rtv.getJSONObject("Data").getString("token");
            }
        } else {
            throw new Exception("获取MFS token异常"+rsp.getMsg());
        }
    }

    @Override
    public Object requestParam(MyjResult result) {
        String operateType = result.getOperateType();

        // Upload, delete and cancel settlement callbacks share one body made of result, orderNo,
        // companyCode and operateType, plus resultMsg on failure.
        if(OptTypeEnum.UPLOAD_SETTLEMENT_CALLBACK.getCode().equals(operateType) ||
            OptTypeEnum.DELETE_SETTLEMENT_CALLBACK.getCode().equals(operateType) ||
            OptTypeEnum.CANCEL_SETTLEMENT_CALLBACK.getCode().equals(operateType)){

            JSONObject json = new JSONObject();
            json.put("result", result.getResult());
            json.put("orderNo", result.getOrderNo());

            // Only the three needed columns are selected. selectOne expects one settlement per
            // order number, and when nothing matches dbSet is null, so the getter call on it
            // throws.
            QueryWrapper<Settlement> queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("order_no", result.getOrderNo());
            queryWrapper.select("settlement_status","ip_address","company_code");
            Settlement dbSet = this.settlementMapper.selectOne(queryWrapper);
            json.put("companyCode", dbSet.getCompanyCode());

            String ipAddress = dbSet.getIpAddress();

            // The upload URL is the default; statuses 07 and 09 below overwrite it with the
            // deposit URL, so this assignment must stay before the status checks.
            result.setCallbackUrl(CallbackConf.mfsUploadSettlementCallbackUrl.replace("localhost", ipAddress));
            String status = dbSet.getSettlementStatus();
            // The settlement status overrides the caller's operate type. Status 07 sends
            // operateType 0 and 09 sends 9, both to the deposit URL; any other status keeps the
            // original operate type and the upload URL.
            if("07".equals(status)){
                json.put("operateType", "0");
                result.setCallbackUrl(CallbackConf.mfsDepostSettlementCallbackUrl.replace("localhost", ipAddress));
            } else if("09".equals(status)){
                json.put("operateType", "9");
                result.setCallbackUrl(CallbackConf.mfsDepostSettlementCallbackUrl.replace("localhost", ipAddress));
            } else {
                json.put("operateType", operateType);
            }

            // resultMsg is added whenever result is not 1. For example, result 0 sends it, and a
            // null result also sends it because String.valueOf gives "null".
            if(!"1".equals(String.valueOf(result.getResult()))){
                json.put("resultMsg", result.getResultMsg());
            }
            return json.toJSONString();
        } else if(OptTypeEnum.OPEN_INVOICE_CALLBACK.getCode().equals(operateType) ||
                OptTypeEnum.CANCEL_INVOICE_CALLBACK.getCode().equals(operateType) ||
                OptTypeEnum.RED_INVOICE_CALLBACK.getCode().equals(operateType) ){
            // Open, cancel and red invoice callbacks find the invoice main record from the code
            // and number on the item. They then load its detail lines by main id, and the
            // settlement by the invoice's order number for host and company code.
            String invoiceNo = result.getInvoiceNo();
            String invoiceCode = result.getInvoiceCode();

            SellerInvoiceMain invoiceMain = this.sellerInvoiceMapper.selectByInvoiceNoAndCode(invoiceCode, invoiceNo);
            String mainId = invoiceMain.getTsimId().toString();

            List<SellerInvoiceDetail> invoiceDetailList = this.sellerInvoiceDetailMapper.selectByMainID(mainId);
            QueryWrapper<Settlement> queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("order_no", invoiceMain.getOrderNo());
            queryWrapper.select("ip_address", "company_code");
            Settlement dbSet = this.settlementMapper.selectOne(queryWrapper);

            String ipAddress = dbSet.getIpAddress();

            // Unlike the settlement branch, one invoice URL serves all three invoice operate
            // types.
            result.setCallbackUrl(CallbackConf.mfsInvoiceCallbackUrl.replace("localhost", ipAddress));

            JSONObject rtvJson = new JSONObject();
            JSONObject mainObj = new JSONObject();
            mainObj.put("companyCode", dbSet.getCompanyCode());
            mainObj.put("orderNo", invoiceMain.getOrderNo());
            mainObj.put("invoiceType", invoiceMain.getInvoiceType());
            mainObj.put("invoiceNo", invoiceMain.getInvoiceNo());
            mainObj.put("invoiceCode", invoiceMain.getInvoiceCode());
            mainObj.put("sellerTaxNo", invoiceMain.getSellerTaxNo());
            mainObj.put("sellerName", invoiceMain.getSellerName());
            mainObj.put("sellerAddrTel", invoiceMain.getSellerAddrTel());
            mainObj.put("sellerAddress", invoiceMain.getSellerAddress());
            mainObj.put("sellerTel", invoiceMain.getSellerTel());
            mainObj.put("sellerBankInfo", invoiceMain.getSellerBankInfo());
            mainObj.put("sellerBankName", invoiceMain.getSellerBankName());
            mainObj.put("sellerBankAccount", invoiceMain.getSellerBankAccount());
            mainObj.put("purchaserTaxNo", invoiceMain.getPurchaserTaxNo());
            mainObj.put("purchaserName", invoiceMain.getPurchaserName());
            mainObj.put("purchaserAddrTel", invoiceMain.getPurchaserAddrTel());
            mainObj.put("purchaserAddress", invoiceMain.getPurchaserAddress());
            mainObj.put("purchaserTel", invoiceMain.getPurchaserPhone());
            mainObj.put("purchaserBankName", invoiceMain.getPurchaserBankName());
            mainObj.put("purchaserBankAccount", invoiceMain.getPurchaserBankAccount());
            mainObj.put("amountWithoutTax", invoiceMain.getAmountWithoutTax());
            mainObj.put("taxAmount", invoiceMain.getTaxAmount());
            mainObj.put("amountWithTax", invoiceMain.getAmountWithTax());
            mainObj.put("paperDrewDate", invoiceMain.getPaperDrewDate());
            mainObj.put("remark", invoiceMain.getRemark());
            mainObj.put("cashierName", invoiceMain.getCashierName());
            mainObj.put("checkerName", invoiceMain.getCheckerName());
            mainObj.put("invoicerName", invoiceMain.getInvoicerName());
            mainObj.put("status", invoiceMain.getStatus());
            mainObj.put("originInvoiceNo", invoiceMain.getOriginInvoiceNo());
            mainObj.put("originInvoiceCode", invoiceMain.getOriginInvoiceCode());
            mainObj.put("redNotificationNo", invoiceMain.getRedNotificationNo());
            mainObj.put("sellerNo", invoiceMain.getSellerNo());
            mainObj.put("purchaserNo", invoiceMain.getPurchaserNo());
            mainObj.put("pdfUrl", invoiceMain.getPdfUrl());
            mainObj.put("xmlUrl", invoiceMain.getXmlUrl());
            mainObj.put("ofdUrl", invoiceMain.getOfdUrl());
            mainObj.put("imgUrl", invoiceMain.getImgUrl());
            mainObj.put("cipherTextTwoCode", invoiceMain.getCipherTextTwoCode());

            // The body takes the shape main plus a details array with one entry per detail row; an
            // empty detail list gives an empty array.
            rtvJson.put("main", mainObj);

            JSONArray details = new JSONArray();
            for(SellerInvoiceDetail d : invoiceDetailList){
                JSONObject detailsObj = new JSONObject();
                detailsObj.put("cargoCode", d.getGoodsTaxNo());
                detailsObj.put("cargoName", d.getCargoName());
                detailsObj.put("itemSpec", d.getItemSpec());
                detailsObj.put("quantityUnit", d.getQuantityUnit());
                detailsObj.put("quantity", d.getQuantity());
                detailsObj.put("taxRate", d.getTaxRate());
                // Any zero unit price is replaced by a plain 0, so 0.00 is sent as 0 while nonzero
                // prices keep their scale. The price must be non-null for compareTo.
                detailsObj.put("unitPrice", (d.getUnitPrice().compareTo(new BigDecimal("0")) == 0) ? new BigDecimal("0"): d.getUnitPrice());
                detailsObj.put("amountWithoutTax", d.getAmountWithoutTax());
                detailsObj.put("taxAmount", d.getTaxAmount());
                detailsObj.put("amountWithTax", d.getAmountWithTax());
                detailsObj.put("goodsTaxNo", d.getGoodsTaxNo());
                detailsObj.put("settlementItemId", d.getSettlementItemId());
                details.add(detailsObj);
            }
            rtvJson.put("details", details);

            return JSON.toJSONString(rtvJson);
        }
        // Any other operate type is rejected, with the whole item serialized into the message.
        throw new RuntimeException("操作类型不正确," + JSONObject.toJSONString(result));
    }

    @Override
    public Result<Object> resultParam(Object param) {
        Result<Object> result = new Result<>();
        try {
            // Any value whose text parses as a JSON object counts as success, whatever its fields
            // say; a parse error fails with the exception message.
            JSONObject map = JSONObject.parseObject(param + "");
            if (map != null) {
                return result.ok();
            }
        } catch (Exception e) {
            logger.error("", e);
            return result.fail(e.getMessage());
        }
        // Reached when parsing returns null rather than throwing, and fails with an empty message.
        return result.fail("");
    }
}
