/*
 * Handles an invoice-cancellation request that arrives as JSON: it checks the request against the
 * stored seller invoice, then pushes a cancellation message to a remote queue through a Netty
 * client and records the outcome. pushCancel parses the JSON and calls validInvoice. It copies the
 * settlement number, seller code and tsimId that validInvoice returns back into the request, then
 * calls dealInvoiceCancel. The two share one ReceiptMakeInvoice created in pushCancel:
 * validInvoice fills it only for a public-account reopen with enough balance, and
 * dealInvoiceCancel inserts it. The message header credentials come from configuration, with a
 * separate key and user id for seller code "108".
 */
package com.meltadex.admin.module.remote.handler.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.google.common.collect.Maps;
import com.meltadex.admin.common.constan.QueueNames;
import com.meltadex.admin.common.constan.SettlementEnum;
import com.meltadex.admin.common.utils.GlobalUtils;
import com.meltadex.admin.module.masterDataManage.domain.ReceiptMakeInvoice;
import com.meltadex.admin.module.masterDataManage.mapper.PublicReceiptMapper;
import com.meltadex.admin.module.masterDataManage.mapper.ReceiptMakeInvoiceMapper;
import com.meltadex.admin.module.remote.domain.InvoiceTo;
import com.meltadex.admin.module.remote.domain.SfyResult;
import com.meltadex.admin.module.remote.handler.IInvoiceCancel;
import com.meltadex.admin.module.seller.domain.SellerInvoiceMain;
import com.meltadex.admin.module.seller.mapper.SellerInvoiceMapper;
import com.meltadex.admin.module.system.domain.SysCompany;
import com.meltadex.admin.module.system.mapper.SysCompanyMapper;
import com.calnelor.apollo.client.base.web.starter.netty.INettyClient;
import com.calnelor.apollo.core.domain.param.InvoiceValidParam;
import com.calnelor.apollo.core.domain.param.child.InvoiceValidListChild;
import com.calnelor.apollo.core.domain.param.child.InvoiceValidMainChild;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 发票作废
 */
@Service
public class InvoiceCancelImpl implements IInvoiceCancel {

    private static final Logger log = LoggerFactory.getLogger(InvoiceCancelImpl.class);

    /**
     * Sent as groupFlag in every message header, except for seller code "108", where a fixed value
     * replaces it.
     */
    @Value("${meltadex.groupFlag}")
    private String groupFlag;

    @Value("${meltadex.sellerInfoFill}")
    private String sellerInfoFill;

    @Value("${calnelor.apollo.netty.appkey}")
    private String appKey;

    @Value("${calnelor.apollo.netty.clientUserId}")
    private String clientUserId;

    /**
     * Used instead of appKey and clientUserId, together with the matching user id below, when the
     * seller code is "108".
     */
    @Value("${calnelor.apollo.netty.SchmidtAppkey}")
    private String schmidtAppkey;

    @Value("${calnelor.apollo.netty.SchmidtClientUserId}")
    private String schmidtClientUserId;

    @Autowired
    private INettyClient nettyClient;

    @Autowired
    private SysCompanyMapper sysCompanyMapper;

    @Autowired
    private SellerInvoiceMapper sellerInvoiceMapper;

    @Autowired
    private PublicReceiptMapper publicReceiptMapper;

    @Autowired
    private ReceiptMakeInvoiceMapper receiptMakeInvoiceMapper;


    /**
     * 接收发票作废请求：校验后上传作废信息
     */

