/*
 * Base class for invoicing strategies. Subclasses implement dealSettlement to issue an invoice
 * from a SettlementTo, and validSettlement checks a request with shared logic. Validation collects
 * every problem into one message rather than stopping at the first. It runs bean constraints on
 * the header, a database lookup for an order number already in use, required buyer fields for the
 * s and se invoice types, and then bean constraints on each detail line. The two protected helpers
 * format constraint messages into the shared buffer.
 */
package com.meltadex.admin.module.remote.handler;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.meltadex.admin.module.remote.domain.SettlementDetailsTo;
import com.meltadex.admin.module.remote.domain.SettlementTo;
import com.meltadex.admin.module.remote.domain.SfyResult;
import com.meltadex.admin.module.seller.domain.Settlement;
import com.meltadex.admin.module.seller.mapper.SettlementMapper;

import java.util.List;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class IInvoice {

    /**
     * Injected by Spring; used only to check whether the order number already exists.
     */
    @Autowired
    private SettlementMapper settlementMapper;

    /**
     * 开票
     * @param settlement
     * @return
     */
    public abstract SfyResult dealSettlement(SettlementTo settlement) throws Exception;

    /**
     * 验证开票申请单
     * @param settlement
     * @return
     */
    public SfyResult validSettlement(SettlementTo settlement){
        StringBuffer sb = new StringBuffer();
        //主参数
        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        Set<ConstraintViolation<SettlementTo>> result = null;
        Validator validator = factory.getValidator();
        result = validator.validate(settlement);
        if(!result.isEmpty()) {
            setMainErrorMessage(sb,result);
        }

        //开票申请单号是否已存在
        String orderNo=settlement.getOrderNo();
        QueryWrapper<Settlement> queryWrapper = new QueryWrapper<>();
        // Only order_no is selected, because a matching row of any content counts as a duplicate.
        queryWrapper.eq("order_no", orderNo);
        queryWrapper.select("order_no");
        List<Settlement> dbList = settlementMapper.selectList(queryWrapper);
        if (!dbList.isEmpty() && dbList.size() > 0) {
            sb.append("销项发票管理系统已存在该开票申请单号；");
        }

        //专票需求校验
        if ("s".equals(settlement.getInvoiceType()) || "se".equals(settlement.getInvoiceType())) {
            if(StringUtils.isBlank(settlement.getPurchaserTaxNo())) {
                sb.append("专票必填，购方税号不能为空；");
            }
            if(StringUtils.isBlank(settlement.getBankAccount())) {
                sb.append("专票必填，购方银行账号不能为空；");
            }
            if(StringUtils.isBlank(settlement.getPurchaserPhone())) {
                sb.append("专票必填，购方电话不能为空；");
            }
            if(StringUtils.isBlank(settlement.getPurchaserAddr())) {
                sb.append("专票必填，地址+电话总长不能超过100字节，一个中文占两个字节，一个英文或数字占一个字节，禁止特殊字符；");
            }
            if(StringUtils.isBlank(settlement.getBankName())) {
                sb.append("专票必填，银行名称+账号总长不能超过100字节，一个中文占两个字节，一个英文或数字占一个字节 ，禁止特殊字符；");
            }
        }

        //明细
        List<SettlementDetailsTo> details = settlement.getDetails();
        Set<ConstraintViolation<SettlementDetailsTo>> resultDetails = null;
        // If details is null, the loop is skipped, and an empty list adds no errors.
        for (int i = 0; details != null && i < details.size(); i++) {
            resultDetails = validator.validate(details.get(i));
            if(!resultDetails.isEmpty() ) {
                setDetailsErrorMessage(i, sb, resultDetails);
            }
        }

        // For example, a duplicate order number plus a blank buyer phone on type s gives one fail
        // message with both texts joined in order. With no problems, the result is ok().
        if(sb.length()>0){
            return SfyResult.fail(sb.toString());
        }
        return SfyResult.ok();
    }


    /**
     * 设置详情报错信息
     * @param i
     * @param sb
     * @param resultDetails
     */
    protected void setDetailsErrorMessage(Integer i, StringBuffer sb, Set<ConstraintViolation<SettlementDetailsTo>> resultDetails) {
        // The zero-based index i is shown one-based, so i=2 produces "第3行明细(" followed by that
        // line's messages.
        sb.append("第" + (i+1) + "行明细(");
        for (ConstraintViolation<SettlementDetailsTo> cv : resultDetails) {
            // Each message is followed by 、, so the list ends with 、 right before the closing
            // bracket. The order follows the set's iteration.
            sb.append(cv.getMessage()+"、");
        }
        sb.append(")；");
    }

    /**
     * 设置主体错误信息
     * @param sb
     * @param resultDetails
     */
    protected void setMainErrorMessage(StringBuffer sb, Set<ConstraintViolation<SettlementTo>> resultDetails) {
        for (ConstraintViolation<SettlementTo> cv : resultDetails) {
            // Each header constraint message is appended with a full-width semicolon, in the same
            // style as the other errors.
            sb.append(cv.getMessage()+"；");
        }
    }


}
