/*
 * Feeds settlement and invoice results into one static bounded queue that worker tasks drain to
 * deliver callbacks. On startup, initExecutor submits callbackThreadNum CallbackMFS tasks to a
 * shared cached pool, each built with the queue and the three mappers. settlementCallback queues
 * as it is given. invoiceCallback first picks an operate type from the invoice status and the
 * stored invoice. buildReceiptMessage builds the "request_receipt" message that the workers send
 * back to the request's source user.
 */
package com.sylanix.admin.module.remote.callback.sender;

import com.alibaba.fastjson.JSONObject;
import com.sylanix.admin.common.constan.OptTypeEnum;
import com.sylanix.admin.module.remote.domain.MyjResult;
import com.sylanix.admin.module.seller.domain.SellerInvoiceMain;
import com.sylanix.admin.module.seller.mapper.SellerInvoiceDetailMapper;
import com.sylanix.admin.module.seller.mapper.SellerInvoiceMapper;
import com.sylanix.admin.module.seller.mapper.SettlementMapper;
import com.calnelor.apollo.client.netty.NettyTCPClient;
import com.google.common.util.concurrent.Uninterruptibles;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.SystemUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component("Callback")
public class Callback {

    private static final Logger log = LoggerFactory.getLogger(Callback.class);

    /**
     * The number of worker tasks started; it is read only in initExecutor.
     */
    @Value("${myj.callbackThreadNum}")
    private Integer callbackThreadNum;


    /**
     * Reassigned on each loop pass in initExecutor, so it ends up holding only the last task
     * created.
     */
    private CallbackBase callbackMfs ;

    @Autowired
    private SettlementMapper settlementMapper;

    @Autowired
    private SellerInvoiceMapper sellerInvoiceMapper;

    @Autowired
    private SellerInvoiceDetailMapper sellerInvoiceDetailMapper;


    /**
     * 线程池,用于这里
     */
    private static ExecutorService service = Executors.newCachedThreadPool();

    /** 消息缓冲队列 */
    private static LinkedBlockingQueue<MyjResult> mfsQueue = new LinkedBlockingQueue<MyjResult>(10000);

    /**
     * 调用回调接口
     * @param result
     */
    public void settlementCallback(MyjResult result){
        // When the queue is full, this waits for room rather than dropping the result.
        Uninterruptibles.putUninterruptibly(mfsQueue, result);
        // This log line runs only after the put returns, so a full queue delays it too.
        log.info("结算单上传反馈回写MYJ,{}", JSONObject.toJSONString(result));
    }

    /**
     * Status "1" becomes a red-invoice callback when the stored invoice has an origin invoice
     * number, and an open-invoice callback otherwise. Status "0" becomes a cancel callback even
     * when no invoice is found. Any other status is dropped. The lookup passes the invoice code
     * first and then the number.
     */
    public void invoiceCallback(MyjResult result) {
        // A success callback with no matching invoice is logged as not handled and not queued.
        SellerInvoiceMain invoice = sellerInvoiceMapper.selectByInvoiceNoAndCode(result.getInvoiceCode(), result.getInvoiceNo());
        //1 开票成功
        if ("1".equals(result.getXfStatus())){
            //红字确认单
            if (invoice != null && StringUtils.isNotBlank(invoice.getOriginInvoiceNo())){
                result.setOperateType(OptTypeEnum.RED_INVOICE_CALLBACK.getCode());
            } else if (invoice == null){
                log.info("not handler callback，status：" + result.getXfStatus() + "，invoiceNo：{}，invoiceCode：{}", result.getInvoiceNo(), result.getInvoiceCode());
                return;
            } else {
                //开票回调
                result.setOperateType(OptTypeEnum.OPEN_INVOICE_CALLBACK.getCode());
            }
            //0 取消开票成功
        } else if ("0".equals(result.getXfStatus())) {
            result.setOperateType(OptTypeEnum.CANCEL_INVOICE_CALLBACK.getCode());
            //其他状态 不回写
        }else {
            log.info("not handler callback，status：" + result.getXfStatus() + "，invoiceNo：{}，invoiceCode：{}", result.getInvoiceNo(), result.getInvoiceCode());
            return;
        }

        Uninterruptibles.putUninterruptibly(mfsQueue, result);
    }



    /**
     * 结果集消息构建 消息已接收
     *
     */
    private static String ip;
    /**
     * Returns null when this client has no user id yet, or when the request being answered is
     * itself a receipt, so a receipt is never answered with another receipt.
     */
    public static SealedMessage buildReceiptMessage(MyjResult cuResult, boolean result, String message) {
        if(StringUtils.isBlank(NettyTCPClient.getInstance().getUserId())){
            return null;
        }
        if(cuResult.getRequestName().contains("request_receipt")){
            return null;
        }
        // The local IP address is looked up once and cached in a static field shared by all
        // callers. Concurrent first calls may each look it up.
        if(null == ip){
            ip = SystemUtil.getIPAddress();
        }
        Map<String,String> others = new HashMap<>(10);
        others.put("ipAddress",ip);
        others.put("sourceMsgId", cuResult.getMsgId());
        //回执结果
        others.put("zt",result+"");
        others.put("payLoadId",cuResult.getMsgId());
        others.put("sourceRequestName", cuResult.getRequestName());
        others.put("sourceUserId", cuResult.getSourceUserId());
        //回执发送给源用户
        String strUsers = "[\""+cuResult.getSourceUserId()+"\"]";
        others.put("others_destinations",strUsers);
        SealedMessage.Header header = new SealedMessage.Header(NettyTCPClient.getInstance().getUserId(),"request_receipt", others);
        SealedMessage.Payload payload = new SealedMessage.Payload(message);
        return new SealedMessage(header,payload);
    }


    /**
     * Runs after injection, so callbackThreadNum is already set. Each bean instance adds this many
     * tasks to the static pool and queue.
     */
    @PostConstruct
    private void initExecutor(){
        for(int i = 0; i < callbackThreadNum; i++){
            callbackMfs = new CallbackMFS(mfsQueue, sellerInvoiceMapper, settlementMapper, sellerInvoiceDetailMapper);
            service.submit((Runnable) callbackMfs);
        }
    }


}
