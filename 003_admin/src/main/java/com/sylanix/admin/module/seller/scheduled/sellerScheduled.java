/*
 * Runs four Spring-scheduled jobs over settlements and seller invoices. Two jobs select settlement
 * ids by status and hand each one to SettlementService.uploadSettlement in turn, pausing 100 ms
 * between calls: "01" rows oldest first with at most 500 per run, and "02" rows created at least
 * 30 minutes ago. A third reloads invoices whose open, cancel or redrush return status is "2" and
 * resends each through Callback.invoiceCallback as a success. The fourth counts pending
 * settlements by status, seller and invoice type, builds a text report and sends it through
 * DingKit and WeChatKit only under the prod profile.
 */
package com.sylanix.admin.module.seller.scheduled;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.sylanix.admin.common.config.DingKit;
import com.sylanix.admin.common.config.WeChatKit;
import com.sylanix.admin.module.remote.callback.sender.Callback;
import com.sylanix.admin.module.remote.domain.MyjResult;
import com.sylanix.admin.module.seller.domain.SellerInvoiceMain;
import com.sylanix.admin.module.seller.domain.Settlement;
import com.sylanix.admin.module.seller.mapper.SellerInvoiceMapper;
import com.sylanix.admin.module.seller.mapper.SettlementMapper;
import com.sylanix.admin.module.seller.service.SettlementService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class sellerScheduled {
    private static final Logger log = LoggerFactory.getLogger(sellerScheduled.class);
    @Autowired
    private SettlementMapper settlementMapper;
    @Autowired
    private SettlementService settlementService;
    @Autowired
    private SellerInvoiceMapper sellerInvoiceMapper;
    @Autowired
    private Callback callback;

    /**
     * These are the targets passed to DingKit and WeChatKit; the active profile name also appears
     * in the report header and decides whether it is sent.
     */
    @Value("${calnelor.dingTalk.dingUrl}")
    private String dingUrl;
    @Value("${calnelor.wechat.wxUrl}")
    private String wxUrl;
    @Value("${spring.profiles.active}")
    private String active;

    /**
     * 10秒后第一次执行，之后每次执行完成120秒后再次执行
     * @throws InterruptedException
     */
    @Scheduled(initialDelay=10000, fixedDelay=120000)
    public void uploadSettlementByWait() throws InterruptedException {
        log.info("定时任务推送“待上传”的结算单开始:{}",System.currentTimeMillis() );
        QueryWrapper<Settlement> queryWrapper = new QueryWrapper<>();

        //未上传的结算单
        queryWrapper.eq("settlement_status", "01");
        // Only tssm_id is selected, so each Settlement returned carries just the id that
        // uploadSettlement needs.
        queryWrapper.select("tssm_id");
        // last() appends raw SQL, so a run fetches at most 500 rows, oldest first; the rest wait
        // for the next run 120 s later.
        queryWrapper.last("order by create_time asc limit 0,500");
        List<Settlement> dbList = settlementMapper.selectList(queryWrapper);
        for (Settlement s : dbList) {
            settlementService.uploadSettlement(s.getTssmId());
            // The pause spaces out the calls, so 500 rows take at least 50 seconds plus upload
            // time.
            Thread.sleep(100);
        }
        log.info("定时任务推送“待上传”的结算单完成:{}",System.currentTimeMillis() );
    }

    /**
     * 15秒后第一次执行，之后每次执行完成30分钟后再次执行
     * 重新推送创建超过30分钟仍处于“上传中”的结算单
     * @throws InterruptedException
     */
    @Scheduled(initialDelay=15000, fixedDelay=1800000)
    public void uploadSettlementByHolding() throws InterruptedException {
        log.info("定时任务推送“上传中”的结算单开始:{}",System.currentTimeMillis() );
        QueryWrapper<Settlement> queryWrapper = new QueryWrapper<>();

        //创建超过30分钟仍为“上传中”的结算单
        queryWrapper.eq("settlement_status", "02");
        // apply() inserts raw SQL; both sides become same-shaped strings, so text order matches
        // time order, e.g. a row created at 10:00:00 qualifies from 10:30:00. Unlike the "01" job,
        // no row limit is set.
        queryWrapper.apply("DATE_FORMAT(ADDDATE(CREATE_TIME, INTERVAL 30 MINUTE), '%Y-%m-%d %H:%i:%s') <= " +
                "DATE_FORMAT(NOW(), '%Y-%m-%d %H:%i:%s')");
        queryWrapper.select("tssm_id");
        List<Settlement> dbList = settlementMapper.selectList(queryWrapper);
        for (Settlement s : dbList) {
            settlementService.uploadSettlement(s.getTssmId());
            Thread.sleep(100);
        }
        log.info("定时任务推送“上传中”的结算单完成:{}",System.currentTimeMillis() );
    }

    /**
     * 10分钟执行一次
     * 将发票号码回写至业务系统
     * @throws InterruptedException
     */
    @Scheduled(initialDelay=20000, fixedDelay=600000)
    public void callBackInvoice() throws InterruptedException {
        log.info("定时任务回写发票到业务系统:{}",System.currentTimeMillis() );

        QueryWrapper<SellerInvoiceMain> queryWrapper = new QueryWrapper<>();
        // Each or() joins the next test, giving open_return_status = '2' OR cancel_return_status =
        // '2' OR redrush_return_status = '2'.
        queryWrapper.eq("open_return_status", "2").or();
        queryWrapper.eq("cancel_return_status", "2").or();
        queryWrapper.eq("redrush_return_status", "2");
        List<SellerInvoiceMain> dbList = sellerInvoiceMapper.selectList(queryWrapper);

        for (SellerInvoiceMain s : dbList) {
            MyjResult result = new MyjResult().setInvoiceCode(s.getInvoiceCode());
            // Every reloaded invoice is reported with result SUCC and an empty message, and its
            // own status is sent as XfStatus.
            result.setInvoiceNo(s.getInvoiceNo()).setXfStatus(s.getStatus()).setResult(MyjResult.SUCC).setResultMsg("").setOrderNo(s.getOrderNo());
            callback.invoiceCallback(result);
        }
        log.info("定时任务回写发票到业务系统完成:{}",System.currentTimeMillis() );
    }

    /**
     * 每天6点和14点整 检查结算单开票情况,并推送给钉钉和微信
     * @throws Exception
     */
    @Scheduled(cron = "0 0 6,14 * * ? ")
    public void queryWarningSettlement() throws Exception {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH时");
        String now = sdf.format(new Date());
        log.info("定时任务查询异常结算单数据:{}", now);
        QueryWrapper<Settlement> queryWrapper = new QueryWrapper<>();
        // Only statuses 01 to 03 are counted, and only rows whose formatted create date is on or
        // after the fixed date string.
        queryWrapper.apply("settlement_status in('01','02','03') and " +
                        "DATE_FORMAT(CREATE_TIME, '%Y%m%d') >= '20210218'" );
        // count(1) is aliased as tssm_id so each group's count lands in the Settlement id field;
        // getTssmId() below reads that count, not an id.
        queryWrapper.select("count(1) as tssm_id,settlement_status, invoice_type, seller_code");
        queryWrapper.groupBy("settlement_status, seller_code,invoice_type");

        List<Settlement> dbList = settlementMapper.selectList(queryWrapper);
        String text = "【示例商户结算单开票监控提醒】" + "截止" + now +
                "结算单开票预警如下"+active+"：\r";
        // These hold one total per status, and status "03" is split further into three buckets by
        // invoice type.
        long wait = 0,noResult = 0,noInvoiceCE = 0,noInvoiceCS = 0,noInvoiceQD = 0;
        // Each per-seller list starts with "。" and every entry appends one, e.g. "。A01有3笔。".
        String groupByWait = "。", groupByNoResult = "。", groupByNoInvoice = "。";
        Map<String,Long> countMap = new HashMap();
        for (Settlement s : dbList) {
            // For example, seller A01 with status 03 gives the key "A01_03", so groups that differ
            // only in invoice type add into one entry.
            String key = s.getSellerCode() + "_" + s.getSettlementStatus();
            switch (s.getSettlementStatus()) {
                case "01":
                    wait += s.getTssmId(); break;
                case "02":
                    noResult += s.getTssmId(); break;
                case "03":
                    // Types ce and se count as electronic and s and c as paper; any other type,
                    // including null, goes to noInvoiceQD.
                    if ("ce".equals(s.getInvoiceType()) || "se".equals(s.getInvoiceType()))
                        noInvoiceCE += s.getTssmId();
                    else if ("s".equals(s.getInvoiceType()) || "c".equals(s.getInvoiceType()))
                        noInvoiceCS += s.getTssmId();
                    else
                        noInvoiceQD += s.getTssmId();
                    break;
                default: break;
            }
            if (countMap.containsKey(key)) { //存在该分组则累加数量
                countMap.put(key, countMap.get(key) + s.getTssmId());
            } else {
                countMap.put(key, s.getTssmId());
            }
        }
        // HashMap iteration order is unspecified, so the order of sellers within each line can
        // vary between runs.
        for (String key: countMap.keySet()) {
            // The key is split back on "_", so keyArr[1] is the status only when the seller code
            // itself contains no underscore.
            String[] keyArr = key.split("_");
            String sellerNo = keyArr[0],settlementStatus = keyArr[1];
            if("01".equals(settlementStatus))
                groupByWait += sellerNo + "有" + countMap.get(key) + "笔。";
            else if("02".equals(settlementStatus))
                groupByNoResult += sellerNo + "有" + countMap.get(key) + "笔。";
            else if("03".equals(settlementStatus))
                groupByNoInvoice += sellerNo + "有" + countMap.get(key) + "笔。";
        }
        text += "1、未上传平台的结算单有" + wait + "笔" + groupByWait + "\r";
        text += "2、已上传未反馈的结算单有" + noResult + "笔" + groupByNoResult + "\r";
        text += "3、已上传未开票（或已开未下发）的结算单纸票有" + noInvoiceCS + "笔，电票有" + noInvoiceCE + "笔（电票需要检视），" +
                "全电发票有" + noInvoiceQD + "笔" + groupByNoInvoice + "\r";

        // Other profiles build the text but send nothing.
        if (!"".equals(text) && "prod".equals(active)) {//只在生产环境下发送
            DingKit.sendMsg(text, true, dingUrl);
            WeChatKit.sendMsg(text, wxUrl);
        }
    }
}
