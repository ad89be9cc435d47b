/*
 * A generic response wrapper. ok takes the code from the caller instead of fixing it at "0", and
 * it leaves data null.
 */
package com.sylanix.admin.common.domain;

import lombok.Data;

/**
 * 接口统一返回结果
 */
@Data
public class JsonResult<T> {

    /**
     * 返回码，"0"为成功
     */
    private String code;

    /**
     * 返回信息
     */
    private String msg;

    /**
     * 返回数据
     */
    private T data;

    public static <T> JsonResult<T> ok(String code, String msg) {
        JsonResult<T> result = new JsonResult<>();
        result.setCode(code);
        result.setMsg(msg);
        return result;
    }
}
