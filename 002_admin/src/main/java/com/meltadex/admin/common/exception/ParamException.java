package com.meltadex.admin.common.exception;

/**
 * 参数异常，由 GlobalExceptionHandler 转为 JSON 返回
 */
public class ParamException extends RuntimeException {

    /**
     * Unchecked, so code can throw it without declaring it.
     */
    public ParamException(String message) {
        super(message);
    }
}
