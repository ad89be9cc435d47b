/*
 * Maps the interface's letter codes for VAT invoice kinds to Chinese names; getName ignores case,
 * so "S" and "s" both give the special VAT name, and null or unknown codes give null.
 */
package com.meltadex.admin.common.constan;

/**
 * @Description //xforce接口发票类型
 */
public enum XInvoiceTypeEnum {
    ORDINARY_VAT("c", "增值税普通发票"),
    SPECIAL_VAT("s", "增值税专用发票"),
    CE_VAT("ce", "增值税电子普票"),
    /**
     * InvoiceTypeEnum.changeInvoiceTypeVerify has no branch for "se", so this code converts to
     * ATTACHMENT (7) there.
     */
    SE_VAT("se", "增值税电子专票")
    ;

    public static String getName(String code){
        for (XInvoiceTypeEnum item : XInvoiceTypeEnum.values()) {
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
    private XInvoiceTypeEnum(String code, String name){
        this.code=code;
        this.name=name;
    }

    @Override
    public String toString() {
        return "XInvoiceTypeEnum(code=" + this.getCode() + ", name=" + this.getName() + ")";
    }
}
