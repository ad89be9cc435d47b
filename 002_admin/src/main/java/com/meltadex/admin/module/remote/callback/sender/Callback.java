/*
 * Routes invoice and settlement outcome notifications to outbound callback workers for the OA,
 * XPlan and ERP systems. settlementCallback and invoiceCallback fill in the data source and
 * operation type from database records. They then offer the result to one of three bounded static
 * queues; initExecutor hands those queues to the workers it starts on a shared cached thread pool.
 * manualCallback rebuilds a success result from a stored invoice and passes it straight to the
 * handle method of the last-created worker instances instead of a queue. For OA and DMZ sources, a
 * copy tagged as ERP is also sent when the related settlement has the MY_PROJECT business type.
 */
package com.meltadex.admin.module.remote.callback.sender;

import com.meltadex.admin.common.constan.BusinessTypeEnum;
import com.meltadex.admin.common.constan.OptTypeEnum;
import com.meltadex.admin.common.constan.SettlementEnum;
import com.meltadex.admin.module.remote.domain.SfyResult;
import com.meltadex.admin.module.seller.domain.SellerInvoiceMain;
import com.meltadex.admin.module.seller.domain.Settlement;
import com.meltadex.admin.module.seller.mapper.SellerInvoiceMapper;
import com.meltadex.admin.module.seller.mapper.SettlementMapper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component("Callback")
public class Callback {

    private static final Logger log = LoggerFactory.getLogger(Callback.class);

    /**
     * How many OA workers and how many XPlan workers initExecutor starts; ERP always gets exactly
     * one worker.
     */
    @Value("${meltadex.callbackThreadNum}")
    private Integer callbackThreadNum;

    /**
     * Each of these ends up referring to the last worker of its kind created in initExecutor, and
     * manualCallback calls them directly rather than going through the queues.
     */
    private CallbackBase callbackOa;
    private CallbackBase callbackXplan;
    private CallbackBase callbackErp;

    @Autowired
    private SettlementMapper settlementMapper;

    @Autowired
    private SellerInvoiceMapper sellerInvoiceMapper;

    /**
     * A cached pool starts a new thread whenever no idle one is free, so the submitted workers are
     * not held to a fixed thread count; being static, it is shared by every instance.
     */
    private static ExecutorService service = Executors.newCachedThreadPool();

    /**
     * Bounded at 10000 entries; offer does not block, so when a queue is full it returns false and
     * the result is not added.
     */
    private static LinkedBlockingQueue<SfyResult> oaQueue = new LinkedBlockingQueue<>(10000);
    private static LinkedBlockingQueue<SfyResult> xplanQueue = new LinkedBlockingQueue<>(10000);
    private static LinkedBlockingQueue<SfyResult> erpQueue = new LinkedBlockingQueue<>(10000);


    /**
     * Successful settlement operations are only logged; failures are resolved to a data source,
     * and only those attributed to OA are queued for callback.
     */
    public void settlementCallback(SfyResult result){
        if (result.isSucc()){
            log.info("settlement upload success, not need callback sfy system,{}", result.toJson());
            return;
        }
        //update dataSource
        if (OptTypeEnum.UPLOAD_FAIL_CALLBACK.getCode().equals(result.getOptType())) {
            // Upload failures keep the source the settlement was created from, so only settlements
            // that came from OA produce a callback; the settlement must exist for the number.
            Settlement settlement = settlementMapper.selectBySettlementNo(result.getSettlementNo());
            result.setDataSource(settlement.getDataSource());
        } else if (OptTypeEnum.REDRUSH_FAIL_CALLBACK.getCode().equals(result.getOptType())) {
            SellerInvoiceMain invoice = sellerInvoiceMapper.selectBySettlementNo(result.getSettlementNo(), result.getInvoiceNo());
            // Red-rush failures are always attributed to OA and take the invoice code from the
            // invoice found by settlement number and invoice number.
            result.setDataSource(SettlementEnum.DataSource.OA.getCode())
                    .setInvoiceCode(invoice.getInvoiceCode());
        } else if (OptTypeEnum.CANCEL_FAIL_CALLBACK.getCode().equals(result.getOptType())) {
            SellerInvoiceMain invoice = sellerInvoiceMapper.selectBySettlementNo(result.getSettlementNo(), result.getInvoiceNo());
            // Same handling as the red-rush failure; any other optType keeps the dataSource it
            // arrived with.
            result.setDataSource(SettlementEnum.DataSource.OA.getCode())
                    .setInvoiceCode(invoice.getInvoiceCode());
        }
        //only OA callback if fail optType
        if (SettlementEnum.DataSource.OA.getCode().equals(result.getDataSource())){
            oaQueue.offer(result);
        }else {
            log.info("{} apply fail not callback,{}", SettlementEnum.DataSource.getName(result.getDataSource()), result.toJson());
        }
    }

