/*
 * Checks, stores and manages settlement requests for seller invoicing, keyed by order number.
 * validSettlement runs bean-validation constraints on the header and on each detail line, then
 * adds business checks, and returns every problem found as one joined message rather than stopping
 * at the first. dealSettlement turns a request into a settlement header plus detail rows, with tax
 * split per line, inside one transaction; it does not call validSettlement itself. depose pauses
 * or deletes a stored settlement only while no invoice exists for its order. reUploadSettlement
 * re-triggers upload for a settlement that is still uploading, and otherwise sends its stored
 * result back through the callback.
 */
package com.sylanix.admin.module.remote.handler.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.sylanix.admin.common.constan.OptTypeEnum;
import com.sylanix.admin.module.remote.callback.sender.Callback;
import com.sylanix.admin.module.remote.domain.MyjResult;
import com.sylanix.admin.module.remote.domain.SettlementDetailsTo;
import com.sylanix.admin.module.remote.domain.SettlementTo;
import com.sylanix.admin.module.remote.handler.IMyjInvoiceService;
import com.sylanix.admin.module.seller.domain.SellerInvoiceMain;
import com.sylanix.admin.module.seller.domain.Settlement;
import com.sylanix.admin.module.seller.domain.SettlementDetails;
import com.sylanix.admin.module.seller.mapper.SellerInvoiceMapper;
import com.sylanix.admin.module.seller.mapper.SettlementMapper;
import com.sylanix.admin.module.seller.service.SettlementService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 卖家发票服务接口实现
 */
@Service
public class MyjInvoiceServiceImpl implements IMyjInvoiceService {

    private static Logger logger = LoggerFactory.getLogger(MyjInvoiceServiceImpl.class);

    /**
     * settlementMapper serves both the duplicate and lookup queries and the header and detail
     * inserts.
     */
    @Autowired
    private SettlementMapper settlementMapper;

    @Autowired
    private SettlementService settlementService;

    @Autowired
    private SellerInvoiceMapper sellerInvoiceMapper;

    /**
     * Used only by reUploadSettlement to send a stored status back when the settlement is not
     * uploading.
     */
    @Autowired
    private Callback callback;


