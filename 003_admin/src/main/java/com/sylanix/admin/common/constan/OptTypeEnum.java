/*
 * Lists the seven callback operation types, each with a string code and a display name. All seven
 * codes differ, so a code picks out exactly one constant.
 */
package com.sylanix.admin.common.constan;

/**
 * 回调操作类型：结算单类的编码与结算单状态/操作类型相同（1-上传，0-暂停，9-删除），发票类各自取不同编码
 */
public enum OptTypeEnum {
    CANCEL_SETTLEMENT_CALLBACK("0", "暂停结算单反馈"),
    UPLOAD_SETTLEMENT_CALLBACK("1", "上传结算单反馈"),
    DELETE_SETTLEMENT_CALLBACK("9", "删除结算单反馈"),
    OPEN_INVOICE_CALLBACK("2", "正常开票反馈"),
    CANCEL_INVOICE_CALLBACK("3", "作废发票反馈"),
    RED_INVOICE_CALLBACK("4", "红冲发票反馈"),
    UPLOAD_REDSETTLEMENT_CALLBACK("5", "上传红字结算单反馈");

    private final String code;
    private final String name;

    OptTypeEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