    @Override
    public  SfyResult pushCancel(String inJson) {
        // If the JSON parses to null, this fresh result is returned as is, with no order number
        // set.
        SfyResult result  = new SfyResult();
        try{
            // Malformed JSON throws here and ends in the catch below as a failure result.
            InvoiceTo invoiceTo = JSON.parseObject(inJson, InvoiceTo.class);

            if (invoiceTo != null) {
                ReceiptMakeInvoice entity =new ReceiptMakeInvoice();

                // validInvoice fills entity only for a public-account reopen with enough balance;
                // otherwise its settlementNo stays empty and dealInvoiceCancel skips the insert.
                result = validInvoice(invoiceTo,entity);
                if(result.isSucc()){
                    // validInvoice returns "settlementNo,sellerCode,tsimId" on success; a null
                    // settlement number or seller code becomes the text "null", and a null tsimId
                    // makes Long.parseLong throw, which the catch turns into a failure result.
                    String[] arr = result.getResultMsg().split(",");//校验结果：结算单号,销方代码,tsimId
                    invoiceTo.setSettlementNo(arr[0]);
                    invoiceTo.setSellerCode(arr[1]);
                    invoiceTo.setTsimId(Long.parseLong(arr[2]));
                    result = dealInvoiceCancel(invoiceTo,entity);
                }
                // The order number is echoed on both the validation-failure and the send result,
                // but not when an exception is thrown first.
                result.setOrderNo(invoiceTo.getOrderNo());
            }
        }catch (Exception e){
            log.error("发票作废异常:",e);
            // The catch overwrites whichever result was last assigned, so a failure here replaces
            // an earlier success message.
            result.setResult(SfyResult.FAIL).setResultMsg("发票作废信息同步异常，请重新同步");
        }
        return result;
    }

    /**
     * 发票作废：按销方公司的每个MI上传作废信息，并更新发票及审批表数据
     */
    @Override
    public  SfyResult dealInvoiceCancel(InvoiceTo invoiceTo,ReceiptMakeInvoice receiptMakeInvoice){
        SysCompany company = new SysCompany();
        company.setOrgCode(invoiceTo.getSellerCode());
        // The company is looked up by org code and only the first match is used. When nothing
        // matches, no message is sent and the method still returns ok.
        List<SysCompany> cList = sysCompanyMapper.list(null,company);
        if(cList.size()>0) {
            company = cList.get(0);
            String miCode = company.getMiCode();
            // Each MI gets its own message and invoice update. A failed send returns at once, but
            // messages and updates already done for earlier MIs stay in place.
            for (String mi : miCode.split(",")) {//统一工作平台中同一家公司对应的MI有多个时，以逗号隔开，需要循环处理。

                InvoiceValidParam invValidParam = new InvoiceValidParam();
                InvoiceValidMainChild main = new InvoiceValidMainChild();
                main.setStatus("0");//作废状态
                main.setInvoiceAgentCode(mi);
                main.setInvoiceAgentAddr("开票点");
                List<InvoiceValidListChild> invoiceList = new ArrayList<>();
                InvoiceValidListChild child = new InvoiceValidListChild();
                child.setInvoiceCode(invoiceTo.getInvoiceCode());//发票代码
                child.setInvoiceNo(invoiceTo.getInvoiceNo());//发票号码
                invoiceList.add(child);

                invValidParam.setStoreCode(invoiceTo.getSellerCode());//销售方代码
                invValidParam.setInvoiceType(invoiceTo.getInvoiceType());
                invValidParam.setInvoiceList(invoiceList);
                invValidParam.setMain(main);

                Map<String, String> others = Maps.newHashMap();
                // A new UUID is generated for each message, so two MIs never share a payload id.
                others.put("payLoadId", GlobalUtils.getUUID());
                others.put("directPush","true");
                others.put("appKey", appKey);
                others.put("groupFlag", groupFlag);

                String userId = clientUserId;
                // Seller "108" overrides both map entries and the header user id, so all three
                // credentials switch together.
                if ("108".equals(invoiceTo.getSellerCode())) {
                    others.put("appKey", schmidtAppkey);
                    others.put("groupFlag", "Schmidt");
                    userId = schmidtClientUserId;
                }

                String dataJson = JacksonUtil.getInstance().toJson(invValidParam);
                log.info("appKey:" + others.get("appKey") + ",groupFlag:" + others.get("groupFlag") + ",clientUserId=" + userId);
                log.info("上传发票作废：{}", dataJson);
                // The header carries the user id, the target queue and the extra parameters; the
                // payload is the JSON of the validation parameter.
                SealedMessage msg = new SealedMessage(new SealedMessage.Header(userId, QueueNames.INVOICE_VALID_UPLOAD, others), new SealedMessage.Payload(dataJson));

                //发送数据并返回推送状态
                int code = nettyClient.sendMsg(msg);
                // Only a send code of 1 marks the invoice as sent; any other code is answered as a
                // failure, before the approval-table insert and delete below.
                if (code == 1) {
                    // MyBatis-Plus updateById matches the row by the entity's key and, by default,
                    // writes only the fields that are non-null, so the fields set here are the
                    // only ones changed.
                    SellerInvoiceMain bean = new SellerInvoiceMain();
                    bean.setCancelNo(invoiceTo.getOrderNo());
                    bean.setCancelSource(invoiceTo.getSystemCode());//来源
                    bean.setCancelReturnStatus("0");//0:已发送
                    bean.setIsReopen(invoiceTo.getInvalidReopen());
                    bean.setTsimId(invoiceTo.getTsimId());
                    //记录重开是否使用对公收款
                    bean.setReopenIsPublic(invoiceTo.getIsPublic());
                    sellerInvoiceMapper.updateById(bean);
                } else {
                    log.info("发票作废上传失败!");
                    return SfyResult.fail("发票作废上传失败");
                }

                //往审批表里插入一条审批通过的数据（作废重开），多个MI时只插入一次
                if(receiptMakeInvoice!=null && StringUtils.isNotEmpty(receiptMakeInvoice.getSettlementNo()) && receiptMakeInvoice.getTrmiId()==null){
                    receiptMakeInvoiceMapper.insert(receiptMakeInvoice);
                }
                //删除审批表中原结算单数据
                if(StringUtils.isNotEmpty(invoiceTo.getSettlementNo())){
                    QueryWrapper<ReceiptMakeInvoice> queryWrapper = new QueryWrapper<>();
                    queryWrapper.eq("settlement_no",invoiceTo.getSettlementNo());
                    receiptMakeInvoiceMapper.delete(queryWrapper);
                }
            }
        }
        // Also reached when no company matched, so ok does not prove that a message was sent.
        return SfyResult.ok();
    }

