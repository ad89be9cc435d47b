/*
 * Holds a settlement-based invoice request made of header fields plus a list of
 * SettlementDetailsTo lines, with Bean Validation annotations stating required fields and maximum
 * lengths. The annotations take effect only when a validator checks the object, for example
 * through @Valid on a request parameter.
 */
package com.meltadex.admin.module.remote.domain;

import java.io.Serializable;
import java.util.List;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.Length;

import lombok.Data;

@Data
public class SettlementTo implements Serializable {

    /**
     * A fixed value keeps serialized instances readable across recompilation while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 161660917595516232L;

    /**
     * 结算单明细列表
     */
    @NotNull(message = "结算单明细信息不能为空")
    @Size(min = 1, message = "结算单明细信息不能为空")
    private List<SettlementDetailsTo> details;

    /**
     * 开票申请单日期 (10)
     */
    @NotNull(message = "开票申请单日期不能为空")
    @Length(min=1,max=10,message = "开票申请单日期长度在1~10之间")
    private String orderDate;

    /**
     * 开票申请单号 (50)
     */
    @NotNull(message = "开票申请单号不能为空")
    @Length(min = 1,max = 50,message = "开票申请单号长度在1~50之间")
    private String orderNo;

    /**
     * 发票类型
     */
    @NotNull(message = "发票类型不能为空")
    private String invoiceType;

    /**
     * Has no constraint, so null or any length passes validation, as with the other unannotated
     * fields such as purchaserTaxNo and isPublic.
     */
    private String createNo;

    /**
     * 销方编码 (20)
     */
    @NotNull(message = "销方编码不能为空")
    @Length(min = 1,max = 20,message = "销方编码长度在1~20之间")
    private String sellerCode;

    /**
     * 购方名称 (100)
     */
    @NotNull(message = "购方名称不能为空")
    @Length(min = 1,max = 100,message = "购方名称长度在1~100之间")
    private String purchaserName;

    /**
     * 购方税号
     */
    private String purchaserTaxNo;

    /**
     * 业务类型 (10)
     */
    @Length(max = 10,message = "业务类型长度不能大于10字符")
    private String businessType;

    /**
     * 地址+电话(100)
     */
    @Length(max = 100,message = "地址+电话总长不能超过100字符")
    private String purchaserAddr;

    /**
     * 电话
     */
    private String purchaserPhone;

    /**
     * 银行名称+账号(100)
     */
    @Length(max = 100,message = "银行名称+账号总长不能超过100字符")
    private String bankName;

    /**
     * 银行账号(50)
     */
    @Length(max = 50,message = "银行账号长不能超过50字符")
    private String bankAccount;

    /**
     * 接收电票邮箱(50)
     */
    @Length(max = 50,message = "接收电票邮箱超过50字符")
    private String email;

    /**
     * 备注(100)
     */
    @Length(max = 100,message = "备注不能超过100字符")
    private String remark;

    /**
     * 公开
     */
    private String isPublic;

}
