/*
 * A chainable holder for call results. ok and fail set the code and return this, fail also sets
 * the message, and isSucc is true only for code 1, so a null code counts as failure.
 */
package com.sylanix.admin.module.remote.domain;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 外部接口调用结果：code 1-成功，0-失败
 */
@Data
@Accessors(chain = true)
public class Result<T> {

    private Integer code;

    private String msg;

    private T data;

    public Result<T> ok() {
        this.code = 1;
        return this;
    }

    public Result<T> fail(String msg) {
        this.code = 0;
        this.msg = msg;
        return this;
    }

    public boolean isSucc() {
        return Integer.valueOf(1).equals(code);
    }
}
