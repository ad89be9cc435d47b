/*
 * Invoice statuses, each an int code from 1 to 5 with a display label, plus a lookup from code to
 * label.
 */
package com.meltadex.admin.common.constan;

/**
 * 发票状态
 */
public enum InvoiceStatusEnum {
    STATUS_INVOICED(1,"正常"),
    STATUS_OBSOLETE(2,"已作废"),
    STATUS_REDRUSH(3,"已红冲"),
    STATUS_RED(4,"红字"),
    STATUS_WILD(5,"失控");

    private int code;
    private String name;

    /**
     * 根据发票状态查询名称
     * @param code 状态编码
     * @return 名称
     */
    public static String  getName(int code){
        for (InvoiceStatusEnum item:InvoiceStatusEnum.values()) {
            // A linear scan that compares ints: getName(3) returns STATUS_REDRUSH's label, while 0
            // or 6 returns null. item.name is the label field, not Enum.name().
            if(item.getCode() == code){
                return item.name;
            }
        }
        return  null;

    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "InvoiceStatusEnum(code=" + this.getCode() + ", name=" + this.getName() + ")";
    }

    InvoiceStatusEnum(int code, String name) {
        this.code = code;
        this.name = name;
    }
}