    /**
     * 结算单校验
     *
     * @param settlement 实体对象
     */
    @Override
    public MyjResult validSettlement(SettlementTo settlement) {

        // Every check appends a message ending in "；" to this buffer, so a request with several
        // faults gets all of them reported in one failure result.
        StringBuffer sb = new StringBuffer();

        // A new factory is built on every call; its validator is reused below for both the header
        // and the detail lines.
        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        Set<ConstraintViolation<SettlementTo>> result = null;
        Validator validator = factory.getValidator();
        // 1. 基础数据合法性校验
        result = validator.validate(settlement);
        if (!result.isEmpty()) {
            setMainErrorMessage(sb, result);
        }
        // 2. 业务合理性校验
        // 2-1. 判断是否为重复数据
        String orderNo = settlement.getOrderNo();
        QueryWrapper<Settlement> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("order_no", orderNo);
        queryWrapper.select("order_no");
        // Only order_no is fetched; any stored row with the same number, in any status, marks the
        // request as a duplicate.
        List<Settlement> dbList = settlementMapper.selectList(queryWrapper);
        if (!dbList.isEmpty() && dbList.size() > 0) {
            sb.append("销项发票管理系统已存在该开票申请单号；");
        }
        // 2-2. 当OriginInvoiceCode和OriginInvoiceNo都不为空的时候，认为有关联发票, 此时InvoiceType需要为: s标识为专票
        if (StringUtils.isNoneEmpty(settlement.getOriginInvoiceNo()) && StringUtils.isNoneEmpty(settlement.getOriginInvoiceCode())) {
            // The special-invoice check is a substring test for "s", so any invoice type
            // containing that letter counts. A null invoice type is not special here nor at the
            // next check; its @NotNull message is already collected above.
            if (StringUtils.contains(settlement.getInvoiceType(), "s")) {
                // 当关联发票字段不为空,表示为红字专票,必须要有通知单号
                if (StringUtils.isEmpty(settlement.getRedNotificationNo())) {
                    sb.append("专票必填，红字信息表编号不能为空；");
                }
            }
        }
        // 2-3. 当开票类型为专票时, 必须要提供: 购方税号、开户行和账号信息、电话、地址
        if (StringUtils.contains(settlement.getInvoiceType(), "s")) {
            if (StringUtils.isBlank(settlement.getPurchaserTaxNo())) {
                sb.append("专票必填，购方税号不能为空；");
            }
            if (StringUtils.isBlank(settlement.getBankAccount())) {
                sb.append("专票必填，购方银行账号不能为空；");
            }
            if (StringUtils.isBlank(settlement.getPurchaserPhone())) {
                sb.append("专票必填，购方电话不能为空；");
            }
            if (StringUtils.isBlank(settlement.getPurchaserAddr())) {
                // The blank address check reports the address-plus-phone length message as its
                // text.
                sb.append("专票必填，地址+电话总长不能超过100字节，一个中文占两个字节，一个英文或数字占一个字节；");
            }
            if (StringUtils.isBlank(settlement.getBankName())) {
                sb.append("专票必填，银行名称+账号总长不能超过100字节，一个中文占两个字节，一个英文或数字占一个字节 ；");
            }
        }
        // 3. 明细行情况
        List<SettlementDetailsTo> details = settlement.getDetails();
        Set<ConstraintViolation<SettlementDetailsTo>> resultDetails = null;
        // A missing list skips this loop; its @NotNull message is already collected above. An
        // empty list passes the detail checks with no error.
        for (int i = 0; details != null && i < details.size(); i++) {
            // Each line is validated on its own, so violations stay grouped under the line they
            // belong to.
            resultDetails = validator.validate(details.get(i));
            if (!resultDetails.isEmpty()) {
                setDetailsErrorMessage(i, sb, resultDetails);
            }
        }

        // 存在错误信息则返回失败结果（携带错误信息），否则返回成功
        if (sb.length() > 0) {
            // The result carries the whole joined text, e.g. a duplicate order plus a blank
            // purchaser tax number gives two "；"-separated messages.
            return MyjResult.fail(sb.toString());
        } else {
            return MyjResult.ok();
        }
    }

    /**
     * Appends each header violation message followed by "；", in the order the violation set
     * iterates.
     */
    protected void setMainErrorMessage(StringBuffer sb, Set<ConstraintViolation<SettlementTo>> resultDetails) {
        for (ConstraintViolation<SettlementTo> cv : resultDetails) {
            sb.append(cv.getMessage() + "；");
        }
    }

    /**
     * Takes a zero-based index and prints it one-based; two violations on index 1 give
     * "第2行明细(msgA、msgB、)；", each message followed by "、".
     */
    protected void setDetailsErrorMessage(Integer i, StringBuffer sb, Set<ConstraintViolation<SettlementDetailsTo>> resultDetails) {
        sb.append("第" + (i + 1) + "行明细(");
        for (ConstraintViolation<SettlementDetailsTo> cv : resultDetails) {
            sb.append(cv.getMessage() + "、");
        }
        sb.append(")；");
    }


