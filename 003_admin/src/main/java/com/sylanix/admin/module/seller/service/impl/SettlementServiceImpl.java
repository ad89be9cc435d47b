/*
 * Builds invoice-application payloads from stored settlements, sends them through the messaging
 * client and records the outcome in the settlement table. upload loads settlements by id, maps
 * each settlement and its detail lines into an ApplyBillParam of main, title and user lists,
 * serialises it to JSON and sends it as a settlementUpload message; uploadSettlement runs that
 * path for one id on an async executor. deposeSettlement sends a minimal message carrying only an
 * operation status and, on success, either marks the settlement or deletes it with its details.
 * The appKey, clientUserId and groupFlag properties go into every message.
 */
package com.sylanix.admin.module.seller.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.google.common.collect.Maps;
import com.sylanix.admin.module.seller.domain.Settlement;
import com.sylanix.admin.module.seller.domain.SettlementDetails;
import com.sylanix.admin.module.seller.mapper.SettlementMapper;
import com.sylanix.admin.module.seller.service.SettlementService;
import com.calnelor.apollo.client.netty.MCFactory;
import com.calnelor.apollo.core.domain.applybill.ApplyBillParam;
import com.calnelor.apollo.core.domain.applybill.InvoiceTitleParam;
import com.calnelor.apollo.core.domain.applybill.InvoiceUserParam;
import com.calnelor.apollo.core.domain.applybill.OrderDetailsParam;
import com.calnelor.apollo.core.domain.applybill.OrderMainParam;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.apollo.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

/**
 * <p>
 *  服务实现类
 * </p>
 *
 */
@Service
public class SettlementServiceImpl extends ServiceImpl<SettlementMapper, Settlement> implements SettlementService {


    private final static Logger log = LoggerFactory.getLogger(SettlementServiceImpl.class);

    @Autowired
    private SettlementMapper settlementMapper;

    /**
     * Placed in each message header's extra map under the key appKey.
     */
    @Value("${calnelor.apollo.netty.appkey}")
    private String appKey;
    /**
     * Sender identity placed in each message header.
     */
    @Value("${calnelor.apollo.netty.clientUserId}")
    private String clientUserId;
    /**
     * Set on the whole request, separate from each settlement's own group flag that is copied onto
     * its main record.
     */
    @Value("${myj.groupFlag}")
    private String groupFlag;

    /**
     * Runs on the mdcAsync executor, so the caller returns before the send finishes and sees no
     * result or exception; this takes effect only when the call goes through the Spring proxy.
     */
    @Override
    @Async("mdcAsync")
    public void uploadSettlement(Long settlementId) {
        Long[] ids = {settlementId};
        upload(ids);
    }