    /**
     * 校验作废请求；成功时返回"结算单号,销方代码,tsimId"，
     * 对公作废重开且余额足够时填充审批表数据
     */
    private SfyResult validInvoice(InvoiceTo invoiceTo,ReceiptMakeInvoice entity){
        // Every check appends its message instead of returning, so the caller gets all problems at
        // once, each ending with a full-width semicolon.
        StringBuffer sb = new StringBuffer();
        // defaultString turns null into "" so each field can be tested the same way. Only the
        // invoice code and number are trimmed, so a blank order number like " " passes.
        String orderNo = StringUtils.defaultString(invoiceTo.getOrderNo());
        String  settlementNo= "";
        String  sellerCode= "";
        // On success these defaults never reach the result, because success requires that the
        // invoice was found and these values were overwritten from it.
        Long tsimId= 0L;
        if("".equals(orderNo)){
            sb.append("作废申请单编号不能为空；");
        }
        String invoiceType = StringUtils.defaultString(invoiceTo.getInvoiceType());
        if("".equals(invoiceType)){
            sb.append("发票类型不能为空；");
        }
        String invoiceCode = StringUtils.defaultString(invoiceTo.getInvoiceCode()).trim();
        if("".equals(invoiceCode)){
            sb.append("发票代码不能为空；");
        }
        String invoiceNo = StringUtils.defaultString(invoiceTo.getInvoiceNo()).trim();
        if("".equals(invoiceNo)){
            sb.append("发票号码不能为空；");
        }
        String invalidReopen = StringUtils.defaultString(invoiceTo.getInvalidReopen());
        if("".equals(invalidReopen)){
            sb.append("是否作废重开不能为空；");
        }
        String systemCode = StringUtils.defaultString(invoiceTo.getSystemCode());
        if("".equals(systemCode)){
            sb.append("来源系统不能为空；");
        }
        // An X-plan source combined with reopen "Y" is rejected even when every other field is
        // valid.
        if(SettlementEnum.DataSource.XPLAN.getCode().equals(systemCode) && "Y".equals(invalidReopen)){
            sb.append("X计划不允许作废重开；");
        }

        // The invoice is looked up only when both code and number are present; otherwise their
        // empty-field errors already fail the request.
        if(!"".equals(invoiceNo) && !"".equals(invoiceCode)) {
            SellerInvoiceMain invoice = sellerInvoiceMapper.selectByInvoiceNoAndCode(invoiceCode, invoiceNo);
            if (invoice != null) {
                // The default is written back into the request object, so dealInvoiceCancel stores
                // "N" as reopenIsPublic.
                if(StringUtils.isEmpty(invoiceTo.getIsPublic())){
                    //如果没有标识，默认为N
                    invoiceTo.setIsPublic("N");
                }
                String accountCode = invoice.getAccountCode();
                // Only a public-account reopen needs an account code. A missing one is reported,
                // but the balance query below still runs with it.
                if("Y".equals(invoiceTo.getIsPublic()) && StringUtils.isEmpty(accountCode) && "Y".equals(invalidReopen)){
                    sb.append("作废重开使用对公收款时,原结算单账户编号不能为空；");
                }
                settlementNo = invoice.getSettlementNo();
                sellerCode = invoice.getSellerNo();
                tsimId = invoice.getTsimId();

                //对公发票重新开票时，检查账户下对公发票金额是否为足够
                if("Y".equals(invoiceTo.getIsPublic()) && "Y".equals(invoiceTo.getInvalidReopen())){
                    //统计对公收款金额
                    BigDecimal receiptAmountSum = publicReceiptMapper.getAmountByAccountCodeAndSellerCode(accountCode,sellerCode);
                    //统计对公开票总金额
                    BigDecimal makeAmountSum = receiptMakeInvoiceMapper.getAmountByAccountCodeAndSellerCode(accountCode,sellerCode);
                    //对公余额
                    BigDecimal balance = receiptAmountSum.subtract(makeAmountSum);
                    // balance is public receipts minus amounts already invoiced for the account
                    // and seller. For example, receipts of 1000 and invoiced 700 give 300: an
                    // invoice of 250 fills the entity, while one of 350 adds the shortfall
                    // message. The entity can be filled even if later checks fail, but pushCancel
                    // then stops before any insert.
                    if(balance.compareTo(BigDecimal.ZERO)>=0 && (balance.compareTo(invoice.getAmountWithTax()) >=0)){
                        Date nowDate = new Date();
                        entity.setOrgCode(sellerCode);
                        entity.setAccountCode(accountCode);
                        entity.setMakeInvAmount(invoice.getAmountWithTax());
                        entity.setMakeInvDate(nowDate);
                        // The new approval row takes the cancel order number as its settlement
                        // number, and this non-empty value is what makes dealInvoiceCancel insert
                        // it.
                        entity.setSettlementNo(invoiceTo.getOrderNo());
                        entity.setCreateTime(nowDate);
                        entity.setUpdateTime(nowDate);
                        // Rows created by this path always carry the fixed user "9999".
                        entity.setCreateUser("9999");
                        entity.setUpdateUser("9999");
                    }else {
                        sb.append("账户编号【"+accountCode+"】对公余额【"+balance+"】不足,无法重新生成结算单；");
                    }
                }
                // The comparison is exact and untrimmed, so differences in case or surrounding
                // spaces count as a mismatch.
                if (!invoiceType.equals(invoice.getInvoiceType())) {
                    sb.append("原发票类型与传入的发票类型不一致；");
                }
                // A missing seller code becomes "" and fails unless the stored seller number is
                // also "".
                if (!StringUtils.defaultString(invoiceTo.getSellerCode()).equals(invoice.getSellerNo())) {
                    sb.append("原发票销方与传入的销方不一致；");
                }
                //判断发票是否属当前期
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMM");
                // The current period is the yyyyMM value of the present time, read as an integer.
                int currPeriod = Integer.parseInt(dateFormat.format(new Date(System.currentTimeMillis())));
                // paperDrewDate must begin with six digits; a shorter or non-numeric value throws,
                // which pushCancel reports as a failure. Only an invoice whose first six digits
                // equal the current yyyyMM can be cancelled.
                int invoicePeriod = Integer.parseInt(invoice.getPaperDrewDate().substring(0, 6));
                if (invoicePeriod != currPeriod) {
                    sb.append("发票属期["+invoicePeriod+"]，当前属期["+currPeriod+"]不允许作废；");
                }
            } else {
                sb.append("系统中不存在该发票；");
            }
        }
        if(sb.length()>0){
            return SfyResult.fail(sb.toString());
        }
        // pushCancel splits this on commas, so it assumes none of the three values contains a
        // comma. A null settlement number or seller code appears here as the text "null".
        return  SfyResult.ok(settlementNo+","+sellerCode+","+tsimId);
    }

}
