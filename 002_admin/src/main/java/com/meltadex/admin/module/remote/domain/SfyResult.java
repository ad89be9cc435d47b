/*
 * Carries the outcome of a remote invoice request: a result code and message, plus invoice data
 * such as code, number, amount, PDF link and email. The static factories ok and fail set the code,
 * and most setters return the instance, so more fields can be chained onto a factory call. A few
 * fields serve only internal routing. Jackson skips them by annotation, and toJson removes them by
 * name through a fastjson filter, so neither output carries them.
 */
package com.meltadex.admin.module.remote.domain;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.support.spring.PropertyPreFilters;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Jackson leaves out null fields, so a plain ok() serializes little more than its result code.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class SfyResult implements Serializable {

    private static final long serialVersionUID = -1374877087159344114L;

    /**
     * These are shared, non-final Integer objects. isSucc compares result with SUCC by reference,
     * so success is recognised when result holds the SUCC object itself, as ok() sets it.
     */
    public static Integer SUCC = 1;
    public static Integer FAIL = 0;

    /**
     * Status code: SUCC, FAIL, or whatever code was passed to fail(Integer, String).
     */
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
    //账户编码
    private String accountCode;
    private String isReopen;
    private String invoiceInvalidDate;
    private String redTime;


    public String getRedTime() {
        return redTime;
    }

    /**
     * Unlike most setters here, this returns void, so it cannot sit in a setter chain;
     * setInvoiceInvalidDate and setIsReopen behave the same way.
     */
    public void setRedTime(String redTime) {
        this.redTime = redTime;
    }

    public String getInvoiceInvalidDate() {
        return invoiceInvalidDate;
    }

    public void setInvoiceInvalidDate(String invoiceInvalidDate) {
        this.invoiceInvalidDate = invoiceInvalidDate;
    }


    public Integer getResult() {
        return result;
    }

    /**
     * Returns this so that factories and callers can chain further setters onto the same instance.
     */
    public SfyResult setResult(Integer result) {
        this.result = result;
        return this;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public SfyResult setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
        return this;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public SfyResult setOrderNo(String orderNo) {
        this.orderNo = orderNo;
        return this;
    }

    public String getInvoiceCode() {
        return invoiceCode;
    }

    public SfyResult setInvoiceCode(String invoiceCode) {
        this.invoiceCode = invoiceCode;
        return this;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public SfyResult setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
        return this;
    }

    /**
     * Each factory builds a new instance. ok() leaves resultMsg null, which Jackson then omits.
     */
    public static SfyResult ok() {
        return new SfyResult().setResult(SUCC);
    }

    public static SfyResult ok(String msg) {
        return new SfyResult().setResult(SUCC).setResultMsg(msg);
    }

    public static SfyResult fail(String msg) {
        return new SfyResult().setResult(FAIL).setResultMsg(msg);
    }

    /**
     * Any code may be passed through. isSucc later decides success by comparing result with SUCC,
     * not by which factory was used.
     */
    public static SfyResult fail(Integer code, String msg) {
        return new SfyResult().setResult(code).setResultMsg(msg);
    }

    public String getTrxlineId() {
        return trxlineId;
    }

    public SfyResult setTrxlineId(String trxlineId) {
        this.trxlineId = trxlineId;
        return this;
    }

    /**
     * Reference comparison, so a null result gives false without unboxing. JsonIgnore keeps this
     * derived flag out of Jackson output, and toJson excludes it under the name succ.
     */
    @JsonIgnore
    public boolean isSucc() {
        return SUCC == this.result;
    }

    /**
     * Each field from here on is hidden from Jackson by JsonIgnore and also named in the exclude
     * list in toJson. A new internal field needs both, or it leaks into one of the two outputs.
     */
    @JsonIgnore
    private String callbackUrl;    //异步回调地址

    @JsonIgnore
    private String settlementNo;

    @JsonIgnore
    private String optType;

    @JsonIgnore
    private String dataSource;

    @JsonIgnore
    private String xfStatus;


    public String getXfStatus() {
        return xfStatus;
    }

    public SfyResult setXfStatus(String xfStatus) {
        this.xfStatus = xfStatus;
        return this;
    }

    /**
     * 纸票开票时间
     *
     * @return
     */

    public String getPaperDrewDate() {
        return paperDrewDate;
    }

    public SfyResult setPaperDrewDate(String paperDrewDate) {
        this.paperDrewDate = paperDrewDate;
        return this;
    }

    /**
     * 发票金额
     *
     * @return
     */
    public BigDecimal getAmountWithTax() {
        return amountWithTax;
    }

    public SfyResult setAmountWithTax(BigDecimal amountWithTax) {
        this.amountWithTax = amountWithTax;
        return this;
    }

    /**
     * 电子票pdf下载地址
     *
     * @return
     */
    public String getFdpUrl() {
        return fdpUrl;
    }

    public SfyResult setFdpUrl(String fdpUrl) {
        this.fdpUrl = fdpUrl;
        return this;
    }

    /**
     * 邮箱地址
     * @return
     */
    public String getEmail() {
        return email;
    }

    public SfyResult setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getSettlementNo() {
        return settlementNo;
    }

    public SfyResult setSettlementNo(String settlementNo) {
        this.settlementNo = settlementNo;
        return this;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public SfyResult setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
        return this;
    }

    /**
     * The fastjson pre-filter drops the internal fields and the succ property that comes from
     * isSucc. The names must match the bean property names exactly, or the field is still written.
     */
    public String toJson() {
        PropertyPreFilters.MySimplePropertyPreFilter ppf = new PropertyPreFilters().addFilter();
        return JSONObject.toJSONString(this, ppf.addExcludes("callbackUrl", "settlementNo", "succ", "optType", "dataSource", "xfStatus"));
    }

    public String getOptType() {
        return optType;
    }

    public SfyResult setOptType(String optType) {
        this.optType = optType;
        return this;
    }

    public String getDataSource() {
        return dataSource;
    }

    public SfyResult setDataSource(String dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public SfyResult setAccountCode(String accountCode) {
        this.accountCode = accountCode;
        return this;
    }

    public String getIsReopen() {
        return isReopen;
    }

    public void setIsReopen(String isReopen) {
        this.isReopen = isReopen;
    }
}