    @Override
    public void upload(Long[] ids) {
        // Each settlement returned is sent as its own message, so a failed send for one does not
        // stop the others.
        List<Settlement> settlementList = settlementMapper.selectListByIds(Arrays.asList(ids));
        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        // One eight-digit year-month-day posDate is shared by all settlements in this call; the
        // formatter is local, so concurrent async calls never share a SimpleDateFormat, which is
        // not thread-safe.
        String posDate = dateFormat.format(now);
        for (int i = 0; i < settlementList.size(); i++) {
            Settlement st = settlementList.get(i);
            List<OrderMainParam> mainList = new ArrayList<>();
            List<InvoiceTitleParam> titleList = new ArrayList<>();
            // The user list always carries one InvoiceUserParam with no fields set.
            InvoiceUserParam invoiceUserParam = new InvoiceUserParam();
            List<InvoiceUserParam> userList = new ArrayList<>();
            userList.add(invoiceUserParam);
            List<OrderDetailsParam> detailsList = new ArrayList<>();
            OrderMainParam main = new OrderMainParam();
            main.setPosNo(st.getOrderNo());
            main.setContractNo(st.getContractNo());
            // Upload always sends status 1; deposeSettlement puts its operateType in this same
            // field.
            main.setStatus("1");
            main.setEmail(st.getEmail());
            main.setBusinessBillType(st.getBusinessBillType());
            main.setInvoiceType(st.getInvoiceType());
            main.setGroupFlag(st.getGroupFlag());
            main.setPosDate(posDate);
            // Starting total; the detail loop below adds each line's outer discount to it.
            main.setAmountWithTax(st.getAmountWithTax());
            main.setRemark(st.getRemark());
            main.setSellerName(st.getOrgName());
            main.setSellerInfoFill(st.getSellerInfoFill());
            main.setStoreCode(st.getSellerCode());
            List<SettlementDetails> dList = st.getSettlementDetailsList();
            for (SettlementDetails d : dList) {
                OrderDetailsParam o = new OrderDetailsParam();
                if (d.getOrderItemNo() != null) {
                    // Line numbers are trimmed and offset by 10000, e.g. "7" becomes "10007"; a
                    // non-numeric value throws NumberFormatException outside the try block, ending
                    // the whole call.
                    o.setOrderItemNo(String.valueOf(Integer.parseInt(d.getOrderItemNo().trim()) + 10000));
                }
                o.setItemCode(d.getItemCode());
                o.setItemName(d.getItemName());
                // Specs longer than 18 characters are cut to their first 18; shorter ones pass
                // unchanged.
                o.setItemSpec(!"".equals(StringUtil.nullDefaultValue(d.getItemSpec())) && d.getItemSpec().length() > 18 ? d.getItemSpec().substring(0, 18) : d.getItemSpec());
                o.setQuantityUnit(d.getQuantityUnit());
                o.setQuantity(d.getQuantity());
                o.setTaxRate(d.getTaxRate().floatValue());
                o.setContractNo(st.getContractNo());
                // Unit price is sent only when the settlement's system code is MFS; otherwise it
                // stays unset.
                if ("MFS".equals(st.getSystemCode())) {
                    o.setUnitPrice(d.getUnitPrice());
                }
                o.setAmountWithoutTax(d.getAmountWithoutTax());
                o.setTaxAmount(d.getTaxAmount());
                o.setAmountWithTax(d.getAmountWithTax());
                o.setVolunCode(d.getItemCode());
                o.setTaxPre(StringUtil.nullDefaultValue(d.getTaxPre()));
                o.setTaxPreCon(StringUtil.nullDefaultValue(d.getTaxPreCon()));
                o.setPriceMethod("1");
                o.setOuterDiscountWithTax(d.getOuterDiscountWithTax());

                // The header discount is set again on every line with the same value, and each
                // line's outer discount is added to the main amount: a total of 100 with line
                // discounts 5 and 3 ends at 108.
                main.setOuterDiscountWithTax(st.getOuterDiscountWithTax());
                main.setAmountWithTax(main.getAmountWithTax().add(d.getOuterDiscountWithTax()));

                o.setZeroTax(StringUtil.nullDefaultValue(d.getZeroTax()));
                detailsList.add(o);
            }
            main.setCashierName(st.getCashierName());
            main.setCheckerName(st.getCheckerName());
            main.setInvoicerName(st.getInvoicerName());
            main.setDetails(detailsList);

            InvoiceTitleParam title = new InvoiceTitleParam();
            title.setTaxerId(st.getPurchaserTaxNo());
            title.setName(st.getPurchaserName());
            title.setCompanyAddr(st.getPurchaserAddr());
            title.setCompanyPhone(st.getPurchaserPhone());
            title.setBankName(st.getBankName());
            title.setBankAccount(st.getBankAccount());
            titleList.add(title);

            // A fresh UUID per settlement identifies this payload in the header.
            String batchNo = UUID.randomUUID().toString();
            Map<String, String> others = Maps.newHashMap();
            others.put("payLoadId", batchNo);
            others.put("directPush", "true");
            others.put("appKey", appKey);

            // Only when an origin invoice number is present are the origin code and number copied
            // and partialRedRush set; the red notification number is copied only when it is not
            // blank.
            if (StringUtils.isNoneEmpty(st.getOriginInvoiceNo())) {
                main.setOriginInvoiceCode(StringUtil.nullDefaultValue(st.getOriginInvoiceCode()));
                main.setOriginInvoiceNo(StringUtil.nullDefaultValue(st.getOriginInvoiceNo()));
                if (StringUtils.isNotBlank(st.getRedNotificationNo())) {
                    main.setRedNotificationNo(StringUtil.nullDefaultValue(st.getRedNotificationNo()));
                }
                others.put("partialRedRush", "true");
            }

            mainList.add(main);


            ApplyBillParam billParam = new ApplyBillParam();
            billParam.setMain(mainList);
            billParam.setTitle(titleList);
            billParam.setUser(userList);
            billParam.setGroupFlag(groupFlag);

            String dataJson = JacksonUtil.getInstance().toJson(billParam);
            log.info("上传结算单{}", dataJson);
            SealedMessage msg = new SealedMessage(new SealedMessage.Header(clientUserId, "settlementUpload", others), new SealedMessage.Payload(dataJson));
            boolean code = false;
            try {
                // Success depends only on sendMessage's boolean; a false result or any exception
                // leaves the settlement row unchanged.
                code = MCFactory.getInstance().sendMessage(msg);
                if (code) {
                    // A new bean holding only the id and changed fields goes to updateById: status
                    // 02, both timestamps set to now, and requestCount one above the loaded value,
                    // e.g. 2 becomes 3.
                    Settlement bean = new Settlement();
                    bean.setSettlementStatus("02");
                    bean.setTssmId(st.getTssmId());
                    bean.setUpdateTime(new Date(System.currentTimeMillis()));
                    bean.setRequestTime(new Date(System.currentTimeMillis()));
                    bean.setRequestCount(st.getRequestCount() + 1);
                    settlementMapper.updateById(bean);
                } else {
                    log.info("上传结算单请求失败!");
                }
            } catch (Exception exception) {
                // The stack trace goes to stderr and the loop moves on to the next settlement.
                exception.printStackTrace();
                log.info("上传结算单请求失败!");
            }

        }
    }

