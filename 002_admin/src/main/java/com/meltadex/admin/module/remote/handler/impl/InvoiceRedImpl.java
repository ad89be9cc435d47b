/*
 * Handles an invoice red-rush request that arrives as JSON: pushRed parses it, validInvoice checks
 * every field and looks up the original invoice, and dealInvoiceRed sends a bill to the settlement
 * upload queue through the Netty client. validInvoice returns the original invoice's settlement
 * number, seller and id in its success message, and pushRed copies them into the request before
 * calling dealInvoiceRed. A ReceiptMakeInvoice created in pushRed is shared by both steps:
 * validInvoice fills it only for a public-account red-reopen with enough balance, and
 * dealInvoiceRed inserts it. Local tables change only after the queue send reports success.
 */
package com.meltadex.admin.module.remote.handler.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.google.common.collect.Maps;
import com.meltadex.admin.common.constan.QueueNames;
import com.meltadex.admin.common.constan.SettlementEnum;
import com.meltadex.admin.module.masterDataManage.domain.ReceiptMakeInvoice;
import com.meltadex.admin.module.masterDataManage.mapper.PublicReceiptMapper;
import com.meltadex.admin.module.masterDataManage.mapper.ReceiptMakeInvoiceMapper;
import com.meltadex.admin.module.remote.domain.InvoiceTo;
import com.meltadex.admin.module.remote.domain.SfyResult;
import com.meltadex.admin.module.remote.handler.IInvoiceRed;
import com.meltadex.admin.module.seller.domain.SellerInvoiceMain;
import com.meltadex.admin.module.seller.mapper.SellerInvoiceMapper;
import com.calnelor.apollo.client.base.web.starter.netty.INettyClient;
import com.calnelor.apollo.core.domain.applybill.ApplyBillParam;
import com.calnelor.apollo.core.domain.applybill.OrderMainParam;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class InvoiceRedImpl implements IInvoiceRed {

    private static final Logger log = LoggerFactory.getLogger(InvoiceRedImpl.class);

    /**
     * Group flag written into the order line, the outer bill and the message header; seller code
     * "108" replaces it with "Schmidt" in all three places.
     */
    @Value("${meltadex.groupFlag}")
    private String groupFlag;

    @Value("${meltadex.sellerInfoFill}")
    private String sellerInfoFill;

    /**
     * Default app key and client user id for the message header; the Schmidt pair below replaces
     * them when the seller code is "108".
     */
    @Value("${calnelor.apollo.netty.appkey}")
    private String appKey;

    @Value("${calnelor.apollo.netty.clientUserId}")
    private String clientUserId;

    @Value("${calnelor.apollo.netty.SchmidtAppkey}")
    private String schmidtAppkey;

    @Value("${calnelor.apollo.netty.SchmidtClientUserId}")
    private String schmidtClientUserId;

    @Autowired
    private INettyClient nettyClient;

    @Autowired
    private SellerInvoiceMapper sellerInvoiceMapper;

    @Autowired
    private PublicReceiptMapper publicReceiptMapper;

    @Autowired
    private ReceiptMakeInvoiceMapper receiptMakeInvoiceMapper;

    /**
     * 发票红冲：校验入参后推送
     * @param inJson 红冲入参json
     * @return 处理结果
     */
    @Override
    public SfyResult pushRed(String inJson) {
        // If the JSON parses to null, this empty result is returned as is, with no order number
        // set.
        SfyResult result = new SfyResult();
        try {
            //入参
            InvoiceTo invoiceTo = JSON.parseObject(inJson, InvoiceTo.class);
            if(invoiceTo != null){
                //校验
                ReceiptMakeInvoice entity = new ReceiptMakeInvoice();
                // The entity starts empty and may be filled by validInvoice; it is only used when
                // every check passes.
                result = validInvoice(invoiceTo,entity);
                //保存
                if (result.isSucc()) {
                    // On success the message is "settlementNo,sellerCode,tsimId" from
                    // validInvoice, so the indexes must be read in that order; e.g. "S1,200,42"
                    // gives settlement S1, seller 200 and id 42.
                    String[] arr = result.getResultMsg().split(",");
                    invoiceTo.setSettlementNo(arr[0]);
                    invoiceTo.setSellerCode(arr[1]);
                    invoiceTo.setTsimId(Long.parseLong(arr[2]));
                    result = dealInvoiceRed(invoiceTo,entity);
                }
                // The order number is set on whichever result came back, success or failure.
                result.setOrderNo(invoiceTo.getOrderNo());
            }
        }catch (Exception e){
            // Any exception, including a bad JSON body or an id that cannot be parsed, is logged
            // and turned into a generic failure asking the caller to sync again.
            log.error("发票红冲异常:",e);
            result.setResult(SfyResult.FAIL)
                    .setResultMsg("发票红冲信息同步异常，请重新同步");
        }
        return result;
    }

    /**
     * 发票红冲推送netty
     * @param invoiceTo 红冲入参
     * @param receiptMakeInvoice 对公红冲重开时待保存的结算记录
     * @return 处理结果
     */
    @Override
    public SfyResult dealInvoiceRed(InvoiceTo invoiceTo,ReceiptMakeInvoice receiptMakeInvoice){
        // Builds one bill holding a single order line of business type AR, keyed by the original
        // invoice code and number, with the settlement number as POS number.
        ApplyBillParam billParam = new ApplyBillParam();
        List<OrderMainParam> mainList = new ArrayList<>();
        OrderMainParam order = new OrderMainParam();
        //必输
        order.setBusinessBillType("AR");
        //必输
        order.setInvoiceType(invoiceTo.getInvoiceType());
        order.setPosNo(invoiceTo.getSettlementNo());
        //集团注册代码（必输）
        order.setGroupFlag(groupFlag);
        order.setStoreCode(invoiceTo.getSellerCode());
        order.setSellerInfoFill(sellerInfoFill);
        order.setOriginInvoiceCode(invoiceTo.getInvoiceCode());
        order.setOriginInvoiceNo(invoiceTo.getInvoiceNo());
        //红冲通知单号
        order.setRedNotificationNo(invoiceTo.getRedNotificationNo());
        //groupFlag同时存至入参最外层，且取值同上
        billParam.setGroupFlag(groupFlag);
        //payLoadId(必填)
        String batchNo = UUID.randomUUID().toString();
        Map<String,String> others = Maps.newHashMap();
        others.put("payLoadId",batchNo);
        others.put("directPush","true");
        others.put("appKey",appKey);
        //集团id
        others.put("groupFlag",groupFlag);
        // Header user id, app key and both group flags are switched together for seller "108", so
        // the header and the payload agree.
        String userId = clientUserId;
        //施梅特集团id
        if("108".equals(invoiceTo.getSellerCode())){
            others.put("appKey",schmidtAppkey);
            others.put("groupFlag","Schmidt");
            order.setGroupFlag("Schmidt");
            billParam.setGroupFlag("Schmidt");
            userId = schmidtClientUserId;
        }
        mainList.add(order);
        billParam.setMain(mainList);
        // The bill is serialized with Jackson and logged before sending, so the log shows exactly
        // what was put on the queue.
        String dataJson = JacksonUtil.getInstance().toJson(billParam);
        log.info("上传发票红冲：{}",dataJson);
        SealedMessage msg = new SealedMessage(new SealedMessage.Header(userId,QueueNames.SETTLEMENT_UPLOAD, others),
                new SealedMessage.Payload(dataJson));
        //发送消息
        final int code = nettyClient.sendMsg(msg);
        // Local records change only when sendMsg returns 1. Any other code is logged and answered
        // as a failure.
        if(code == 1){
            // Marks the red-rush on the seller invoice: request number, source system and return
            // status "0", plus the id, reopen flag and notification number copied from the
            // request.
            SellerInvoiceMain bean = new SellerInvoiceMain();
            bean.setRedrushNo(invoiceTo.getOrderNo());
            bean.setRedrushSource(invoiceTo.getSystemCode());
            bean.setRedrushReturnStatus("0");
            //冗余的字段
            bean.setTsimId(invoiceTo.getTsimId());
            bean.setIsReopen(invoiceTo.getRedReopen());
            bean.setRedNotificationNo(invoiceTo.getRedNotificationNo());
            sellerInvoiceMapper.updateById(bean);
            // The entity is filled with a settlement number only by the public red-reopen path in
            // validInvoice. In every other case the settlement number is empty, and nothing is
            // inserted.
            if(receiptMakeInvoice != null && StringUtils.isNotEmpty(receiptMakeInvoice.getSettlementNo())){
                receiptMakeInvoiceMapper.insert(receiptMakeInvoice);
            }
            //如果不为空，则删除原发票对应的在途结算单
            if(StringUtils.isNotEmpty(invoiceTo.getSettlementNo())){
                QueryWrapper<ReceiptMakeInvoice> queryWrapper = new QueryWrapper<>();
                queryWrapper.eq("settlement_no",invoiceTo.getSettlementNo());
                receiptMakeInvoiceMapper.delete(queryWrapper);
            }
        }else{
            log.info("发票红冲上传失败!");
            // A failed send leaves all local tables untouched.
            return SfyResult.fail("发票红冲上传失败");
        }
        return SfyResult.ok();
    }

    /**
     * 校验
     * @param invoiceTo 红冲入参
     * @param entity 对公红冲重开时填充的结算记录
     * @return 校验结果，成功时为“结算单号,销方,id”
     */
    private SfyResult validInvoice(InvoiceTo invoiceTo,ReceiptMakeInvoice entity) {
        // Errors are collected instead of returning on the first one, so the caller gets every
        // problem in one message, each ending with ；.
        StringBuffer sb = new StringBuffer();
        //收集原发票返回对应的结算单、销方、result
        String orderNo = StringUtils.defaultString(invoiceTo.getOrderNo());
        String settlementNo = "";
        String sellerCode = "";
        Long tsimId = 0L;
        if ("".equals(orderNo)) {
            sb.append("红冲申请单编号不能为空；");
        }
        String invoiceType = StringUtils.defaultString(invoiceTo.getInvoiceType());
        if ("".equals(invoiceType)) {
            sb.append("发票类型不能为空；");
        }
        String invoiceCode = StringUtils.defaultString(invoiceTo.getInvoiceCode()).trim();
        if ("".equals(invoiceCode)) {
            sb.append("发票代码不能为空；");
        }
        String invoiceNo = StringUtils.defaultString(invoiceTo.getInvoiceNo()).trim();
        if ("".equals(invoiceNo)) {
            sb.append("发票号码不能为空；");
        }
        String redNotificationNo = StringUtils.defaultString(invoiceTo.getRedNotificationNo());
        // Only types "s" and "se" require a red notification number; for other types a blank or
        // malformed value passes.
        if ("".equals(redNotificationNo) && ("s".equals(invoiceType)||"se".equals(invoiceType))) {
            sb.append("专票时，红字信息表编号不能为空；");
        }
        //校验红字信息表编号是否为16位数字
        if(!"".equals(redNotificationNo) && ("s".equals(invoiceType)||"se".equals(invoiceType)))
        {
            // matches() tests the whole string, so exactly 16 digits pass, while 15 digits or any
            // added character fail.
            Pattern pattern = Pattern.compile("\\d{16}");
            boolean matches = pattern.matcher(redNotificationNo).matches();
            if(!matches)
            {
                sb.append("红字信息表编号是16位数字；");
            }
        }
        String redReopen = StringUtils.defaultString(invoiceTo.getRedReopen());
        if ("".equals(redReopen)) {
            sb.append("是否红冲重开不能为空；");
        }
        String systemCode = StringUtils.defaultString(invoiceTo.getSystemCode());
        if ("".equals(systemCode)) {
            sb.append("来源系统不能为空；");
        }
        if (SettlementEnum.DataSource.XPLAN.getCode().equals(systemCode) && "Y".equals(redReopen)) {
            sb.append("X计划不允许红冲重开；");
        }
        // The database lookup runs only when both code and number are present, so a missing one
        // adds its own error but no 'not found' message.
        if (!"".equals(invoiceNo) && !"".equals(invoiceCode)) {
            SellerInvoiceMain invoice = sellerInvoiceMapper.selectByInvoiceNoAndCode(invoiceCode, invoiceNo);
            if (invoice == null) {
                sb.append("系统中不存在该发票；");
            }else {
                //对公标志为空时默认N，账户编码取自原发票
                if(StringUtils.isEmpty(invoiceTo.getIsPublic())){
                    // The default is written back into the request, so later reads of isPublic in
                    // this method see "N".
                    invoiceTo.setIsPublic("N");
                }
                String accountCode = invoice.getAccountCode();
                //对公的红冲重开，原发票账户编码必填
                if("Y".equals(invoiceTo.getIsPublic())&& StringUtils.isEmpty(accountCode) && "Y".equals(redReopen)){
                    sb.append("红冲重开使用对公收款时,原结算单账户编号不能为空；");
                }
                //取原发票的结算单、销方、id
                settlementNo = invoice.getSettlementNo();
                sellerCode = invoice.getSellerNo();
                tsimId = invoice.getTsimId();
                //对公的红冲重开，需要再判断对公账户余额够不够
                if("Y".equals(invoiceTo.getIsPublic()) && "Y".equals(invoiceTo.getRedReopen())){
                    //汇总对公收款中该账户的总金额-汇总结算单中该账户的总金额
                    BigDecimal receiptAmountSum = publicReceiptMapper.getAmountByAccountCodeAndSellerCode(accountCode,sellerCode);
                    BigDecimal makeAmountSum = receiptMakeInvoiceMapper.getAmountByAccountCodeAndSellerCode(accountCode,sellerCode);
                    // Balance is public receipts minus amounts already drawn for the same account
                    // and seller; it must be non-negative and cover the original tax-included
                    // amount. E.g. receipts 1000 and drawn 600 give 400, enough for a 300 invoice
                    // but not for 500.
                    BigDecimal balance = receiptAmountSum.subtract(makeAmountSum);
                    if(balance.compareTo(BigDecimal.ZERO) >= 0 && balance.compareTo(invoice.getAmountWithTax()) >= 0){
                        Date nowDate = new Date();
                        // The entity is filled before the type and seller checks below; if those
                        // fail, the whole result fails and dealInvoiceRed never receives it.
                        entity.setOrgCode(sellerCode);
                        entity.setAccountCode(accountCode);
                        entity.setMakeInvAmount(invoice.getAmountWithTax());
                        entity.setMakeInvDate(nowDate);
                        //暂时存至对公流水表的订单号（领域的单号（结算单号））
                        entity.setSettlementNo(invoiceTo.getOrderNo());
                        entity.setCreateTime(nowDate);
                        entity.setUpdateTime(nowDate);
                        entity.setCreateUser("9999");
                        entity.setUpdateUser("9999");
                    }else {
                        sb.append("账户编号【"+accountCode+"】对公余额【"+balance+"】不足,无法重新生成结算单；");
                    }
                }
                // A missing request type is "" here, and a null request seller becomes "" before
                // comparing, so both fail against stored values.
                if (!invoiceType.equals(invoice.getInvoiceType())) {
                    sb.append("原发票类型与传入的发票类型不一致；");
                }
                if (!StringUtils.defaultString(invoiceTo.getSellerCode()).equals(invoice.getSellerNo())) {
                    sb.append("原发票销方与传入的销方不一致；");
                }
            }
        }
        if (sb.length() > 0) {
            log.info("发票红冲result：{}", sb.toString());
            return SfyResult.fail(sb.toString());
        }
        // pushRed splits this comma-joined message by position, so the order of the three values
        // must not change.
        return SfyResult.ok(settlementNo+","+sellerCode+","+tsimId);
    }
}
