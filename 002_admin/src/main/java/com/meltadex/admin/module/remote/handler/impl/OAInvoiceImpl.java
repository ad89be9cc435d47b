/*
 * Turns an OA settlement request into settlement headers with their detail lines, then stores them
 * and pushes them upstream. convertAndCombineSettlement groups the request's detail lines by
 * account code, building each header with convertSettlementMain and each line with
 * convertSettlementDetails. For public requests, dealSettlement then checks that each
 * account/seller pair has enough receipt balance to cover the settlements. saveSettlement writes
 * the settlements and the receipt usage rows in one transaction, and calls the upload only after
 * that transaction commits.
 */
package com.meltadex.admin.module.remote.handler.impl;

import com.meltadex.admin.common.constan.SettlementEnum;
import com.meltadex.admin.common.utils.CxtUtil;
import com.meltadex.admin.common.utils.DateUtils;
import com.meltadex.admin.module.masterDataManage.domain.ReceiptMakeInvoice;
import com.meltadex.admin.module.masterDataManage.mapper.PublicReceiptMapper;
import com.meltadex.admin.module.masterDataManage.mapper.ReceiptMakeInvoiceMapper;
import com.meltadex.admin.module.remote.domain.SettlementDetailsTo;
import com.meltadex.admin.module.remote.domain.SettlementTo;
import com.meltadex.admin.module.remote.domain.SfyResult;
import com.meltadex.admin.module.remote.handler.IInvoice;
import com.meltadex.admin.module.seller.domain.SettlementDetails;
import com.meltadex.admin.module.seller.domain.vo.SettlementVo;
import com.meltadex.admin.module.seller.mapper.SettlementMapper;
import com.meltadex.admin.module.seller.service.SettlementService;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * OA渠道
 **/
@Service("OAInvoice")
public class OAInvoiceImpl extends IInvoice {
    private static final Logger log = LoggerFactory.getLogger(OAInvoiceImpl.class);

    /**
     * Configured value copied onto every settlement header, except for seller 108, which is
     * overridden in convertSettlementMain.
     */
    @Value("${meltadex.groupFlag}")
    private String groupFlag;
    @Value("${meltadex.sellerInfoFill}")
    private String sellerInfoFill;
    @Autowired
    private SettlementMapper settlementMapper;
    @Autowired
    private SettlementService settlementService;
    @Autowired
    private PublicReceiptMapper publicReceiptMapper;
    @Autowired
    private ReceiptMakeInvoiceMapper receiptMakeInvoiceMapper;

    /**
     * Returns a failure listing every shortfall, or saves the whole batch; one short account
     * blocks all settlements in the request.
     */
    @Override
    public SfyResult dealSettlement(SettlementTo settlement) throws Exception {
        //处理为结算单主表、明细
        List<SettlementVo> list = convertAndCombineSettlement(settlement);
        if ("Y".equals(settlement.getIsPublic())) {
            // Running balance per account code plus seller code, so later settlements for the same
            // pair see what earlier ones already used.
            Map<String, BigDecimal> balanceMap = new HashMap<>();
            // Amount to record as used, keyed by "settlementNo,accountCode,sellerCode";
            // saveSettlement splits this key on commas to rebuild the row.
            Map<String, BigDecimal> receiptMakeMap = new HashMap<>();
            StringBuilder sb = new StringBuilder();
            for (SettlementVo settlementVo : list) {
                String settlementNo = settlementVo.getSettlementNo();
                String accountCode = settlementVo.getProjectCode();
                String sellerCode = settlementVo.getSellerCode();
                String key = accountCode + sellerCode;
                BigDecimal amountWithTax = settlementVo.getAmountWithTax();
                // 查询账户对供应商的回款总额
                BigDecimal receiptAmountSum = new BigDecimal("0");
                BigDecimal makeAmountSum = new BigDecimal("0");
                BigDecimal balance = new BigDecimal("0");
                // Only the first settlement of a pair reads the database (receipts minus amounts
                // already used). Later ones use the cached remainder. With a balance of 100 and
                // settlements of 60 then 50, the cache holds 40 after the first, so the second
                // fails.
                if (balanceMap.containsKey(key)) {
                    balance = balanceMap.get(key);
                } else {
                    receiptAmountSum = publicReceiptMapper.getAmountByAccountCodeAndSellerCode(accountCode, sellerCode);
                    makeAmountSum = receiptMakeInvoiceMapper.getAmountByAccountCodeAndSellerCode(accountCode, sellerCode);
                    // 对某个供应商的账户余额
                    balance = receiptAmountSum.subtract(makeAmountSum);
                }
                // 扣除 余额
                balanceMap.put(key, balance.subtract(amountWithTax));
                // 小于0 不往下走
                if (balance.compareTo(BigDecimal.ZERO) >= 0 && balance.compareTo(amountWithTax) >= 0) {
                    // 余额充足
                    // 控制一次开票
                    String receiptKey = settlementNo + "," + accountCode + "," + sellerCode;
                    if (!receiptMakeMap.containsKey(receiptKey)) {
                        receiptMakeMap.put(receiptKey, amountWithTax);
                    } else {
                        receiptMakeMap.put(receiptKey, receiptMakeMap.get(receiptKey).add(amountWithTax));
                    }
                } else {
                    // 余额不足 不生成结算单
                    sb.append("账户编号【"+accountCode+"】对公余额【"+ balance +"】不足,无法生成结算单；");
                }
            }

            // An empty message buffer means every settlement passed the balance check.
            if ("".equals(sb.toString())) {
                // Calls saveSettlement on the bean looked up by name, not on this, so the call
                // passes through the Spring proxy that starts the @Transactional scope.
                CxtUtil.getBean("OAInvoice", OAInvoiceImpl.class).saveSettlement(list, receiptMakeMap);
                return SfyResult.ok("");
            }
            return SfyResult.fail(sb.toString());
        } else {
            // Non-public requests skip the balance check and record no receipt usage.
            CxtUtil.getBean("OAInvoice", OAInvoiceImpl.class).saveSettlement(list, new HashMap<>());
            return SfyResult.ok("");
        }
    }

