/*
 * Pairs string business codes with user-facing messages: "0" success, "1" system error, "2"
 * parameter error, "401" expired login.
 */
package com.meltadex.admin.common.domain;

public enum ResultCode
{
    /**
     * 成功
     */
    SUCCESS("0","操作成功"),
    /**
     * 系统错误
     */
    ERROR("1", "系统错误,请稍后重试!"),
    /**
     * 未登录
     */
    NOT_LOGIN("401","登录已失效，请重新登录!"),
    /**
     * 参数错误
     */
    PARAM_ERROR("2","参数错误，请确认后重试!");

    /**
     * No lookup from a code string back to a constant exists here; that needs a scan of values().
     */
    ResultCode(String code, String msg)
    {
        this.code = code;
        this.msg = msg;
    }

    /**
     * 业务代码
     */
    private String code;

    /**
     * 描述
     */
    private String msg;

    public String getCode()
    {
        return code;
    }

    public String getMsg()
    {
        return msg;
    }
}
