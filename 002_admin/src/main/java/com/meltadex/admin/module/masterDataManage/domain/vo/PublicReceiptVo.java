package com.meltadex.admin.module.masterDataManage.domain.vo;

import com.meltadex.admin.module.masterDataManage.domain.PublicReceipt;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 公共收款 查询/导出 vo
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PublicReceiptVo extends PublicReceipt {

    /**
     * 当前用户id（数据权限）
     */
    private Integer currUserId;

    /**
     * 更新人员昵称（导出）
     */
    private String nickName;
}