    /**
     * Adds checks for business type and per-line item number to the base validation, and puts the
     * base message first in any failure.
     */
    @Override
    public SfyResult validSettlement(SettlementTo settlement) {
        StringBuffer sb = new StringBuffer();
        SfyResult ret = super.validSettlement(settlement);
        if (StringUtils.isBlank(settlement.getBusinessType())) {
            sb.append("业务类型不能为空；");
        }
        List<SettlementDetailsTo> details = settlement.getDetails();
        // Row numbers in the messages are one-based to match what the caller sees. A null details
        // list is skipped here; its @NotNull message comes from the base validation.
        for (int i = 0; details != null && i < details.size(); i++) {
            if (StringUtils.isBlank(details.get(i).getItemNo())) {
                sb.append("第" + (i+1) + "行明细(序号不能为空)；");
            }
        }

        // Fails if either this method or the base validation produced a message.
        if (sb.length() > 0 || ret.getResultMsg() != null) {
            String msg = ret.getResultMsg() == null ? "" : ret.getResultMsg();
            return SfyResult.fail(msg+sb.toString());
        }

        return SfyResult.ok();
    }

    /**
     * Needs an active transaction, because registerSynchronization below throws when transaction
     * synchronization is not active.
     */
    @Transactional
    public void saveSettlement(List<SettlementVo> list, Map<String, BigDecimal> receiptMakeMap) throws Exception {
        List<Long> settlementIds = new ArrayList<>();
        for (SettlementVo settlementVo : list) {
            // Each detail takes the tssmId read back from its settlement after the insert, and the
            // same ids are collected for the upload.
            settlementMapper.insert(settlementVo);
            settlementVo.getDetails().stream().forEach(item -> {
                item.setTssmId(settlementVo.getTssmId());
            });
            settlementMapper.insertBatchDetails(settlementVo.getDetails());
            settlementIds.add(settlementVo.getTssmId());
        }
        if (!receiptMakeMap.isEmpty()) {
            // Each key becomes one usage row: part 0 is the settlement number, part 1 the account
            // code, and part 2 the seller code, stored as the org code.
            for (String key : receiptMakeMap.keySet()) {
                BigDecimal amount = receiptMakeMap.get(key);
                String[] keyArr = key.split(",");
                Date nowDate = new Date();
                // 直接插入一条数据 不用再处理
                ReceiptMakeInvoice entity = new ReceiptMakeInvoice();
                entity.setOrgCode(keyArr[2]);
                entity.setAccountCode(keyArr[1]);
                entity.setMakeInvAmount(amount);
                entity.setMakeInvDate(nowDate);
                entity.setSettlementNo(keyArr[0]);
                entity.setCreateTime(nowDate);
                entity.setUpdateTime(nowDate);
                entity.setCreateUser("9999");
                entity.setUpdateUser("9999");
                receiptMakeInvoiceMapper.insert(entity);
            }
        }
        // Upload happens only after every settlement and receipt usage row has been committed.
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
            @Override
            public void afterCommit() {
                settlementService.uploadSettlement(settlementIds);
            }
        });
    }

    /**
     * Gives one settlement per distinct account code, with a null account code treated as "". The
     * header amount is the sum of each line's amount with tax minus its outer discount. For lines
     * A 100/10, B 50/0 and A 30/5, this gives A 115 and B 50.
     */
    private List<SettlementVo> convertAndCombineSettlement(SettlementTo settTo) {
        List<SettlementVo> list = new ArrayList<>();
        List<SettlementDetailsTo> toDetails = settTo.getDetails();
        for (int i = 0; i < toDetails.size(); i++) {
            SettlementDetailsTo dto = toDetails.get(i);
            if (dto.getAccountCode() == null) {
                dto.setAccountCode("");
            }
            SettlementDetails dt = convertSettlementDetails(dto);
            // The first line always starts a new settlement. Later lines join the settlement whose
            // project code equals their account code, or start a new one.
            if (i > 0) {
                boolean succ = false;
                for (SettlementVo obj : list) {
                    if (obj.getProjectCode().equals(dto.getAccountCode())) {
                        succ = true;
                        obj.getDetails().add(dt);
                        // 去除折扣
                        obj.setAmountWithTax(obj.getAmountWithTax().add(dto.getAmountWithTax()).subtract(dto.getOuterDiscountWithTax()));
                        obj.setIsPublic(settTo.getIsPublic());
                        dt.setSettlementNo(obj.getSettlementNo());
                    }
                }
                if (!succ) {
                    SettlementVo sett = convertSettlementMain(settTo, dto);
                    sett.setIsPublic(settTo.getIsPublic());
                    dt.setSettlementNo(sett.getSettlementNo());
                    // The header remark comes from the first line of its group only.
                    sett.setRemark(dto.getRemark());
                    sett.getDetails().add(dt);
                    list.add(sett);
                }
            } else {
                SettlementVo sett = convertSettlementMain(settTo, dto);
                sett.setIsPublic(settTo.getIsPublic());
                dt.setSettlementNo(sett.getSettlementNo());
                sett.setRemark(dto.getRemark());
                sett.getDetails().add(dt);
                list.add(sett);
            }
        }
        return list;
    }

    /**
     * Copies the line's fields, maps the item code to volunCode, and derives the net and tax
     * amounts from the gross amount with tax.
     */
    private SettlementDetails convertSettlementDetails(SettlementDetailsTo dto) {
        SettlementDetails dt = new SettlementDetails();
        BeanUtils.copyProperties(dto, dt);
        dt.setVolunCode(dto.getItemCode());
        // A missing or zero tax rate marks the line with zero-tax code "3".
        if (dto.getTaxRate() == null || dto.getTaxRate().compareTo(BigDecimal.ZERO) == 0) {
            dt.setZeroTax("3");
        }

        // The item number must be a numeric string; Integer.valueOf throws NumberFormatException
        // otherwise.
        dt.setOrderItemNo(Integer.valueOf(dto.getItemNo()));
        // The divisor is 1 + rate/100. At rate 13 a gross of 113 gives a net of 100.0000000000 (10
        // decimals) and a tax of 13.0000000000.
        BigDecimal bd = dt.getTaxRate().divide(new BigDecimal(100)).add(new BigDecimal(1));
        dt.setAmountWithoutTax(dt.getAmountWithTax().divide(bd, 10, BigDecimal.ROUND_HALF_UP));
        dt.setTaxAmount(dt.getAmountWithTax().subtract(dt.getAmountWithoutTax()));
        // 折扣之前的单价
        if (null != dt.getUnitPrice() && null != dt.getQuantity()) {
            dt.setUnitPrice(dt.getAmountWithTax().divide(dt.getQuantity(), 15, BigDecimal.ROUND_HALF_UP));
        }
        return dt;
    }

    /**
     * Builds a header from the request fields plus the grouping line's account code, name and
     * discounted amount, and starts it with an empty details list.
     */
    private SettlementVo convertSettlementMain(SettlementTo settTo, SettlementDetailsTo dto) {
        SettlementVo sett = new SettlementVo();
        BeanUtils.copyProperties(settTo, sett);
        sett.setDetails(new ArrayList<>());
        sett.setGroupFlag(groupFlag);
        if ("108".equals(sett.getSellerCode())) {
            sett.setGroupFlag("Schmidt");
        }
        // A parse failure is only logged, so the settlement is still built.
        try {
            sett.setOrderDate(DateUtils.str2Date(settTo.getOrderDate(), "yyyyMMdd"));
        } catch (ParseException e) {
            log.error("", e);
        }
        sett.setUpdateUser(0);
        sett.setUpdateTime(new Date());
        sett.setPurchaserAddress(settTo.getPurchaserAddr());
        sett.setCreateNo(DateUtils.createUniqueNumber("yyyyMMddHHmmss"));
        sett.setPeriod(DateUtils.currentDate().substring(0, 6));
        sett.setDataSource(SettlementEnum.DataSource.OA.getCode());
        sett.setSettlementStatus(SettlementEnum.SettlementStatus.WAIT_UPLOAD.getCode());
        sett.setSellerInfoFill(sellerInfoFill);
        sett.setBusinessBillType("AR");
        sett.setSettlementNo(DateUtils.createUniqueNumber("yyyyMMddHHmmssSSS"));
        sett.setProjectCode(dto.getAccountCode());
        sett.setProjectName(dto.getAccountName());
        // This overrides the 0 set above, so 9999 is the value stored.
        sett.setUpdateUser(9999);
        // 去除折扣
        sett.setAmountWithTax(dto.getAmountWithTax().subtract(dto.getOuterDiscountWithTax()));
        // Zeroed because the discount has already been taken out of the amount above.
        sett.setOuterDiscountWithTax(new BigDecimal(0));
        return sett;
    }
}
