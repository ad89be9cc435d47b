/*
 * Response envelope of code, message and optional data, with Lombok generating accessors, equals
 * and toString. Constructors chain down to the two field-setting ones. Static factories cover
 * success, failure and free-form code pairs, and none of the factories sets data. There is no
 * constructor without arguments.
 */
package com.meltadex.admin.common.domain;

import lombok.Data;

/**
 * 统一返回结果：code "0" 成功，"1" 失败
 */
@Data
public class JsonResult<T> {

    /**
     * 业务代码
     */
    private String code;

    /**
     * 描述
     */
    private String message;

    /**
     * 数据
     */
    private T data;

    public JsonResult(ResultCode resultCode) {
        // Code and message are copied from the ResultCode.
        this(resultCode.getCode(), resultCode.getMsg());
    }

    public JsonResult(ResultCode resultCode, T data) {
        this(resultCode.getCode(), resultCode.getMsg(), data);
    }

    public JsonResult(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public JsonResult(String code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /**
     * 成功
     */
    public static <T> JsonResult<T> succ() {
        // Uses the message defined for SUCCESS in ResultCode.
        return new JsonResult<>(ResultCode.SUCCESS);
    }

    /**
     * 成功，附带描述
     */
    public static <T> JsonResult<T> succ(String message) {
        // Keeps the success code but replaces the message.
        return new JsonResult<>(ResultCode.SUCCESS.getCode(), message);
    }

    /**
     * 失败，附带描述
     */
    public static <T> JsonResult<T> fail(String message) {
        // The error code comes from ResultCode.ERROR; data stays null.
        return new JsonResult<>(ResultCode.ERROR.getCode(), message);
    }

    /**
     * 指定业务代码和描述
     */
    public static <T> JsonResult<T> ok(String code, String message) {
        // Builds the same object as error; the two names differ only in intent.
        return new JsonResult<>(code, message);
    }

    /**
     * 指定错误代码和描述
     */
    public static <T> JsonResult<T> error(String code, String message) {
        return new JsonResult<>(code, message);
    }
}
