/*
 * Takes a pushed seller-invoice message, optionally hex-decodes and inflates its payload, and
 * parses a main invoice record plus its detail array. Messages whose header has invoiceOrig "1"
 * are only stored, through handleTaxPlateExtract. Every other message gets source info, then
 * updateInvoiceAndSettlementStatus saves the invoice and details and recomputes the settlement
 * status. It may then build a reopened settlement through handleReopenInvoice, and it sends an
 * invoice callback unless reopening is supported but not allowed. The transactional methods are
 * called through the bean looked up by name, so Spring's proxy applies @Transactional, which a
 * plain self-call would skip.
 */
package com.meltadex.admin.module.remote.callback.receiver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meltadex.admin.common.constan.SettlementEnum;
import com.meltadex.admin.common.utils.CxtUtil;
import com.meltadex.admin.module.masterDataManage.mapper.ReceiptMakeInvoiceMapper;
import com.meltadex.admin.module.remote.callback.sender.Callback;
import com.meltadex.admin.module.remote.domain.Result;
import com.meltadex.admin.module.remote.domain.SfyResult;
import com.meltadex.admin.module.seller.domain.SellerInvoiceDetail;
import com.meltadex.admin.module.seller.domain.SellerInvoiceMain;
import com.meltadex.admin.module.seller.domain.Settlement;
import com.meltadex.admin.module.seller.domain.SettlementDetails;
import com.meltadex.admin.module.seller.mapper.SellerInvoiceDetailMapper;
import com.meltadex.admin.module.seller.mapper.SettlementDetailsMapper;
import com.meltadex.admin.module.seller.mapper.SettlementMapper;
import com.meltadex.admin.module.seller.service.SellerInvoiceDetailService;
import com.meltadex.admin.module.seller.service.SellerInvoiceService;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.FileBytesHelper;
import com.calnelor.apollo.utils.StringUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class SellerInvoiceHandler {

    private static final Logger log = LoggerFactory.getLogger(SellerInvoiceHandler.class);

    /**
     * JSON keys for the main record and the detail array, shared by handle and both transactional
     * methods.
     */
    private static final String JSON_INVOICE_MAIN = "sellerInvoiceMain";
    private static final String JSON_INVOICE_DETAILS = "sellerInvoiceDetails";

    @Autowired
    private Callback callback;
    @Autowired
    private SettlementMapper settlementMapper;

    @Autowired
    private SellerInvoiceService sellerInvoiceService;
    @Autowired
    private SellerInvoiceDetailService sellerInvoiceDetailService;

    @Autowired
    private SellerInvoiceDetailMapper sellerInvoiceDetailMapper;
    @Autowired
    private SettlementDetailsMapper settlementDetailsMapper;
    @Autowired
    private ReceiptMakeInvoiceMapper receiptMakeInvoiceMapper;


    /**
     * Runs on the "mdcAsync" executor, and every path returns null, so the result carries nothing
     * back to the caller.
     */
    @Async("mdcAsync")
    public Result<String> handle(SealedMessage sealedMessage) {
        Object obj = sealedMessage.getPayload().getObj();
        log.info("--------{}", JSON.toJSONString(obj));
        // When this header is "true" and the payload is a String, the payload is hex text of
        // compressed bytes; it is turned back into bytes and passed through
        // FileBytesHelper.unjzlib before parsing.
        String bigDataCompress = sealedMessage.getHeader().getOthers().get("bigDataCompress");
        if ("true".equals(bigDataCompress) && obj instanceof String) {
            // 大数据压缩存在，解压缩
            byte[] compressedBytes = FileBytesHelper.hexStringToByte(obj.toString());
            byte[] plainBytes = FileBytesHelper.unjzlib(compressedBytes);
            obj = new String(plainBytes);
        }
        // From here the payload must be a String; any other payload type fails the cast.
        JSONObject jsonObjectObj = JSONObject.parseObject((String) obj);
        SellerInvoiceMain sellerInvoiceMain = jsonObjectObj.
                getObject(JSON_INVOICE_MAIN, SellerInvoiceMain.class);
        // A missing main record or a blank invoice number ends handling with no save and no
        // callback.
        if (sellerInvoiceMain == null || StringUtils.isBlank(sellerInvoiceMain.getInvoiceNo())) {
            log.info("receive sellerInvoicePush data , but sellerInvoiceMain empty or conversion failed");
            return null;
        }
        // The invoicer name is used as both the create and the update user.
        sellerInvoiceMain.setUpdateUser(sellerInvoiceMain.getInvoicerName());
        sellerInvoiceMain.setCreateUser(sellerInvoiceMain.getInvoicerName());
        sellerInvoiceMain.setCreateTime(new Date());
        // groupFlag comes from the tenantCode field of the raw main JSON object rather than from
        // the mapped record.
        sellerInvoiceMain.setGroupFlag(jsonObjectObj.getJSONObject(JSON_INVOICE_MAIN).
                getString("tenantCode"));
        // For status "0", the invalid date is taken from the message header's create time.
        if ("0".equals(sellerInvoiceMain.getStatus())) {
            sellerInvoiceMain.setInvoiceInvalidDate(sealedMessage.getHeader().getCreateTime());
        }
        // This path only saves the invoice and its details. It skips the settlement status update,
        // the reopen handling and the callback.
        if ("1".equals(sealedMessage.getHeader().getOthers().get("invoiceOrig"))) {
            CxtUtil.getBean("sellerInvoiceHandler", SellerInvoiceHandler.class).handleTaxPlateExtract(sellerInvoiceMain, jsonObjectObj);
            return null;
        }
        SellerInvoiceMain dbMain = sellerInvoiceService.selectByInvoiceNoAndCode(
                sellerInvoiceMain.getInvoiceCode(), sellerInvoiceMain.getInvoiceNo());
        // With no stored row, or a stored row whose tsimId is null or 0, the source fields are
        // filled from the origin invoice or the settlement. Otherwise the stored id is carried
        // over so the later save targets that row.
        if (dbMain == null || dbMain.getTsimId() == null || dbMain.getTsimId() == 0) {
            this.setCallbackSourceInfo(sellerInvoiceMain);
        } else {
            sellerInvoiceMain.setTsimId(dbMain.getTsimId());
        }
        // The reopen decision reads the stored record with the same code and number. For status
        // "1" with both origin fields set, it reads the origin invoice instead, which may be null.
        SellerInvoiceMain selectMain = dbMain;
        if (StringUtils.isNotBlank(sellerInvoiceMain.getStatus()) && "1".equals(sellerInvoiceMain.getStatus())
                && StringUtils.isNotBlank(sellerInvoiceMain.getOriginInvoiceNo())
                && StringUtils.isNotBlank(sellerInvoiceMain.getOriginInvoiceCode())) {
            selectMain = sellerInvoiceService.selectByInvoiceNoAndCode(
                    sellerInvoiceMain.getOriginInvoiceCode(), sellerInvoiceMain.getOriginInvoiceNo());
        }
        CxtUtil.getBean("sellerInvoiceHandler", SellerInvoiceHandler.class).updateInvoiceAndSettlementStatus(jsonObjectObj, sellerInvoiceMain);


        // Stays true unless the record supports reopening (isReopen "Y") but is not in the
        // isRedrush "1", status "1" state.
        boolean flag = true;

        // 有税金额小于0判定为冲减发票
        if (("0".equals(sellerInvoiceMain.getStatus()) ||
                sellerInvoiceMain.getAmountWithTax().compareTo(BigDecimal.ZERO) < 0) && selectMain != null) {

            // 是否支持重开
            if ("Y".equals(StringUtil.nullDefaultValue(selectMain.getIsReopen()))) {
                // 是否重开
                if ("1".equals(StringUtil.nullDefaultValue(selectMain.getIsRedrush()))
                        && "1".equals(StringUtil.nullDefaultValue(selectMain.getStatus()))) {

                    // Reached for status "0" or a negative amount with tax when the selected
                    // record has isReopen "Y", isRedrush "1" and status "1". Null fields go
                    // through nullDefaultValue before the comparison.
                    handleReopenInvoice(jsonObjectObj, sellerInvoiceMain, selectMain);
                }else {
                    // Suppresses the callback below.
                    flag = false;
                }
            }
        }
        // 支持重开但不满足重开条件时不发送回调
        if (flag) {
            // The callback reports the invoice code, number and status, with SUCC and an empty
            // message.
            SfyResult result = new SfyResult().setInvoiceCode(sellerInvoiceMain.getInvoiceCode());
            result.setInvoiceNo(sellerInvoiceMain.getInvoiceNo()).
                    setXfStatus(sellerInvoiceMain.getStatus()).
                    setResult(SfyResult.SUCC).setResultMsg("");
            callback.invoiceCallback(result);
        }

        return null;
    }

    /**
     * For status "1" with both origin fields set, openNo, accountCode and openSource come from the
     * origin invoice's redrushNo, accountCode and redrushSource. Otherwise they come from the
     * settlement's orderNo, dataSource and projectCode. Either lookup must find a row, or a
     * NullPointerException follows.
     */
    private void setCallbackSourceInfo(SellerInvoiceMain sellerInvoiceMain) {
        if ("1".equals(sellerInvoiceMain.getStatus())
                && StringUtils.isNotBlank(sellerInvoiceMain.getOriginInvoiceNo())
                && StringUtils.isNotBlank(sellerInvoiceMain.getOriginInvoiceCode())) {
            SellerInvoiceMain orgMain = sellerInvoiceService.selectByInvoiceNoAndCode(
                    sellerInvoiceMain.getOriginInvoiceCode(), sellerInvoiceMain.getOriginInvoiceNo());
            sellerInvoiceMain.setOpenNo(orgMain.getRedrushNo());
            sellerInvoiceMain.setAccountCode(orgMain.getAccountCode());
            sellerInvoiceMain.setOpenSource(orgMain.getRedrushSource());
        } else {
            Settlement sett = settlementMapper.selectBySettlementNo(sellerInvoiceMain.getSettlementNo());
            sellerInvoiceMain.setOpenNo(sett.getOrderNo());
            sellerInvoiceMain.setOpenSource(sett.getDataSource());
            // 非票夹，设置结算单中的
            sellerInvoiceMain.setAccountCode(sett.getProjectCode());
        }
    }

    // 票夹提取
    @Transactional
    public void handleTaxPlateExtract(SellerInvoiceMain sellerInvoiceMain, JSONObject jsonObjectObj) {
        // Does the same save, detail replacement and origin-invoice marking as
        // updateInvoiceAndSettlementStatus, but leaves the settlement status untouched.
        boolean succ = sellerInvoiceService.saveOrUpdate(sellerInvoiceMain);
        JSONArray invoiceDetails = jsonObjectObj.getJSONArray(JSON_INVOICE_DETAILS);
        List<SellerInvoiceDetail> invoiceDetailList = invoiceDetails == null ? new ArrayList<>() : JSONArray.parseArray(
                invoiceDetails.toJSONString(), SellerInvoiceDetail.class);
        // Details are tagged with the settlement number and with the main tsimId as it stands
        // after the save.
        invoiceDetailList.stream().forEach(item -> {
            item.setSettlementNo(sellerInvoiceMain.getSettlementNo());
            item.setTsimId(sellerInvoiceMain.getTsimId());
        });

        // Old details are replaced only when the save reports success and the pushed list is
        // non-empty. An empty or absent array leaves the stored details as they are.
        if (succ && invoiceDetailList != null && invoiceDetailList.size() > 0) {
            // 先删除，防止重复
            sellerInvoiceDetailService.deleteByMainID(sellerInvoiceMain.getTsimId());
            sellerInvoiceDetailService.saveBatch(invoiceDetailList);
        } else {
            log.info("receive sellerInvoicePush but sellerInvoiceDetail is empty .");
        }

        // For status "1" with both origin fields set, the origin invoice, if found, gets isRedrush
        // "0".
        if ("1".equals(sellerInvoiceMain.getStatus()) && StringUtils.isNotBlank(sellerInvoiceMain.getOriginInvoiceNo())
                && StringUtils.isNotBlank(sellerInvoiceMain.getOriginInvoiceCode())) {
            SellerInvoiceMain blueInvoice = sellerInvoiceService.selectByInvoiceNoAndCode(
                    sellerInvoiceMain.getOriginInvoiceCode(), sellerInvoiceMain.getOriginInvoiceNo());
            if (blueInvoice != null) {
                blueInvoice.setIsRedrush("0");
                sellerInvoiceService.updateByInvoiceNoAndCode(blueInvoice);
            }
        }
    }


    /**
     * Turns the loaded settlement into a new row: newSett is the same object as dbSett, so every
     * setter below overwrites the loaded record before it is inserted.
     */
    private Result<String> handleReopenInvoice(JSONObject jsonObjectObj,
                                               SellerInvoiceMain sellerInvoiceMain, SellerInvoiceMain dbMain) {
        Settlement dbSett = settlementMapper.selectBySettlementNo(Callback.findSettlementNo(sellerInvoiceMain));
        String reopenIsPublic = dbMain.getReopenIsPublic();
        String cancelNo = dbMain.getCancelNo();
        String redrushNo = dbMain.getRedrushNo();
        // 获取原有单据的 orderNo
        String orderNo = StringUtils.isEmpty(redrushNo) ? StringUtils.isEmpty(cancelNo) ?"1":cancelNo:redrushNo;

        Settlement newSett = dbSett;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        // The new number is the 17-digit yyyyMMddHHmmssSSS timestamp plus the first 4 characters
        // of a random UUID, 21 characters in all.
        String settlementNo = sdf.format(new Date(System.currentTimeMillis())) + UUID.randomUUID().toString().substring(0, 4);
        newSett.setSettlementNo(settlementNo);
        newSett.setSettlementStatus(SettlementEnum.SettlementStatus.WAIT_UPLOAD.getCode());
        // A negative pushed amount such as -100.00 becomes 100.00.
        newSett.setAmountWithTax(sellerInvoiceMain.getAmountWithTax().abs());
        newSett.setResultMsg(null);
        newSett.setIsReopen("Y");
        newSett.setIsPublic(reopenIsPublic);
        newSett.setDataSource(dbSett.getDataSource());
        newSett.setUpdateTime(new Date(System.currentTimeMillis()));
        List<SettlementDetails> detailList = new ArrayList<SettlementDetails>();
        // dbMain must have a tsimId, or toString throws.
        List<SellerInvoiceDetail> originalInvoiceDetailList = sellerInvoiceDetailMapper.selectByMainID(dbMain.getTsimId().toString());
        // When the original invoice has no stored details, no new settlement is inserted.
        if (originalInvoiceDetailList.size() > 0) {
            settlementMapper.insert(newSett);
            // When reopenIsPublic is "Y", receipt records tied to the old order number are moved
            // to the new settlement number.
            if("Y".equals(reopenIsPublic)) {
                // 按原有单号更新结算单号
                receiptMakeInvoiceMapper.updateSettlementNoByOrderNo(settlementNo,orderNo);
            }
            // Only lines with amount with tax of zero or more become settlement details, and a
            // negative line right after one is read as its discount. For lines [100, -10, 50], the
            // 100 line gets discount 10, the 50 line gets 0, and the -10 line is dropped.
            for (int i = 0; i < originalInvoiceDetailList.size(); i++) {
                SellerInvoiceDetail nextDetail = new SellerInvoiceDetail();
                BigDecimal outerDiscountWithTax = new BigDecimal("0");
                SellerInvoiceDetail invoiceDetail = originalInvoiceDetailList.get(i);
                if (invoiceDetail.getAmountWithTax().compareTo(BigDecimal.ZERO) >= 0) {
                    if (i < originalInvoiceDetailList.size() - 1) {
                        nextDetail = originalInvoiceDetailList.get(i + 1);
                        if (nextDetail.getAmountWithTax().compareTo(BigDecimal.ZERO) < 0) {
                            outerDiscountWithTax = nextDetail.getAmountWithTax();
                        }
                    }
                    BigDecimal quantity = invoiceDetail.getQuantity();
                    BigDecimal amountWithoutTax = invoiceDetail.getAmountWithoutTax();
                    BigDecimal taxAmount = invoiceDetail.getTaxAmount();
                    BigDecimal amountWithTax = invoiceDetail.getAmountWithTax();
                    // settlementItemId must parse as an int. The matching detail of the original
                    // settlement must exist, because it is modified in place.
                    int orderItemNo = Integer.parseInt(invoiceDetail.getSettlementItemId());
                    SettlementDetails settlementDetail = settlementDetailsMapper.selectDetailBySettlementNoAndOrderItemNo(orderItemNo, dbMain.getSettlementNo());
                    settlementDetail.setQuantity(quantity);
                    settlementDetail.setOuterDiscountWithTax(outerDiscountWithTax.abs());
                    settlementDetail.setAmountWithoutTax(amountWithoutTax);
                    settlementDetail.setTaxAmount(taxAmount);
                    settlementDetail.setAmountWithTax(amountWithTax);
                    if(null != quantity && quantity.compareTo(BigDecimal.ZERO) != 0){
                        // The unit price is amount with tax over quantity at 15 decimals, HALF_UP;
                        // e.g. 100 / 3 gives 33.333333333333333. With a null or zero quantity, the
                        // loaded unit price is kept.
                        BigDecimal unitPrice = amountWithTax.divide(quantity,15,RoundingMode.HALF_UP);
                        settlementDetail.setUnitPrice(unitPrice);
                    }
                    // The item number follows list position, so in the example above the details
                    // get numbers 1 and 3.
                    settlementDetail.setOrderItemNo(i+1);
                    settlementDetail.setSettlementNo(settlementNo);
                    // Clearing tssdId makes the batch insert create new rows. tssmId is read from
                    // newSett after its insert.
                    settlementDetail.setTssdId(null);
                    settlementDetail.setTssmId(newSett.getTssmId());
                    detailList.add(settlementDetail);
                }
            }

            settlementMapper.insertBatchDetails(detailList);
        }

        return null;
    }

    /**
     * 更新结算单和发票状态，使用事务保证结算单、发票状态更新一致性
     *
     * @param jsonObjectObj
     * @param sellerInvoiceMain
     */
    @Transactional
    public synchronized void updateInvoiceAndSettlementStatus(JSONObject jsonObjectObj, SellerInvoiceMain sellerInvoiceMain) {
        // Synchronized on the bean instance, so one push at a time runs the save-then-recount
        // sequence inside one transaction.
        boolean succ = sellerInvoiceService.saveOrUpdate(sellerInvoiceMain);

        // 更新结算单状态，部分开票或者已开票
        Settlement dbSett = new Settlement();

        // sumAmount yields the settlement total and the sum already invoiced. A total of 1000 with
        // 600 invoiced gives PART_OPENED; 1000 invoiced, or a null result, gives OPENED.
        Settlement settlement  = settlementMapper.sumAmount(sellerInvoiceMain.getSettlementNo());

        //总金额大于已开票总额，部分开票
        if ( settlement != null  && settlement.getAmountWithTax().compareTo( settlement.getAmountWithTaxSum() )>0 ){
            dbSett.setSettlementStatus(SettlementEnum.SettlementStatus.PART_OPENED.getCode());
        } else{
            dbSett.setSettlementStatus(SettlementEnum.SettlementStatus.OPENED.getCode());

        }

        // The update object carries only the status and the settlement number.
        dbSett.setSettlementNo(sellerInvoiceMain.getSettlementNo());
        settlementMapper.updateBySettlementNo(dbSett);

        JSONArray invoiceDetails = jsonObjectObj.getJSONArray(JSON_INVOICE_DETAILS);
        List<SellerInvoiceDetail> invoiceDetailList = invoiceDetails == null ? new ArrayList<>() : JSONArray.parseArray(
                invoiceDetails.toJSONString(), SellerInvoiceDetail.class);
        // 明细关联结算单号和发票主表ID
        invoiceDetailList.stream().forEach(item -> {
            item.setSettlementNo(sellerInvoiceMain.getSettlementNo());
            item.setTsimId(sellerInvoiceMain.getTsimId());
        });


        // As in handleTaxPlateExtract, details are replaced only after a successful save with a
        // non-empty list.
        if (succ && invoiceDetailList != null && invoiceDetailList.size() > 0) {
            // 先删除，防止重复
            sellerInvoiceDetailService.deleteByMainID(sellerInvoiceMain.getTsimId());
            sellerInvoiceDetailService.saveBatch(invoiceDetailList);
        } else {
            log.info("receive sellerInvoicePush but sellerInvoiceDetail is empty .");
        }

        // The origin invoice of a status-"1" push with both origin fields set is marked isRedrush
        // "0".
        if ("1".equals(sellerInvoiceMain.getStatus()) && StringUtils.isNotBlank(sellerInvoiceMain.getOriginInvoiceNo())
                && StringUtils.isNotBlank(sellerInvoiceMain.getOriginInvoiceCode())) {
            SellerInvoiceMain blueInvoice = sellerInvoiceService.selectByInvoiceNoAndCode(
                    sellerInvoiceMain.getOriginInvoiceCode(), sellerInvoiceMain.getOriginInvoiceNo());
            if (blueInvoice != null) {
                blueInvoice.setIsRedrush("0");
                sellerInvoiceService.updateByInvoiceNoAndCode(blueInvoice);
            }
        }
    }
}
