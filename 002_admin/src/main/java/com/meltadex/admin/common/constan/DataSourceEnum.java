/*
 * Data source types, each with a string code and a display label, plus a lookup from code to
 * label.
 */
package com.meltadex.admin.common.constan;

/**
 * 数据来源
 */
public enum  DataSourceEnum {
    OA("01" , "ERP"),
    ERP("02", "OA"),
    XPLAN("03","X计划"),
    IMPORT("04","导入");

    private String code,name;

    /**
     * 根据code获取name
     * @param code 编号
     * @return 名称
     */

    public static String getName(String code){
        for (DataSourceEnum item:DataSourceEnum.values()) {
            // Calling equalsIgnoreCase on the enum's own code means a null argument returns null
            // instead of throwing. For example, "04" gives IMPORT's label, and "05" gives null.
            if(item.getCode().equalsIgnoreCase(code)){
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
        return "DataSourceEnum(code=" + this.getCode() + ", name=" + this.getName() + ")";
    }

    DataSourceEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
