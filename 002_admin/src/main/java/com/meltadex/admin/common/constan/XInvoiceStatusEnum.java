/*
 * Maps the interface's invoice status codes, "1" for normal and "0" for voided, to Chinese names.
 */
package com.meltadex.admin.common.constan;

/**
 * @Description //xforce发票状态码
 */
public enum XInvoiceStatusEnum {
    NORMAL("1", "正常"),
    CANCEL("0", "作废")
    ;

    public static String getName(String code){
        for (XInvoiceStatusEnum item : XInvoiceStatusEnum.values()) {
            // equalsIgnoreCase returns false for null, so a null or unknown code, e.g. "2", ends
            // the loop and returns null.
            if (item.getCode().equalsIgnoreCase(code)) {
                return item.name;
            }
        }
        return null;
    }

    private String code;
    private String name;
    public String getCode(){
        return this.code;
    }
    public String getName() {
        return this.name;
    }
    private XInvoiceStatusEnum(String code, String name){
        this.code=code;
        this.name=name;
    }

    @Override
    public String toString() {
        return "XInvoiceStatusEnum(code=" + this.getCode() + ", name=" + this.getName() + ")";
    }
}