    /**
     * 结算单处理
     *
     * @param settlement 实体对象
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public MyjResult dealSettlement(SettlementTo settlement) {
        // Runs no validation itself: a null details list, orderDate or tax rate fails with an
        // exception and rolls the transaction back.
        saveSettlement(settlement);

        return MyjResult.ok("");
    }

    /**
     * The header insert and the detail batch insert share the transaction of dealSettlement, so a
     * failing line leaves no header behind.
     */
    private Long saveSettlement(SettlementTo to) {
        List<SettlementDetailsTo> detailsTo = to.getDetails();
        Settlement entity = new Settlement();
        List<SettlementDetails> detailsList = new ArrayList<>();
        entity.setSystemCode(to.getSystemCode());
        entity.setOrderNo(to.getOrderNo());
        entity.setOrderDate(to.getOrderDate());
        // The data period is the first six characters of orderDate; a date shorter than six
        // characters throws StringIndexOutOfBoundsException and aborts the save.
        entity.setDataPeriod(to.getOrderDate().substring(0, 6));
        entity.setInvoiceType(to.getInvoiceType());
        entity.setSellerCode(to.getSellerCode());
        entity.setPurchaserName(to.getPurchaserName());
        entity.setPurchaserTaxNo(to.getPurchaserTaxNo());
        entity.setPurchaserAddr(to.getPurchaserAddr());
        entity.setPurchaserPhone(to.getPurchaserPhone());
        entity.setBankName(to.getBankName());
        entity.setBankAccount(to.getBankAccount());
        entity.setRemark(to.getRemark());
        entity.setCashierName(to.getCashierName());
        entity.setCheckerName(to.getCheckerName());
        entity.setInvoicerName(to.getInvoicerName());
        entity.setEmail(to.getEmail());
        // New settlements start in status "01", the status the other methods compare against
        // ("02", "04", "05").
        entity.setSettlementStatus("01");   // 开票状态 待开票
        entity.setBusinessBillType("AR");
        entity.setGroupFlag("MYJ");
        entity.setSellerInfoFill("0");
        // Starts the header total at zero so the loop below can add each line's net amount to it.
        entity.setAmountWithTax(new BigDecimal("0"));
        entity.setOuterDiscountWithTax(to.getOuterDiscountWithTax());
        entity.setIpAddress(to.getIpAddress());
        entity.setCompanyCode(to.getCompanyCode());
        entity.setOriginInvoiceCode(to.getOriginInvoiceCode());
        entity.setOriginInvoiceNo(to.getOriginInvoiceNo());
        entity.setRedNotificationNo(to.getRedNotificationNo());
        entity.setContractNo(to.getContractNo());
        for (SettlementDetailsTo d : detailsTo) {
            SettlementDetails sd = new SettlementDetails();
            sd.setOrderItemNo(d.getItemNo());
            sd.setItemCode(d.getItemCode());
            sd.setItemName(d.getItemName());
            sd.setItemSpec(d.getItemSpec());
            sd.setQuantityUnit(d.getQuantityUnit());
            sd.setQuantity(d.getQuantity());
            sd.setTaxRate(d.getTaxRate());
            sd.setUnitPrice(d.getUnitPrice());
            BigDecimal amountWithTax = d.getAmountWithTax();
            // The rate arrives as a percentage, e.g. 13 becomes 0.13; division by 100 always
            // terminates, so no scale is needed here.
            BigDecimal taxRate = d.getTaxRate().divide(new BigDecimal("100"));
            // Net amount is gross divided by (1 + rate), rounded half-up to two places, e.g.
            // 113.00 at 13% gives 100.00 and 100.00 at 6% gives 94.34.
            BigDecimal amountWithoutTax = amountWithTax.divide(
                    new BigDecimal("1").add(taxRate), 2, RoundingMode.HALF_UP);
            sd.setAmountWithoutTax(amountWithoutTax);
            // Tax is gross minus the rounded net amount, so net plus tax always equals the gross
            // amount exactly, e.g. 100.00 minus 94.34 gives 5.66.
            sd.setTaxAmount(amountWithTax.subtract(amountWithoutTax));
            sd.setAmountWithTax(amountWithTax);
            sd.setTaxPre(d.getTaxPre());
            sd.setTaxPreCon(d.getTaxPreCon());
            sd.setZeroTax(d.getZeroTax());
            sd.setOuterDiscountWithTax(d.getOuterDiscountWithTax());
            sd.setOrderNo(entity.getOrderNo());
            detailsList.add(sd);
            entity.setAmountWithTax(entity.getAmountWithTax().add(sd.getAmountWithTax()).subtract(sd.getOuterDiscountWithTax()));
        }
        entity.setCreateTime(new Date(System.currentTimeMillis()));
        // The request count starts at zero for every new settlement.
        entity.setRequestCount(0);
        settlementMapper.insert(entity);
        // 增加明细
        entity.setSettlementDetailsList(detailsList);
        // Copies the header's tssmId onto each line, so this must run after the header insert
        // above.
        entity.getSettlementDetailsList().stream().forEach(item -> item.setTssmId(entity.getTssmId()));
        settlementMapper.insertBatchDetails(entity.getSettlementDetailsList());
        return entity.getTssmId();
    }

