/*
 * Carries the outcome of a remote operation between the queue worker and the outbound JSON: a 1 or
 * 0 result code with a message, plus order, invoice and delivery details. Static ok and fail
 * factories build instances through Lombok's chained setters.
 */
package com.sylanix.admin.module.remote.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Jackson omits null fields, so a result built by ok() serializes with only result, and also with
 * resultMsg when a message is given.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Getter
@Setter
@Accessors(chain = true)
public class MyjResult implements Serializable {

    private static final long serialVersionUID = -1374877087159344114L;

    public static Integer SUCC = 1;
    public static Integer FAIL = 0;

    private Integer result;
    private String resultMsg;

    private String orderNo;

    private String invoiceCode;
    private String invoiceNo;

    private String trxlineId;

    private String paperDrewDate;

    private BigDecimal amountWithTax;

    private String fdpUrl;

    private String email;

    private String accountCode;

    private String isReopen;

    /**
     * callbackUrl, operateType, dataSource and xfStatus are excluded from Jackson output;
     * callbackUrl is filled in by CallbackMFS.requestParam.
     */
    @JsonIgnore
    private String callbackUrl;

    @JsonIgnore
    private String operateType;

    @JsonIgnore
    private String dataSource;

    @JsonIgnore
    private String xfStatus;

    private String msgId;

    private String requestName;

    private String sourceUserId;

    // These setters are not chained
    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public void setIsReopen(String isReopen) {
        this.isReopen = isReopen;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setRequestName(String requestName) {
        this.requestName = requestName;
    }

    public void setSourceUserId(String sourceUserId) {
        this.sourceUserId = sourceUserId;
    }

    public static MyjResult ok() {
        return new MyjResult().setResult(SUCC);
    }

    public static MyjResult ok(String msg) {
        return new MyjResult().setResult(SUCC).setResultMsg(msg);
    }

    public static MyjResult fail(String msg) {
        return new MyjResult().setResult(FAIL).setResultMsg(msg);
    }

    /**
     * Lets callers set any code, not only SUCC or FAIL.
     */
    public static MyjResult fail(Integer code, String msg) {
        return new MyjResult().setResult(code).setResultMsg(msg);
    }

    /**
     * JsonIgnore keeps this check from appearing as a property in Jackson output.
     */
    @JsonIgnore
    public boolean isSucc(){
        return  SUCC == result;
    }

}
