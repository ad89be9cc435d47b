/*
 * Custom quantity units from sorting rules, keyed by two-digit string codes from "01" to "07",
 * with a lookup from code to display name.
 */
package com.meltadex.admin.common.constan;

/**
 * 数量单位（整理规则自定义单位）
 */
public enum QuantityUnitEnum {
    PIECE("01", "个"),
    ITEM("02", "件"),
    SET("03", "套"),
    UNIT("04", "台"),
    METER("05", "米"),
    SQUARE_METER("06", "平方米"),
    BOX("07", "箱");

    private String code, name;

    QuantityUnitEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * 根据code获取name
     * @param code 编号
     * @return 名称，未知编号为 null
     */
    public static String getName(String code) {
        // Codes are compared as exact strings, so "1" does not match "01" and yields null, as does
        // null.
        for (QuantityUnitEnum item : QuantityUnitEnum.values()) {
            if (item.code.equals(code)) {
                return item.name;
            }
        }
        return null;
    }
}
