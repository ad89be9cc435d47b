/*
 * Holds one seller invoice header as a MyBatis-Plus entity bound to the table
 * t_seller_invoice_main, with tsimId as its primary key. It carries the invoice's code, number and
 * totals, the seller and purchaser details, and for red-letter invoices the positive invoice and
 * notification they refer to. It also records the keys, sources and return statuses of the open,
 * cancel and redrush requests, plus audit fields. It has no logic of its own: the amount totals
 * are neither computed nor checked against each other, and dates such as paperDrewDate and
 * invoiceInvalidDate stay unparsed strings.
 */
package com.meltadex.admin.module.seller.domain;

import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

@Data
@TableName("t_seller_invoice_main")
public class SellerInvoiceMain implements Serializable {
    /**
     * A fixed version of 1 lets serialized instances still load after fields are added, with the
     * new fields left null. A changed field type still breaks loading unless this value changes
     * too.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 发票id
     */
    @TableId
    private Long tsimId;

    /**
     * 发票状态
     */
    private String status;

    /**
     * 发票种类
     */
    private String invoiceType;

    /**
     * 发票代码
     */
    private String invoiceCode;

    /**
     * 发票号码
     */
    private String invoiceNo;

    /**
     * 开票日期
     */
    private String paperDrewDate;

    /**
     * 金额合计
     */
    private BigDecimal amountWithoutTax;

    /**
     * 税额合计
     */
    private BigDecimal taxAmount;

    /**
     * 价税合计
     */
    private BigDecimal amountWithTax;

    /**
     * 备注
     */
    private String remark;

    /**
     * 收款人
     */
    private String cashierName;

    /**
     * 复核人
     */
    private String checkerName;

    /**
     * 开票人
     */
    private String invoicerName;

    /**
     * （红字发票）对应正数发票代码
     */
    private String originInvoiceCode;

    /**
     * （红字发票）对应正数发票号码
     */
    private String originInvoiceNo;

    /**
     * 红字发票对应的通知单编号
     */
    private String redNotificationNo;

    /**
     * 销货单位识别号
     */
    private String sellerNo;

    /**
     * 销货单位识别号（纳税识别号）
     */
    private String sellerTaxNo;

    /**
     * 销货单位名称
     */
    private String sellerName;

    /**
     * 销货单位地址,电话
     */
    private String sellerAddrTel;

    /**
     * 销货单位地址
     */
    private String sellerAddress;

    /**
     * 销货单位电话
     */
    private String sellerTel;

    /**
     * 销货单位开户行信息
     */
    private String sellerBankInfo;

    /**
     * 销货单位银行名称
     */
    private String sellerBankName;

    /**
     * 销货单位银行账号
     */
    private String sellerBankAccount;

    /**
     * 购货单位识别号
     */
    private String purchaserNo;

    /**
     * 购货单位识别号
     */
    private String purchaserTaxNo;

    /**
     * 购货单位名称
     */
    private String purchaserName;

    /**
     * 购货单位地址,电话
     */
    private String purchaserAddrTel;

    /**
     * 购货单位地址
     */
    private String purchaserAddress;

    /**
     * 购货单位电话
     */
    private String purchaserPhone;

    /**
     * 购货单位开户行信息
     */
    private String purchaserBankInfo;

    /**
     * 购货单位银行名称
     */
    private String purchaserBankName;

    /**
     * 购货单位银行账号
     */
    private String purchaserBankAccount;

    /**
     * PDF地址
     */
    private String pdfUrl;

    /**
     * 结算单号
     */
    private String settlementNo;

    /**
     * 分组标识
     */
    private String groupFlag;

    /**
     * 开票主键
     */
    private String openNo;

    /**
     * 开票主键来源
     */
    private String openSource;

    /**
     * 总开票返回状态
     */
    private String openReturnStatus;

    /**
     * 作废主键
     */
    private String cancelNo;

    /**
     * 作废申请来源
     */
    private String cancelSource;

    /**
     * 总作废返回状态
     */
    private String cancelReturnStatus;

    /**
     * 重开主键
     */
    private String redrushNo;

    /**
     * 申请来源
     */
    private String redrushSource;

    /**
     * 总申请返回状态
     */
    private String redrushReturnStatus;

    /**
     * 更新时间
     */
    private Date updateTime;

    /**
     * 更新用户
     */
    private String updateUser;

    /**
     * 创建时间
     */
    private Date CreateTime;

    /**
     * 创建用户
     */
    private String CreateUser;

    /**
     * 是否是作废重开
     */
    private String isRedrush;

    /**
     * 总合同号
     */
    private String accountCode;

    /**
     * 是否复开标志
     */
    private String isReopen;

    /**
     * 是否公益性赠送
     */
    private String reopenIsPublic;

    /**
     * 发票失效日期
     */
    private String invoiceInvalidDate;

    /**
     * 开票返回消息
     */
    private String resultMsg;

}
