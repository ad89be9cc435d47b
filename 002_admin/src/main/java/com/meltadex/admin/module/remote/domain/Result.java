/*
 * Chainable result of a call to an outside system; a typical chain is new
 * Result<X>().setData(x).ok(). ok() does not clear msg, and fail() keeps data.
 */
package com.meltadex.admin.module.remote.domain;

import lombok.Data;

/**
 * 外部系统调用结果
 */
@Data
public class Result<T> {

    /**
     * 是否成功
     */
    private boolean succ;

    /**
     * 失败原因
     */
    private String msg;

    /**
     * 返回数据
     */
    private T data;

    /**
     * Written out so it returns this for chaining; Lombok then does not generate a setter with the
     * same name.
     */
    public Result<T> setData(T data) {
        this.data = data;
        return this;
    }

    /**
     * 置为成功
     */
    public Result<T> ok() {
        // Sets only the flag; msg and data keep their values.
        this.succ = true;
        return this;
    }

    /**
     * 置为失败
     * @param msg 失败原因
     */
    public Result<T> fail(String msg) {
        // Sets only succ and msg; any data already set remains.
        this.succ = false;
        this.msg = msg;
        return this;
    }
}