    @Override
    public MyjResult depose(SettlementTo settlement) {
        MyjResult result = new MyjResult();
        // Pre-set to failure so every early return below only needs a message.
        result.setResult(MyjResult.FAIL);
        String orderNo = settlement.getOrderNo();
        String operateType = settlement.getOperateType(); // 0-暂停状态；9-删除状态
        // Only "0" (pause) and "9" (delete) are accepted; null or any other value is rejected
        // before the database is queried.
        if (!"0".equals(operateType) && !"9".equals(operateType)) {
            return result.setResultMsg("操作类型有误operateType【" + operateType + "】；");
        }
        QueryWrapper<Settlement> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("order_no", orderNo);
        queryWrapper.select("tssm_id", "order_no");
        Settlement dbSet = settlementMapper.selectOne(queryWrapper);
        // A row with a blank order number is treated the same as no row at all.
        if (dbSet == null || !StringUtils.isNotBlank(dbSet.getOrderNo())) {
            return result.setResultMsg("销项发票管理系统不存在该开票申请单号，无法操作；");
        }
        // 查看结算单是否已经开票【若没开票，才能够执行操作】
        List<SellerInvoiceMain> invoiceList = sellerInvoiceMapper.selectByOrderNo(orderNo);
        // Any invoice linked to the order number blocks the operation, whatever the invoice's own
        // state.
        if (invoiceList.size() > 0) {
            return result.setResultMsg("该结算单【" + orderNo + "】已开票，无法操作；");
        }
        // 标记删除或暂停
        settlementService.deposeSettlement(dbSet.getTssmId(), operateType);

        return MyjResult.ok();
    }

    /*
        重传结算数据
     */
    @Override
    public MyjResult reUploadSettlement(SettlementTo settlement) {

        // Pre-set to failure for the not-found and wrong-status returns.
        MyjResult result = new MyjResult();
        result.setResult(MyjResult.FAIL);
        String orderNo = settlement.getOrderNo();

        QueryWrapper<Settlement> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("order_no", orderNo);
        queryWrapper.select("order_no, tssm_id, settlement_status, result_msg");
        Settlement dbSet = settlementMapper.selectOne(queryWrapper);
        if (null != dbSet) { //存在
            String status = dbSet.getSettlementStatus();
            if ("02".equals(status)) { // 上传中
                // Only a settlement in status "02" is uploaded again, by its tssmId.
                settlementService.uploadSettlement(dbSet.getTssmId());
                return MyjResult.ok();
            } else {
                // 回传失败信息
                MyjResult r = new MyjResult();
                // For any other status the stored outcome is pushed back through the callback
                // instead of uploading again.
                r.setOperateType(OptTypeEnum.UPLOAD_SETTLEMENT_CALLBACK.getCode());          // 插入
                r.setOrderNo(dbSet.getOrderNo());
                r.setResultMsg(dbSet.getResultMsg());
                // Statuses "04" and "05" are reported as success; every other non-uploading
                // status, including "01", is reported as failure.
                r.setResult("04".equals(status) || "05".equals(status) ? MyjResult.SUCC:MyjResult.FAIL); // 04-已开票; 05-部分开票
                callback.settlementCallback(r);

                // The caller still receives a failure even though the callback above has already
                // reported the stored result.
                return result.setResultMsg("该结算单【" + orderNo + "】状态不是【上传中】，无法操作；");
            }
        } else {
            return result.setResultMsg("该结算单【" + orderNo + "】不存在，无法操作；");
        }

    }

}