    /**
     * Turns a status notification for one invoice into an OPEN, REDRUSH or CANCEL callback,
     * picking the target system from the source stored on the invoice; the invoice must exist for
     * the given code and number.
     */
    public void invoiceCallback(SfyResult result){
        SellerInvoiceMain invoice = sellerInvoiceMapper.selectByInvoiceNoAndCode(result
                .getInvoiceCode(), result.getInvoiceNo());
        if ("1".equals(result.getXfStatus())) {// open success or redrush success
            // Both origin code and origin number set means this is a red invoice, so success is
            // reported as REDRUSH_CALLBACK with its open source; if either is blank it is treated
            // as an ordinary open.
            if (StringUtils.isNotBlank(invoice.getOriginInvoiceCode()) && StringUtils.isNotBlank(invoice.getOriginInvoiceNo())){// redrush success
                result.setDataSource(invoice.getOpenSource())
                        .setOptType(OptTypeEnum.REDRUSH_CALLBACK.getCode());
            }else {// open success
                if (StringUtils.isNotBlank(invoice.getOpenSource())) {
                    result.setDataSource(invoice.getOpenSource())
                            .setOptType(OptTypeEnum.OPEN_CALLBACK.getCode());
                }else {
                    log.info("not handler callback，status：" + result.getXfStatus() + "，invoiceNo：{}，invoiceCode：{}", result.getInvoiceNo(), result.getInvoiceCode());
                    return;
                }
            }
        }else if ("0".equals(result.getXfStatus())) {// cancel success
            // Cancel success uses the cancel source, not the open source, so an invoice opened by
            // one system can report its cancellation to another.
            result.setDataSource(invoice.getCancelSource())
                    .setOptType(OptTypeEnum.CANCEL_CALLBACK.getCode());
        }else {
            log.info("not handler callback，status：" + result.getXfStatus() + "，invoiceNo：{}，invoiceCode：{}", result.getInvoiceNo(), result.getInvoiceCode());
            return;
        }
        // OA and DMZ both go through handleSpecCallback, so DMZ results land on the OA queue too;
        // XPlan gets its own queue and every other source only has its return statuses reset.
        if (SettlementEnum.DataSource.OA.getCode().equals(result.getDataSource())){
            //Specific project need to callback ERP
            handleSpecCallback(result, invoice);
        }else if (SettlementEnum.DataSource.XPLAN.getCode().equals(result.getDataSource())){
            xplanQueue.offer(result);
        }else if (SettlementEnum.DataSource.DMZ.getCode().equals(result.getDataSource())){
            //Specific project need to callback ERP
            handleSpecCallback(result, invoice);
        }else {
            //other sources get no callback, only the return status is reset to blank
            updateReturnStatus(result);
        }
    }

    /**
     * Passes the mapper a record keyed by invoice code and number with the open, cancel and
     * red-rush return statuses all set to empty strings.
     */
    private void updateReturnStatus(SfyResult result) {
        SellerInvoiceMain sellerInvoiceMain = new SellerInvoiceMain();
        sellerInvoiceMain.setInvoiceCode(result.getInvoiceCode());
        sellerInvoiceMain.setInvoiceNo(result.getInvoiceNo());
        sellerInvoiceMain.setOpenReturnStatus("");
        sellerInvoiceMain.setCancelReturnStatus("");
        sellerInvoiceMain.setRedrushReturnStatus("");
        sellerInvoiceMapper.updateReturnStatusToBlank(sellerInvoiceMain);
    }

    /**
     * Queues the result for OA first, then looks up the settlement behind the invoice, which must
     * exist, to decide whether ERP also needs the result.
     */
    private void handleSpecCallback(SfyResult result, SellerInvoiceMain invoice) {
        oaQueue.offer(result);
        Settlement sett = settlementMapper.selectBySettlementNo(findSettlementNo(invoice));
        if (BusinessTypeEnum.MY_PROJECT.getCode().equals(sett.getBusinessType())) {
            SfyResult res = new SfyResult();
            // ERP gets a separate copy because the original is already on the OA queue; changing
            // its dataSource in place would also change what the OA worker sends.
            BeanUtils.copyProperties(result, res);
            res.setDataSource(SettlementEnum.DataSource.ERP.getCode());
            erpQueue.offer(res);
        }
    }

