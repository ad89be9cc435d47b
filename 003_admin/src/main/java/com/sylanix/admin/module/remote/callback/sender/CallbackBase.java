/*
 * Base for callback senders: handle posts one MyjResult to its callback URL with up to three
 * attempts, sends a receipt, then records the outcome. Subclasses supply the request body
 * (requestParam), a bearer token (getToken) and the reply parsing (resultParam). The settlement
 * row found by order number decides the authentication: a bearer token, a signature header, or
 * none. updateCallbackStatus then writes a return status to the settlement row or invoice row that
 * matches the operate type. The mappers come in through the constructor, so subclass instances are
 * built by hand with the beans of their creator.
 */
package com.sylanix.admin.module.remote.callback.sender;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.sylanix.admin.common.constan.OptTypeEnum;
import com.sylanix.admin.common.utils.EncryptUtil;
import com.sylanix.admin.common.utils.HttpClientUtils;
import com.sylanix.admin.module.remote.domain.MyjResult;
import com.sylanix.admin.module.remote.domain.Result;
import com.sylanix.admin.module.seller.domain.SellerInvoiceMain;
import com.sylanix.admin.module.seller.domain.Settlement;
import com.sylanix.admin.module.seller.mapper.SellerInvoiceDetailMapper;
import com.sylanix.admin.module.seller.mapper.SellerInvoiceMapper;
import com.sylanix.admin.module.seller.mapper.SettlementMapper;
import com.calnelor.apollo.client.netty.MCFactory;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public abstract class CallbackBase {

    protected static Logger logger = LoggerFactory.getLogger(CallbackBase.class);

    /**
     * 结算单
     **/
    protected SettlementMapper settlementMapper;

    /**
     * 发票
     **/
    protected SellerInvoiceMapper sellerInvoiceMapper;

    /**
     * 发票明细
     **/
    protected SellerInvoiceDetailMapper sellerInvoiceDetailMapper;

    public CallbackBase(SellerInvoiceMapper sellerInvoiceMapper, SettlementMapper settlementMapper, SellerInvoiceDetailMapper sellerInvoiceDetailMapper) {
        this.settlementMapper = settlementMapper;
        this.sellerInvoiceMapper = sellerInvoiceMapper;
        this.sellerInvoiceDetailMapper = sellerInvoiceDetailMapper;
    }


    /**
     * Attempt numbers run 1 to 3. An empty token, a transport failure, a rejected reply or an
     * exception each uses up one attempt. A success sets the counter to 4, which ends the loop at
     * once.
     */
    public void handle(MyjResult result) {
        int sendCount = 1;
        boolean isSucc = false;
        // The request body is built once and reused on every attempt.
        String param = requestParam(result).toString();
        Result<String> rsp= new Result<>();

        while(sendCount <= 3) {
            try {
                QueryWrapper<Settlement> queryWrapper = new QueryWrapper();
                queryWrapper.eq("order_no",result.getOrderNo());
                queryWrapper.select("ip_address", "company_code", "system_code");
                // The settlement row is re-read on each attempt. When no row matches, the null row
                // throws, and that counts as a failed attempt.
                Settlement dbSet = settlementMapper.selectOne(queryWrapper);

                Map<String,String> headerMap = new HashMap<>();
                String token = "";
                // For system code "MFS", an empty token skips the POST and uses up an attempt.
                // "MPS" sends an MD5 signature built around the order number. Any other code posts
                // with no authentication header.
                if("MFS".equals(dbSet.getSystemCode())) {
                    token = getToken(dbSet.getIpAddress(), dbSet.getCompanyCode());
                    if("".equals(token)) {
                        sendCount++;
                        continue;
                    }
                    headerMap.put("Authorization", "Bearer " + token);
                } else if("MPS".equals(dbSet.getSystemCode())){
                    token= EncryptUtil.md5Encrypt("calnelor"+result.getOrderNo() +"SIGN_SECRET_PLACEHOLDER");
                    headerMap.put("sign", token);
                }

                logger.info("url：" + result.getCallbackUrl() + "--------Request：{}", param);
                //发送接口
                rsp= HttpClientUtils.doPostJson(result.getCallbackUrl(), param, headerMap);
                logger.info(result.getOrderNo() + "第" + sendCount + "次--------Response：{}", JSONObject.toJSONString(rsp));
                // Success needs both a successful HTTP result and a successful parse of its data
                // by resultParam.
                if (rsp.isSucc()) {
                    Result rspResult = resultParam(rsp.getData());
                    if (rspResult.isSucc()) {
                        logger.info(result.getOrderNo() + "第{}次--------Callback success" ,sendCount);
                        sendCount = 4;
                        isSucc = true;
                    } else {
                        sendCount++;
                    }
                } else {
                    sendCount++;
                }
            } catch (Exception e) {
                logger.error("result：{}", JSONObject.toJSONString(result), e);
                sendCount++;
                // When the last attempt throws, a failure receipt carrying the error text is sent.
                // The final receipt below is sent on every path as well.
                if(sendCount > 3){
                    //失败直接回调
                    try {
                        MCFactory.getInstance().sendMessage(Callback.buildReceiptMessage(result, isSucc,e.getMessage()));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        //回复
        try {
            // Sent on every path, whether or not the exception path already sent one. It carries
            // the last response, which stays empty if no POST completed.
            MCFactory.getInstance().sendMessage(Callback.buildReceiptMessage(result, isSucc,JSONObject.toJSONString(rsp)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        //更新回调状态
        updateCallbackStatus(result, isSucc);
    }

    /**
     * 获取请求参数
     * @param result
     * @return
     */
    public abstract Object requestParam(MyjResult result);

    /**
     * 获取token
     * @return
     */
    public abstract String getToken(String ipAddress, String companyCode) throws Exception;


    /**
     * 处理返回结果
     * @param resultStr
     * @return
     */
    public abstract Result resultParam(Object resultStr);


    /**
     * 更新回调状态
     *
     * @param result
     * @param isSucc
     */
    protected void updateCallbackStatus(MyjResult result, boolean isSucc) {
        //1.上传结算单回调
        if(OptTypeEnum.UPLOAD_SETTLEMENT_CALLBACK.getCode().equals(result.getOperateType())){
            // A settlement return status is "1" on success and "-1" on failure. The invoice
            // branches use "1" and "2". Operate types other than these four leave the database
            // untouched.
            Settlement settlement = new Settlement();
            settlement.setOrderNo(result.getOrderNo());
            settlement.setReturnStatus(isSucc ? "1" : "-1");
            settlement.setOpenReturnTime(new Date());
            settlementMapper.updateBySettlementNo(settlement);

        //2.开票回调
        } else if (OptTypeEnum.OPEN_INVOICE_CALLBACK.getCode().equals(result.getOperateType())) {
            SellerInvoiceMain invoice = new SellerInvoiceMain();
            invoice.setInvoiceCode(result.getInvoiceCode());
            invoice.setInvoiceNo(result.getInvoiceNo());
            invoice.setOpenReturnStatus(isSucc ? "1" : "2");
            invoice.setOpenReturnTime(new Date());
            sellerInvoiceMapper.updateByInvoiceNoAndCode(invoice);

        //3.取消开票回调
        }else if (OptTypeEnum.CANCEL_INVOICE_CALLBACK.getCode().equals(result.getOperateType())) {
            SellerInvoiceMain invoice = new SellerInvoiceMain();
            invoice.setInvoiceCode(result.getInvoiceCode());
            invoice.setInvoiceNo(result.getInvoiceNo());
            invoice.setCancelReturnStatus(isSucc ? "1" : "2");
            // The cancel and red-invoice branches also stamp openReturnTime, not a separate time
            // field.
            invoice.setOpenReturnTime(new Date());
            sellerInvoiceMapper.updateByInvoiceNoAndCode(invoice);

        //4.红字发票回调
        }else if (OptTypeEnum.RED_INVOICE_CALLBACK.getCode().equals(result.getOperateType())) {
            SellerInvoiceMain invoice = new SellerInvoiceMain();
            invoice.setInvoiceCode(result.getInvoiceCode());
            invoice.setInvoiceNo(result.getInvoiceNo());
            invoice.setRedrushReturnStatus(isSucc ? "1" : "2");
            invoice.setOpenReturnTime(new Date());
            sellerInvoiceMapper.updateByInvoiceNoAndCode(invoice);

        }
    }


    /**
     *  替换请求时间，insert yyyy-mm-dd格式
     * @param paperDrewDate
     * @return
     */
    protected String changeDate(String paperDrewDate){
        // Inserts dashes after the fourth and sixth characters, so "AAAABBCC" becomes
        // "AAAA-BB-CC". Input shorter than six characters throws StringIndexOutOfBoundsException.
        return paperDrewDate.substring(0,4)+ "-" +paperDrewDate.substring(4,6)+ "-" +paperDrewDate.substring(6);
    }
}
