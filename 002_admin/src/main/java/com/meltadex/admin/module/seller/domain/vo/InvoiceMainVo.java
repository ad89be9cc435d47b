package com.meltadex.admin.module.seller.domain.vo;

import com.meltadex.admin.module.seller.domain.SellerInvoiceMain;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 销项发票列表/导出 vo
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class InvoiceMainVo extends SellerInvoiceMain {

    /**
     * 当前用户id（数据权限）
     */
    private Integer currUserId;

    /**
     * 邮箱（结算单）
     */
    private String email;

    /**
     * 失败原因
     */
    private String failMsg;

    /**
     * 数据来源（结算单）
     */
    private String dataSource;
}