    /**
     * Resends a success callback for the invoice with the given id, calling the workers' handle
     * methods directly instead of queueing.
     */
    public void manualCallback(Long tsimId, String optType){
        SellerInvoiceMain invoice = sellerInvoiceMapper.selectById(tsimId);
        SfyResult result = new SfyResult().setResult(SfyResult.SUCC).setInvoiceCode(invoice.getInvoiceCode()).setInvoiceNo(invoice.getInvoiceNo()).setOptType(optType);

        if (OptTypeEnum.OPEN_CALLBACK.getCode().equals(optType)) {
            if (StringUtils.isNotBlank(invoice.getOpenSource())) {
                result.setDataSource(invoice.getOpenSource());
            }else {
                log.info("source empty so not callback. optType：{}，invoiceNo：{}", OptTypeEnum.getName(optType), invoice.getInvoiceNo());
                return;
            }
        }else if (OptTypeEnum.CANCEL_CALLBACK.getCode().equals(optType)){
            // A cancel is only resent when both the cancel source and the invalid date are filled
            // in.
            if (StringUtils.isNotBlank(invoice.getCancelSource())&&StringUtils.isNotBlank(invoice.getInvoiceInvalidDate())){
                result.setDataSource(invoice.getCancelSource());
            }else {
                log.info("source empty so not callback or InvalidDate is null. invoiceNo：{}", invoice.getInvoiceNo());
                return;
            }
        }else if (OptTypeEnum.REDRUSH_CALLBACK.getCode().equals(optType)){
            if (StringUtils.isNotBlank(invoice.getRedrushSource())){
                //the red invoice issued against this invoice
                SellerInvoiceMain redInvoice = sellerInvoiceMapper.selectByOriginInvoiceNoAndCode(invoice.getInvoiceCode(), invoice.getInvoiceNo());
                if (redInvoice == null) {
                    log.warn("redInvoice not exists. optType：{}，invoiceNo：{}", OptTypeEnum.getName(optType), invoice.getInvoiceNo());
                    return;
                }
                result.setDataSource(invoice.getRedrushSource())
                        .setInvoiceCode(redInvoice.getInvoiceCode())
                        .setInvoiceNo(redInvoice.getInvoiceNo());
            }else {
                log.info("source empty so not callback. optType：{}，invoiceNo：{}", OptTypeEnum.getName(optType), invoice.getInvoiceNo());
                return;
            }
        }else {
            log.warn("optType error so not callback. optType：{}，invoiceNo：{}", OptTypeEnum.getName(optType), invoice.getInvoiceNo());
            return;
        }

        // A data source other than OA, XPlan or DMZ leaves the built result unsent.
        if (SettlementEnum.DataSource.OA.getCode().equals(result.getDataSource())){
            handleManualCallback(invoice, result);
        }else if (SettlementEnum.DataSource.XPLAN.getCode().equals(result.getDataSource())){
            callbackXplan.handle(result);
        }else if (SettlementEnum.DataSource.DMZ.getCode().equals(result.getDataSource())){
            handleManualCallback(invoice, result);
        }
    }

    /**
     * Direct-call counterpart of handleSpecCallback with the same MY_PROJECT check and ERP copy;
     * the OA handle call is made before the settlement lookup.
     */
    private void handleManualCallback(SellerInvoiceMain invoice, SfyResult result) {
        callbackOa.handle(result);
        Settlement sett = settlementMapper.selectBySettlementNo(findSettlementNo(invoice));
        if (BusinessTypeEnum.MY_PROJECT.getCode().equals(sett.getBusinessType())) {
            SfyResult res = new SfyResult();
            BeanUtils.copyProperties(result, res);
            res.setDataSource(SettlementEnum.DataSource.ERP.getCode());
            callbackErp.handle(res);
        }
    }

    /**
     * Maps a red invoice to the settlement number of the invoice it reverses by keeping the text
     * before the first "-H". For example, status "1" with origin code and number set and
     * settlement number "S100-H2" gives "S100". Any other invoice, or a number without "-H",
     * returns the settlement number unchanged.
     */
    public static String findSettlementNo(SellerInvoiceMain sellerInvoiceMain) {
        if ("1".equals(sellerInvoiceMain.getStatus()) && StringUtils.isNotBlank(sellerInvoiceMain.getOriginInvoiceNo())
                && StringUtils.isNotBlank(sellerInvoiceMain.getOriginInvoiceCode())){// redrush success
            return sellerInvoiceMain.getSettlementNo().split("-H")[0];
        }
        return sellerInvoiceMain.getSettlementNo();
    }

    /**
     * Starts the callback workers on the shared executor.
     */
    @PostConstruct
    private void initExecutor(){
        // Runs after injection, so the mappers and callbackThreadNum are already set. With
        // callbackThreadNum 3 this submits three OA and three XPlan workers sharing two queues,
        // plus one ERP worker, seven tasks in all, and leaves callbackOa and callbackXplan
        // pointing at the third of each.
        for (int i = 0; i < callbackThreadNum; i++) {
            callbackOa = new CallbackOA(oaQueue, sellerInvoiceMapper, settlementMapper);
            service.submit((Runnable) callbackOa);
            callbackXplan = new CallbackXPlan(xplanQueue, sellerInvoiceMapper, settlementMapper);
            service.submit((Runnable) callbackXplan);
        }
        callbackErp = new CallbackERP(erpQueue, sellerInvoiceMapper, settlementMapper);
        service.submit((Runnable) callbackErp);
    }
}
