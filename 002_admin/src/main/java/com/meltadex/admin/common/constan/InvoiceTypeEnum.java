/*
 * Defines the system's invoice types as numeric codes 1 to 7 with Chinese names, and converts type
 * codes from two external interfaces, a verification one and a recognition one, into those codes.
 * Both converters compare exact strings in a fixed order and fall back to ATTACHMENT (7), so they
 * never return a code outside the enum. getName returns null on a miss.
 */
package com.meltadex.admin.common.constan;

public enum InvoiceTypeEnum {
    ORDINARY_VAT(1, "增值税普通发票"),
    SPECIAL_VAT(2, "增值税专用发票"),
    CE_VAT(3, "增值税电子普票"),
    ROLL_VAT(4, "增值税卷式发票"),
    COMMON_FP(5, "通用机打发票"),
    RECEIPT(6, "收据"),
    ATTACHMENT(7, "附件");

    /**
     * Scans values() in declaration order and returns the matching constant's name; an unmatched
     * code such as 0 or 8 returns null.
     */
    public static String getName(int code){
        for (InvoiceTypeEnum item : InvoiceTypeEnum.values()) {
            if (item.getCode() == code) {
                return item.name;
            }
        }
        return null;
    }

    /**
     * Matching is case-sensitive, so "S" or null falls through to 7; "c" and "ct" both yield
     * ORDINARY_VAT (1), and "se" has no branch, so it also yields 7.
     */
    public static int changeInvoiceTypeVerify(String xforceType){//将查验接口返回的发票类型转换为系统发票类型
        if("s".equals(xforceType)){
            return InvoiceTypeEnum.SPECIAL_VAT.getCode();
        }
        if("c".equals(xforceType)){
            return InvoiceTypeEnum.ORDINARY_VAT.getCode();
        }
        if("cj".equals(xforceType)){
            return InvoiceTypeEnum.ROLL_VAT.getCode();
        }
        if("ce".equals(xforceType)){
            return InvoiceTypeEnum.CE_VAT.getCode();
        }
        if("ct".equals(xforceType)){
            return InvoiceTypeEnum.ORDINARY_VAT.getCode();
        }
        return InvoiceTypeEnum.ATTACHMENT.getCode();
    }

    /**
     * Codes "3" and "4" both yield SPECIAL_VAT (2), and "9" or "40001001" yield ROLL_VAT (4). "1",
     * "6", "7" and "8" give the same ATTACHMENT (7) as the default.
     */
    public static int changeInvoiceTypeRec(String xforceType){//将识别接口返回的发票类型转换为系统发票类型
        if("1".equals(xforceType)){
            return InvoiceTypeEnum.ATTACHMENT.getCode();
        }
        if("2".equals(xforceType)){
            return InvoiceTypeEnum.ORDINARY_VAT.getCode();
        }
        if("3".equals(xforceType)){
            return InvoiceTypeEnum.SPECIAL_VAT.getCode();
        }
        if("4".equals(xforceType)){
            return InvoiceTypeEnum.SPECIAL_VAT.getCode();
        }
        if("5".equals(xforceType)){
            return InvoiceTypeEnum.CE_VAT.getCode();
        }
        if("6".equals(xforceType)){
            return InvoiceTypeEnum.ATTACHMENT.getCode();
        }
        if("7".equals(xforceType)){
            return InvoiceTypeEnum.ATTACHMENT.getCode();
        }
        if("8".equals(xforceType)){
            return InvoiceTypeEnum.ATTACHMENT.getCode();
        }
        if("9".equals(xforceType) || "40001001".equals(xforceType)){
            return InvoiceTypeEnum.ROLL_VAT.getCode();
        }
        return InvoiceTypeEnum.ATTACHMENT.getCode();
    }

    private int code;
    private String name;
    public int getCode(){
        return this.code;
    }
    public String getName() {
        return this.name;
    }
    private InvoiceTypeEnum(int code, String name){
        this.code=code;
        this.name=name;
    }

    @Override
    public String toString() {
        return "InvoiceTypeEnum(code=" + this.getCode() + ", name=" + this.getName() + ")";
    }
}
