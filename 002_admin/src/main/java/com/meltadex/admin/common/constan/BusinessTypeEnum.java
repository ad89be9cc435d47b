/*
 * Business types, each pairing a two-digit string code with a display label, with a lookup from
 * code to label and a toString that shows both.
 */
package com.meltadex.admin.common.constan;

/**
 * 业务类型
 */
public enum BusinessTypeEnum {

    HENG_TENG("01","恒腾业务"),
    OTHER_PART("02","第三方发票平台"),
    MY_PROJECT("03","自营工程"),
    OTHER("04","其他");

    private String code,name;

    /**
     * 根据编码获取名称
     * @param code 编码
     * @return 名称
     */
    public static String getName(String code){
        for (BusinessTypeEnum item: BusinessTypeEnum.values() ) {
            // Exact, case-sensitive match on a non-null code: "03" returns MY_PROJECT's label,
            // while "3" or an unknown code returns null, and a null code throws
            // NullPointerException.
            if(code.equals(item.getCode())){
                return item.name;
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "BusinessTypeEnum(code=" + this.getCode() + ", name=" + this.getName() + ")";
    }

    BusinessTypeEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
