/*
 * Callback states with a string code and a display name; getName maps a code to its name.
 */
package com.meltadex.admin.common.constan;

/**
 * 回调状态
 */
public enum CallbackStatusEnum {
    SENT("0", "已发送"),
    SUCCESS("1", "回调成功"),
    FAIL("2", "回调失败");

    private String code, name;

    CallbackStatusEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * 根据code获取name
     * @param code 编号
     * @return 名称，未知编号为 null
     */
    public static String getName(String code) {
        // Linear scan of every constant; getName("1") gives "回调成功", and a null or unknown code
        // gives null without an exception.
        for (CallbackStatusEnum item : CallbackStatusEnum.values()) {
            if (item.code.equals(code)) {
                return item.name;
            }
        }
        return null;
    }
}