    @Override
    public void deposeSettlement(Long tssmId,String operateType) {
        // The row is loaded only for its bill type, invoice type and order number; if no row is
        // found, nothing is sent.
        List<Settlement> settlementList = settlementMapper.selectListByIds(Arrays.asList(tssmId));
        for (int i = 0; i < settlementList.size(); i++) {
            Settlement settlement = settlementList.get(i);
            List<OrderMainParam> mainList = new ArrayList<>();
            // Only bill type, invoice type, order number and the operation status are sent; the
            // title and user lists stay unset.
            OrderMainParam main = new OrderMainParam();
            main.setBusinessBillType(settlement.getBusinessBillType());
            main.setInvoiceType(settlement.getInvoiceType());
            main.setPosNo(settlement.getOrderNo());
            main.setStatus(operateType);
            String batchNo = UUID.randomUUID().toString();
            Map<String, String> others = Maps.newHashMap();
            others.put("payLoadId", batchNo);
            others.put("directPush", "true");
            others.put("appKey", appKey);
            ApplyBillParam deposeParam = new ApplyBillParam();
            deposeParam.setGroupFlag(groupFlag);
            mainList.add(main);
            deposeParam.setMain(mainList);
            String dataJson = JacksonUtil.getInstance().toJson(deposeParam);
            // Uses the same settlementUpload message type and header extras as upload.
            SealedMessage msg = new SealedMessage(new SealedMessage.Header(clientUserId, "settlementUpload", others), new SealedMessage.Payload(dataJson));
            log.info("操作结算单{}，operateType:{}", dataJson,operateType);
            boolean code = false;
            try {
                code = MCFactory.getInstance().sendMessage(msg);
                if (code) {
                    // Operation "0" keeps the row and sets its status to 06; any other operateType
                    // deletes the settlement and then its details by the same id.
                    if("0".equals(operateType)) {
                        Settlement bean = new Settlement();
                        bean.setSettlementStatus("06");
                        bean.setTssmId(tssmId);
                        settlementMapper.updateById(bean);
                    }else{
                        settlementMapper.deleteById(tssmId);
                        settlementMapper.deleteDetailsById(tssmId);
                    }
                } else {
                    // On failure the database is left unchanged and only the order number is
                    // logged.
                    log.info("{}操作结算单请求失败，operateType:{}",settlement.getOrderNo(),operateType);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
                log.info("{}操作结算单请求失败，operateType:{}",settlement.getOrderNo(),operateType);
            }

        }
    }
}
