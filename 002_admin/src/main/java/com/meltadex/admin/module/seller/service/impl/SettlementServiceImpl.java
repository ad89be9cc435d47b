/*
 * Turns unopened ERP sales rows into invoice settlements (a header plus detail lines), and also
 * lists, edits, exports, uploads and imports them. generate loads the public quota and
 * already-invoiced sums once, sorts the merger rules by filter weight, and for each rule builds a
 * query, groups the rows by a purchaser and tax key into a map of Settlement objects and caps
 * amounts by quota or by the requested amount. It then either nets merged details or spreads
 * returns and discounts across the details, and hands the rule's results to finalInsert. upload
 * sends each stored settlement as an apply-bill message and marks it uploaded only when the client
 * reports success. importSettlement validates a spreadsheet row by row and, only if no row has an
 * error, groups the rows and inserts them through buildSettlement.
 */
package com.meltadex.admin.module.seller.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.google.common.collect.Maps;
import com.meltadex.admin.common.constan.DataSourceEnum;
import com.meltadex.admin.common.constan.SettlementEnum;
import com.meltadex.admin.common.domain.JsonResult;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.common.domain.ResultCode;
import com.meltadex.admin.common.utils.CxtUtil;
import com.meltadex.admin.common.utils.XlsxUtils;
import com.meltadex.admin.common.utils.convertBean;
import com.meltadex.admin.module.masterDataManage.domain.PublicReceipt;
import com.meltadex.admin.module.masterDataManage.domain.ReceiptMakeInvoice;
import com.meltadex.admin.module.masterDataManage.mapper.PublicReceiptMapper;
import com.meltadex.admin.module.masterDataManage.mapper.ReceiptMakeInvoiceMapper;
import com.meltadex.admin.module.ruleConfig.domain.MergerRule;
import com.meltadex.admin.module.ruleConfig.domain.MergerRuleFilter;
import com.meltadex.admin.module.ruleConfig.domain.MergerRuleValue;
import com.meltadex.admin.module.ruleConfig.mapper.MergerRuleMapper;
import com.meltadex.admin.module.seller.domain.BuildSettlement;
import com.meltadex.admin.module.seller.domain.BuildSettlementType;
import com.meltadex.admin.module.seller.domain.ErpForSettlement;
import com.meltadex.admin.module.seller.domain.ErpSalesDetailsCollation;
import com.meltadex.admin.module.seller.domain.Settlement;
import com.meltadex.admin.module.seller.domain.SettlementDetails;
import com.meltadex.admin.module.seller.domain.vo.SettlementVo;
import com.meltadex.admin.module.seller.mapper.BuildSettlementTypeMapper;
import com.meltadex.admin.module.seller.mapper.ErpSalesDetailsMapper;
import com.meltadex.admin.module.seller.mapper.SettlementDetailsMapper;
import com.meltadex.admin.module.seller.mapper.SettlementMapper;
import com.meltadex.admin.module.seller.service.ErpForSettlementService;
import com.meltadex.admin.module.seller.service.ErpSalesDetailsCollationService;
import com.meltadex.admin.module.seller.service.SettlementService;
import com.meltadex.admin.module.system.domain.SysCompany;
import com.meltadex.admin.module.system.domain.SysCompanyVo;
import com.meltadex.admin.module.system.mapper.SysCompanyMapper;
import com.calnelor.apollo.client.base.web.starter.netty.INettyClient;
import com.calnelor.apollo.core.domain.applybill.ApplyBillParam;
import com.calnelor.apollo.core.domain.applybill.InvoiceTitleParam;
import com.calnelor.apollo.core.domain.applybill.InvoiceUserParam;
import com.calnelor.apollo.core.domain.applybill.OrderDetailsParam;
import com.calnelor.apollo.core.domain.applybill.OrderMainParam;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;
import com.calnelor.apollo.utils.StringUtil;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections4.map.HashedMap;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class SettlementServiceImpl extends ServiceImpl<SettlementMapper, Settlement> implements SettlementService {
    private static final Logger log = LoggerFactory.getLogger(SettlementServiceImpl.class);
    /**
     * Used only by upload: each settlement becomes one SealedMessage, and a return code of 1 is
     * the only value treated as success.
     */
    @Autowired
    private INettyClient nettyClient;
    @Autowired
    private SettlementMapper settlementMapper;
    @Autowired
    private SettlementDetailsMapper settlementDetailsMapper;
    @Autowired
    private MergerRuleMapper mergerRuleMapper;
    @Autowired
    private ErpSalesDetailsMapper erpSalesDetailsMapper;
    @Autowired
    private ReceiptMakeInvoiceMapper receiptMakeInvoiceMapper;
    @Autowired
    private ErpSalesDetailsCollationService erpSalesDetailsCollationService;
    @Autowired
    private ErpForSettlementService erpForSettlementService;
    @Autowired
    private SysCompanyMapper sysCompanyMapper;
    @Autowired
    private PublicReceiptMapper publicReceiptMapper;
    @Autowired
    private BuildSettlementTypeMapper buildSettlementTypeMapper;
    /**
     * appKey and clientUserId are the default message credentials; upload swaps in the alternative
     * pair below whenever a settlement's seller code is "108".
     */
    @Value("${calnelor.apollo.netty.appkey}")
    private String appKey;
    @Value("${calnelor.apollo.netty.clientUserId}")
    private String clientUserId;
    @Value("${calnelor.apollo.netty.SchmidtAppkey}")
    private String schmidtAppkey;
    @Value("${calnelor.apollo.netty.SchmidtClientUserId}")
    private String schmidtClientUserId;

    // 线程安全的格式化器，并发的生成与导入请求共用
    private static final FastDateFormat yyyyMMddSDF = FastDateFormat.getInstance("yyyyMMdd");
    /**
     * Forms the front of every settlement number: a 17-digit millisecond timestamp, followed by
     * UUID characters so that numbers created in the same millisecond still differ.
     */
    private static final FastDateFormat SDF = FastDateFormat.getInstance("yyyyMMddHHmmssSSS");
    /**
     * Same pattern as SDF, but used for the batch number shared by every settlement of one
     * generate or import call; buildSettlement takes its first six characters (year and month) as
     * the settlement period.
     */
    private static final FastDateFormat CREATE_NO_SDF = FastDateFormat.getInstance("yyyyMMddHHmmssSSS");

    /**
     * Transaction type codes checked against each row's types_code. When returns are not split
     * (isReturn "N"), a negative row with one of these codes counts as a discount rather than a
     * return; in both modes its quantity is left out of the returned quantity.
     */
    private static final List<String> DISCOUNTS_LIST = Arrays.asList("01-29003","01-29002","01-39016","01-33010","01-40017","01-40016","01-25002","01-25003",
            "01-43021","01-43020","01-50039","01-50038","01-29001","01-29000","01-39015","01-33005","01-40015","01-40014","01-25004","01-25005","01-43019","01-43018",
            "01-50037","01-50036","01-50031","01-50030","01-50045","01-50044","01-29005","01-29004","01-39013","01-33012","01-40019","01-40018","01-25007","01-25006",
            "01-43023","01-43022","01-50041","01-50040","01-32001","01-32000","01-39017","01-33008","01-40021","01-40020","01-27005","01-27004","01-43025","01-43024",
            "01-50043","01-50042","01-28001","01-28000","01-39014","01-33003","01-40013","01-40012","01-25000","01-25001","01-43017","01-43016","01-50035","01-50034");
    @Override
    public PageResult<Settlement> mainList(Page page, Settlement settlement) {
	    // The page total is read after the mapper call because the MyBatis-Plus pagination plugin
	    // fills it in while running the query.
	    List<Settlement> list = settlementMapper.mainList(page, settlement);
        return new PageResult<Settlement>(page.getTotal(), list);
    }
    /**
     * Builds settlements for one request. Each sorted rule is applied in turn: the rule's query
     * selects unopened rows, each row is either opened as a new settlement under its key or merged
     * into the existing one, per-key running totals are copied onto the settlement after every
     * row, and the rule's settlements, quota records, row updates and row-to-settlement links are
     * written before the next rule's query. It returns success even when nothing was generated.
     */
    @Override
    public JsonResult<Settlement> generate(Settlement settlement) {
        //1: 获取参数信息
        long start = System.currentTimeMillis();
        // "0" means business purchasers, whose grouping key also includes the invoice type and who
        // may use the public quota. Any other value is used as the purchaser name for every
        // settlement, and the public-quota branches are skipped.
        String isPerson = settlement.getIsPerson();//0：非个人，否则为个人购方名称
        String dataPeriod = settlement.getDataPeriod();
        String[] dataAuths = settlement.getDataAuths();//所属公司数组
        String sellerNo = settlement.getSellerCode();
        String customerTypeParam = settlement.getCustomerType();
        String customerCodeParam = settlement.getCustomerCode();
        String accountCodeParam = settlement.getAccountCode();
        String accountChoose = settlement.getAccountChoose();
        String transactionType = settlement.getTransactionType();
        // currUserId is stored as create and update user, and is turned into text with toString
        // for quota records, so it has to be set whenever a rule uses the public quota.
        Integer currUserId = settlement.getCurrUserId();
        //当前开票金额
        BigDecimal currOpenAmountParam = settlement.getCurrOpenAmount();
        //页面输入的起始月度
        int startDate = Integer.parseInt(yyyyMMddSDF.format(settlement.getStartDate()));
        //页面输入的结束月度
        int endDate = Integer.parseInt(yyyyMMddSDF.format(settlement.getEndDate()));
        // 系统当前时间
        Date nowDate = new Date(System.currentTimeMillis());
        //系统创建批次号
        String createNo = CREATE_NO_SDF.format(nowDate);

        //2：批量查询公共空间集合和已开票集合
        List<PublicReceipt> publicList = publicReceiptMapper.selectByDataAuths(dataAuths);
        // Both lists are loaded once and shared by all rules. updatePublicReceipt changes
        // makeInvoiceList in memory as quota is used, so later rows and later rules see the
        // reduced quota without querying again.
        List<ReceiptMakeInvoice> makeInvoiceList = receiptMakeInvoiceMapper.sumAmountByAuths(dataAuths);
        //3：获取合并规则集合
        List<MergerRule> mergerRuleList = mergerRuleMapper.findMergerByDataAuths(dataAuths);
        //4：对规则优先级进行排序处理
        mergerRuleList = this.sortMergerRuleList(mergerRuleList);

        // Defaults used when the seller has no build-type row: any type other than "merge" takes
        // the apportion-and-calculate path. The two purchaser names are equal here, so the rename
        // in insertSettlement changes nothing.
        String buildType = "share";
        String defaultPurchaseName = "经销商";
        String convertPurchaseName = "经销商";
        QueryWrapper queryWrapper = new QueryWrapper();
        queryWrapper.eq("seller_no",sellerNo);
        // selectOne expects at most one configuration row per seller number.
        BuildSettlementType build = buildSettlementTypeMapper.selectOne(queryWrapper);
        if (null != build){
            buildType = build.getType();
            defaultPurchaseName = build.getDefaultPurchaseName();
            convertPurchaseName = build.getConvertPurchaseName();
        }
        //5：遍历规则处理生成结算单
        if (mergerRuleList.size() > 0){
            // Makes the one-time reservation of the requested amount against the public quota
            // happen only once for the whole call, on the first row of the first rule whose
            // checkAmount is Y.
            boolean isCurrOpenAmount = true;
            // Adds up the amounts actually invoiced across all rules. It is compared with the
            // requested amount only at the start of each rule, so a rule that is already running
            // finishes even after the target is reached.
            BigDecimal totalAmount = new BigDecimal("0");
            for (int i = 0; i < mergerRuleList.size(); i++) {
                // compareTo ignores scale, so 1000 and 1000.00 count as equal and stop further
                // rules.
                if (null != currOpenAmountParam && totalAmount.compareTo(currOpenAmountParam) == 0){
                    break;
                }
                // These collections are new for each rule and go into that rule's finalInsert
                // call; map holds one Settlement per grouping key.
                List<ReceiptMakeInvoice> insertReceiptList = new ArrayList<>();
                List<ErpSalesDetailsCollation> updateCollationList = new ArrayList<>();
                List<ErpForSettlement> insertUseList = new ArrayList<>();
                HashedMap map = new HashedMap();
                MergerRule mr = mergerRuleList.get(i);
                String ruleName = mr.getRuleName();
                Long tmrId = mr.getTmrId();
                List<MergerRuleFilter> mrFilterList = mr.getFilterList();
                // checkAmount Y makes business-purchaser rows consume the public quota of their
                // seller and account.
                String checkAmount = mr.getCheckAmount();//是否参考公共额度：Y/N
                // nullDefaultValue makes a missing flag compare as neither Y nor N, in which case
                // negative rows count in no return or discount total.
                String isReturn = StringUtil.nullDefaultValue(mr.getIsReturn());//是否退货拆单: Y/N
                String projectSign = StringUtil.nullDefaultValue(mr.getProjectSign());//是否区分项目：Y/N
                String orgCode = StringUtil.nullDefaultValue(mr.getOrgCode());

                //根据过滤条件拼接动态sql
                String sql = this.buildSql(orgCode,dataPeriod,projectSign,mrFilterList,mergerRuleList,tmrId,customerCodeParam,
                        accountCodeParam,customerTypeParam,startDate,endDate,accountChoose,transactionType);

                //查询待匹配的合并单集合
                List<ErpSalesDetailsCollation> dList = erpSalesDetailsMapper.selectCollationList(sql);
                // These per-key totals are single variables reused for every key. They are reset
                // when a new key starts, so they rely on buildSql's ORDER BY keeping all rows of
                // one key together.
                BigDecimal amountWithTaxSum = new BigDecimal("0");// 含税金额合计
                BigDecimal positiveAmountSum = new BigDecimal("0");//处理过后的正数金额
                BigDecimal thAmountSum = new BigDecimal("0");//退货金额总计
                BigDecimal zyAmountSum = new BigDecimal("0");//折扣金额合计
                BigDecimal positiveCount = new BigDecimal("0");// 正数商品数量
                BigDecimal thCount = new BigDecimal("0");// 退货商品数量
                // Once set, the remaining rows of the current key are skipped and stay unopened
                // for a later run; it is cleared when the next key opens a settlement.
                boolean flag = false;//标记公共空间已超可用金额
                BigDecimal receiptAmount = new BigDecimal("0");//公共可用空间
                BigDecimal currOpenAmountSum = new BigDecimal("0");
                // Each row ends by updating totals, recording the new open amount for the row and
                // copying the running totals onto its settlement.
                for (int j = 0; j < dList.size(); j++) {

                    ErpSalesDetailsCollation esc = dList.get(j);
                    // Starts as the row's whole unopened amount and may be cut down by the quota
                    // or the requested amount before it is invoiced.
                    BigDecimal tempAmount = esc.getUnopenAmount();
                    BigDecimal tempCount = esc.getQuantity() == null ? new BigDecimal("0"):esc.getQuantity();

                    String sellerCode = esc.getSellerCode();
                    String accountCode = esc.getAccountCode();
                    String accountName = esc.getAccountName();
                    String purchaserTaxNo = esc.getPurchaserTaxNo();
                    String purchaserName = esc.getPurchaserName();
                    String purchaserAddress = esc.getPurchaserAddress();
                    String purchaserPhone = esc.getPurchaserPhone();
                    String bankName = esc.getBankName();
                    String bankAccount = esc.getBankAccount();
                    String invoiceType = esc.getInvoiceType();
                    Long tesaId = esc.getTesaId();
                    // Rows with the same seller, account, purchaser details, bank details, tax
                    // rate and project sign share one settlement. Only the first pair is joined by
                    // a separator, and null fields become the text "null".
                    String escKey = sellerCode + "-" + accountCode + purchaserTaxNo + purchaserName + purchaserAddress +
                            purchaserPhone + bankName + bankAccount + esc.getTaxRate()+projectSign;
                    if ("0".equals(isPerson)){
                        escKey = escKey+invoiceType;
                    }
                    //第一条数据判断公共空间
                    if (isCurrOpenAmount && j == 0 && null != currOpenAmountParam && currOpenAmountParam.compareTo(BigDecimal.ZERO) > 0
                            && "Y".equals(checkAmount)){
                        // Reserves the requested amount: when the available quota is larger, the
                        // difference is added to the invoiced sum so that exactly the requested
                        // amount stays available. Example: 5000 available and 1200 requested adds
                        // 3800, leaving 1200.
                        receiptAmount = this.getReceiptAmount(publicList,makeInvoiceList,sellerCode + "-" + accountCode);
                        if (currOpenAmountParam.compareTo(receiptAmount) < 0){
                            //更新最新的额度到公共空间集合中
                            this.updatePublicReceipt(makeInvoiceList,sellerCode + "-" + accountCode,receiptAmount.subtract(currOpenAmountParam));
                        }
                        // Cleared even when the quota was not larger than the request, so the
                        // check is never retried.
                        isCurrOpenAmount = false;
                    }
                    // 判断是否创建结算单
                    if (!map.containsKey(escKey)) {
                        // A new key starts with no cap, so a cap reached under the previous key
                        // does not carry over.
                        flag = false;
                        String uuid = UUID.randomUUID().toString();
                        // A 36-character UUID contributes its first four and last two characters,
                        // which are appended to the timestamp.
                        String settlementNo = SDF.format(new Date(System.currentTimeMillis())) + uuid.substring(0, 4) + uuid.substring(34, 36);
                        // Quota path for business purchasers: with nothing available the row is
                        // skipped completely, so it opens no settlement and its open amount is not
                        // updated. A row at or above the available amount is cut to that amount
                        // and closes the key. Example: 800 available and a 1000 row gives 800.
                        if ("0".equals(isPerson) && "Y".equals(checkAmount)) {
                            receiptAmount = this.getReceiptAmount(publicList, makeInvoiceList, sellerCode + "-" + accountCode);
                            if (receiptAmount.compareTo(new BigDecimal("0")) <= 0){
                                // Skips the rest of the loop body, including the row update and
                                // the totals, so the row keeps its full unopened amount.
                                continue;
                            }
                            if (tempAmount.compareTo(receiptAmount) >= 0){
                                tempAmount = receiptAmount;
                                flag = true;
                            }
                            //更新最新的额度到公共空间集合中
                            this.updatePublicReceipt(makeInvoiceList, sellerCode + "-" + accountCode, tempAmount);
                            //将扣减公共额度的数据生成结算单开票申请单记录到空间表中
                            this.buildReceiptMakeInvoice(insertReceiptList, tempAmount, nowDate, esc,settlementNo,currUserId);
                        }else if(null != currOpenAmountParam && currOpenAmountParam.compareTo(BigDecimal.ZERO) > 0){
                            // Running total against the requested invoicing amount. Once it
                            // reaches the target, the current row is cut back to fit and flag
                            // stops the rest of the group. Example: target 1000, earlier rows 700,
                            // this row 500, running total 1200, so the row becomes 500 - 200 =
                            // 300. A row of a new group after the target was reached is skipped
                            // before any settlement is opened.
                            if (currOpenAmountSum.compareTo(currOpenAmountParam) >= 0){
                                // Skips the row before any settlement is opened for its key.
                                continue;
                            }
                            currOpenAmountSum = currOpenAmountSum.add(tempAmount);
                            if (currOpenAmountSum.compareTo(currOpenAmountParam) >= 0){
                                tempAmount = tempAmount.subtract(currOpenAmountSum.subtract(currOpenAmountParam));
                                flag = true;
                            }
                        }
                        // Starts this key's totals from the current row, after any cut.
                        amountWithTaxSum = tempAmount;
                        thAmountSum = new BigDecimal("0");
                        zyAmountSum = new BigDecimal("0");
                        thCount = new BigDecimal("0");
                        positiveCount = new BigDecimal("0");
                        positiveAmountSum = new BigDecimal("0");
                        //获取初始折扣金额
                        if ("Y".equals(isReturn) && tempAmount.compareTo(new BigDecimal("0")) < 0){
                            // With returns split (Y), every negative row is a return by amount;
                            // only the quantity depends on DISCOUNTS_LIST.
                            thAmountSum = tempAmount;//退货
                            if (!DISCOUNTS_LIST.contains(esc.getTypesCode())){//判断交易类型是否为归集交易类型
                                thCount = tempCount;//退货只算不在折扣金额范围内的交易
                            }
                        }else if ("N".equals(isReturn) && tempAmount.compareTo(new BigDecimal("0")) < 0){
                            // With returns not split (N), negative rows with a listed type code
                            // become discount and the rest become returns.
                            if (DISCOUNTS_LIST.contains(esc.getTypesCode())){
                                zyAmountSum = tempAmount;//折扣
                            }else {
                                thAmountSum = tempAmount;//退货
                                thCount = tempCount;//退货只算不在折扣金额范围内的交易
                            }
                        }
                        // Zero counts as positive here, so a row cut to 0 still adds its quantity
                        // to the positive count.
                        if (tempAmount.compareTo(new BigDecimal("0")) >= 0){
                            positiveAmountSum =  tempAmount;
                            positiveCount = tempCount;
                        }
                        esc.setAmountWithTax(tempAmount);//如果退货冲减正数后的金额还是大于0，那么就支持生成一条结算单明细
                        // Opens the settlement under escKey using the row's amount after the cut.
                        this.buildSettlementMain(map, escKey, esc, mr, createNo, currUserId, settlementNo,insertUseList,tesaId,buildType);

                    } else {
                    
                        // The key's cap has been reached, so this row is neither invoiced nor
                        // updated.
                        if (flag) {
                            continue;
                        }
                        // Unlike the new-key branch, this one does not skip when nothing is
                        // available: a positive row is cut to the available value (possibly zero)
                        // and closes the key.
                        if ("0".equals(isPerson) && "Y".equals(checkAmount)) {
                            receiptAmount = this.getReceiptAmount(publicList, makeInvoiceList, sellerCode + "-" + accountCode);
                            if (tempAmount.compareTo(receiptAmount) >= 0){
                                tempAmount = receiptAmount;
                                flag = true;
                            }
                            this.updatePublicReceipt(makeInvoiceList, sellerCode + "-" + accountCode, tempAmount);
                            // Quota records for rows that join an existing settlement are merged
                            // under that settlement's number.
                            String settlementNo = ((Settlement) map.get(escKey)).getSettlementNo();
                            this.buildReceiptMakeInvoice(insertReceiptList, tempAmount, nowDate, esc,settlementNo,currUserId);
                        }else if(null != currOpenAmountParam && currOpenAmountParam.compareTo(BigDecimal.ZERO) > 0){
                            // No pre-check is needed here because reaching the target sets flag,
                            // and flag stops later rows of this key.
                            currOpenAmountSum = currOpenAmountSum.add(tempAmount);
                            if (currOpenAmountSum.compareTo(currOpenAmountParam) >= 0){
                                tempAmount = tempAmount.subtract(currOpenAmountSum.subtract(currOpenAmountParam));
                                flag = true;
                            }
                        }
                        //相同是否退货拆单的情况下，正数只+，负数只-
                        amountWithTaxSum = amountWithTaxSum.add(tempAmount);
                        // Same classification as for the first row of a key, but added to the
                        // running totals.
                        if ("Y".equals(isReturn) && tempAmount.compareTo(new BigDecimal("0")) < 0) {
                            thAmountSum = thAmountSum.add(tempAmount);//退货
                            if (!DISCOUNTS_LIST.contains(esc.getTypesCode())){//判断交易类型是否为归集交易类型
                                thCount = thCount.add(tempCount);//退货只算不在折扣金额范围内的交易
                            }
                        }else if ("N".equals(isReturn) && tempAmount.compareTo(new BigDecimal("0")) < 0){
                            if (DISCOUNTS_LIST.contains(esc.getTypesCode())){
                                zyAmountSum = zyAmountSum.add(tempAmount);//折扣
                            }else {
                                thAmountSum = thAmountSum.add(tempAmount);//退货
                                thCount = thCount.add(tempCount);//退货只算不在折扣金额范围内的交易
                            }
                        }
                        if (tempAmount.compareTo(new BigDecimal("0")) >= 0){
                            positiveAmountSum = positiveAmountSum.add(tempAmount) ;
                            positiveCount = positiveCount.add(tempCount);
                        }
                        esc.setAmountWithTax(tempAmount);
                        // Merges the row into the settlement's detail lines and records the
                        // row-to-settlement link.
                        this.buildSettlementDetails(map, escKey, esc, mr,insertUseList,tesaId,buildType);

                    }
                    // Counts only what was invoiced after any cut; skipped rows never reach this
                    // point.
                    totalAmount = tempAmount.add(totalAmount);
                    // Queues this row's new opened and unopened amounts; the opened part is
                    // tempAmount, not the row's original amount.
                    this.batchUpdateCollation(esc, tempAmount, updateCollationList);

                    // Overwrites the settlement's totals after every row, so after the last row of
                    // a key they hold that key's final sums.
                    this.setAmountForSettlement(positiveCount,thCount,accountCode,accountName, projectSign, isReturn, amountWithTaxSum, positiveAmountSum, thAmountSum, zyAmountSum, escKey, map);
                }

                // "merge" only nets and renumbers the merged details; any other build type first
                // adds 10-per-unit amounts to zero-value details and then spreads returns and
                // discounts.
                if ("merge".equals(buildType)){
                    this.calcMergeSettlement(map,isPerson,ruleName);
                }else {
                    //分摊正数金额
                    this.apportionSettlement(map);
                    // Must follow apportionSettlement, which moves the added amounts into the
                    // positive and return totals that calcSettlement divides by.
                    this.calcSettlement(map, isPerson,ruleName);
                }
                // Writes happen per rule, so a rule's settlements are stored before the next
                // rule's query runs, and rows that become fully opened are then filtered out by
                // is_opened.
                // 经代理调用，使本规则的写入在同一事务中
                CxtUtil.getBean("settlementServiceImpl", SettlementServiceImpl.class).finalInsert(insertReceiptList,map,updateCollationList,insertUseList,defaultPurchaseName,convertPurchaseName);

                // start is taken once per call, so the time logged is cumulative across rules, and
                // the company shown is always the first element of dataAuths.
                log.info("所属公司["+dataAuths[0]+"]，合并规则["+mr.getRuleName()+"]结算单加工"+map.size()+"条成功，用时"+(System.currentTimeMillis()-start)+"ms");
            }

        }

        // Success is returned even when no rule existed or no settlement was created.
        return new JsonResult(ResultCode.SUCCESS,"操作成功!");

    }

    /**
     * 归集后计算结算单
     * @param settlementMap
     * @param isPerson
     * @param ruleName
     */
    private void calcMergeSettlement(Map<String, Settlement> settlementMap, String isPerson,String ruleName) {

        // Each detail already holds the net amount and quantity of one item for the key, including
        // negative rows merged in. Details that end at zero or below in amount or quantity are
        // dropped; the rest are numbered from 1 and the header amount becomes their sum. Example:
        // item A with 500 and a return of -500 nets to 0 and is removed.
        for (Map.Entry<String,Settlement> entry:settlementMap.entrySet()){
            Settlement sett = entry.getValue();
            sett.setIsPerson(isPerson);
            sett.setRuleName(ruleName);
            String projectSign = sett.getProjectSign();//是否区分项目
            List<SettlementDetails> detailsList = sett.getSettlementDetailsList();
            BigDecimal newAmountWithTax = BigDecimal.ZERO;
            // 如果含税金额和数量只要有一项小于等于0的时候就直接移除掉该条数据
            List<SettlementDetails> removeList = new ArrayList<>();
            // The lines to drop are collected first and removed afterwards, because removing from
            // the list while iterating it would fail.
            detailsList.stream().forEach(vo -> {
                if (vo.getAmountWithTax().compareTo(BigDecimal.ZERO) <= 0 || vo.getQuantity().compareTo(BigDecimal.ZERO) <= 0) {
                    removeList.add(vo);
                }
            });
            detailsList.removeAll(removeList);
            // If every detail was dropped, the header keeps the amount set when it was created.
            if (detailsList.size()>0){
                for (int i = 1; i <= detailsList.size(); i++) {
                    SettlementDetails detail = detailsList.get(i-1);
                    //重置含税金额
                    newAmountWithTax = newAmountWithTax.add(detail.getAmountWithTax());
                    detail.setOrderItemNo(i);
                    //保留原来的含税金额
                    BigDecimal amountWithTax = detail.getAmountWithTax();
                    //开票数量的计量单位类型
                    String quantityType = detail.getQuantityType();
                    //单价的填写方式
                    String unitPriceType = detail.getUnitPriceType();

                    // The amount does not change in this call, so the amount read above is still
                    // the one the low-amount check sees.
                    this.calcAmountAndType(quantityType,unitPriceType,detail);
                    // A missing discount becomes 0 so that upload's discount sum does not meet a
                    // null.
                    detail.setOuterDiscountWithTax(null == detail.getOuterDiscountWithTax() ? new BigDecimal("0") :detail.getOuterDiscountWithTax());
                    //如果含税金额小于100元,还要做低于100的数据处理
                    this.setLowMoneyField(projectSign,detail,amountWithTax);
                }
                sett.setAmountWithTax(newAmountWithTax);
            }

            // Runs last so that any custom purchaser data replaces what was taken from the sales
            // rows.
            this.setCustomPurchaserInfo(isPerson, sett);

        }
    }

    /**
     * 设置个人类别的购方信息
     * @param isPerson
     * @param sett
     */
    private void setCustomPurchaserInfo(String isPerson, Settlement sett) {
        // For individual purchasers the name is the value passed in, tax and bank fields are
        // blanked and the remark is account code plus account name. The account fields are read
        // here, before insertSettlement clears them.
        if (!"0".equals(isPerson)) {
            sett.setPurchaserName(isPerson); //自定义名称
            sett.setIsPublic("N");//扣减公共空间Y/N
            sett.setPurchaserTaxNo("");
            sett.setPurchaserAddress("");
            sett.setPurchaserPhone("");
            sett.setBankName("");//购方开户行
            sett.setBankAccount("");//购方账号
            sett.setEmail("");//购方邮箱
            sett.setInvoiceType("ce");//发票类型
            sett.setRemark(sett.getAccountCode()+sett.getAccountName());//备注
        }
    }

    /**
     * 分摊正数金额
     * @param settlementMap
     */
    private void apportionSettlement(Map<String, Settlement> settlementMap) {

        // Gives zero-amount details that have a positive quantity a notional amount of 10 per
        // unit, then moves that sum from the return total into the positive total so the net stays
        // the same. Example: quantity 3 gives 30; returns -200 become -230 and positives 1000
        // become 1030.
        for (String busiKey : settlementMap.keySet()) {
            Settlement settlement = settlementMap.get(busiKey);
            BigDecimal tempAmount = new BigDecimal("0");
            BigDecimal thAmountSum = settlement.getThAmountSum();//总退货金额
            BigDecimal positiveAmountSum = settlement.getPositiveAmountSum();//总正数金额
            List<SettlementDetails> detailsList = settlement.getSettlementDetailsList();
            if (null != detailsList && detailsList.size() > 0){
                for (SettlementDetails detail : detailsList) {
                    // Zero-amount details come from rows cut to 0 or rows with no open value; they
                    // need an amount for the proportional split in calcSettlement.
                    if (detail.getAmountWithTax().compareTo(new BigDecimal("0")) == 0 && detail.getQuantity().compareTo(new BigDecimal("0")) > 0){
                        BigDecimal unitPrice = new BigDecimal("10");
                        BigDecimal quantity = detail.getQuantity();
                        BigDecimal amountWithTax = unitPrice.multiply(quantity);
                        detail.setUnitPrice(unitPrice);
                        detail.setAmountWithTax(amountWithTax);
                        tempAmount = tempAmount.add(amountWithTax);

                    }
                }
            }
            // The return total is still negative at this point, so subtracting makes it larger in
            // size; calcSettlement takes its absolute value later.
            if (tempAmount.compareTo(new BigDecimal("0")) > 0){
                //将发生拆分的正数金额与退货金额进行抵销保证抵消退货的正数金额
                settlement.setThAmountSum(thAmountSum.subtract(tempAmount));
                settlement.setPositiveAmountSum(positiveAmountSum.add(tempAmount));
            }

        }

    }

    /**
     * 数据插入操作
     * @param insertReceiptList
     * @param map
     * @param updateCollationList
     * @param insertUseList
     */
    @Transactional(rollbackFor = Exception.class)
    public void finalInsert(List<ReceiptMakeInvoice> insertReceiptList, Map<String, Settlement> map, List<ErpSalesDetailsCollation> updateCollationList, List<ErpForSettlement> insertUseList,String defaultPurchaseName,String convertPurchaseName){
        // Only quota records with a positive total are stored; records that net to zero or below,
        // for example from returns, are dropped.
        List<ReceiptMakeInvoice> receiptList = new ArrayList<>();
        for (ReceiptMakeInvoice re:insertReceiptList){
            // compareTo returns -1, 0 or 1 for BigDecimal, so == 1 means strictly greater than
            // zero.
            if (re.getMakeInvAmount().compareTo(BigDecimal.ZERO) == 1){
                receiptList.add(re);
            }
        }
        // All steps run in one transaction through the proxy call in generate, so a failure rolls
        // back this rule's quota records, settlements, row updates and links together.
        if (receiptList.size()>0){
            //1: 批量插入公共空间记录
            receiptMakeInvoiceMapper.insertBatch(receiptList);
        }
        //2: 批量插入结算单
        this.insertSettlement(map,defaultPurchaseName,convertPurchaseName);
        //3: 批量更新销售表
        if (updateCollationList.size()>0){
            // Row updates are written only after the settlements, so a rule's rows are not marked
            // opened unless its settlements were inserted in the same transaction.
            erpSalesDetailsCollationService.batchUpdateCollation(updateCollationList);
        }
        //4: 批量插入销售单和结算单的匹配关系
        if (insertUseList.size()>0){
            erpForSettlementService.batchInsertUse(insertUseList);
        }

    }
    /**
     * 按权重对合并规则的优先级进行排序
     */
    private List<MergerRule> sortMergerRuleList(List<MergerRule> mergerRuleList) {

        // Bubble sort in place, highest weight first. Adjacent rules swap only when the later one
        // is strictly heavier, so rules of equal weight keep their loaded order.
        for (int i = 0; i < mergerRuleList.size(); i++) {
            for (int j = mergerRuleList.size()-1; j > i; j--) {
                MergerRule rule1 = mergerRuleList.get(j);
                int tempWeight1 = this.calcWeights(rule1);
                MergerRule rule2 = mergerRuleList.get(j-1);
                int tempWeight2 = this.calcWeights(rule2);
                if (tempWeight1 > tempWeight2){
                    MergerRule temp = mergerRuleList.get(j);
                    mergerRuleList.set(j, mergerRuleList.get(j-1));
                    mergerRuleList.set(j-1,temp);
                }

            }
        }

        return mergerRuleList;
    }
    /**
     * 对合并规则中的过滤条件类型进行加权，以此区别优先级
     */
    private int calcWeights(MergerRule rule) {
        // Filter types "01" to "06" map in order to these weights: account code ("05", 4000) ranks
        // above customer code (3000), account type (2000), customer type (1000), type codes (100)
        // and month (1). Example: customer code plus type codes gives 3100, which runs before a
        // rule with only account type (2000).
        int[] weightsArr = new int[] {1, 1000, 2000, 3000, 4000,100};
        List<MergerRuleFilter> filterList = rule.getFilterList();
        int weights = 0;
        for (MergerRuleFilter filter : filterList) {
            String filterType = filter.getFilterType();
            // A type outside "01" to "06" falls outside the array and throws an exception for the
            // whole sort.
            int index = Integer.parseInt(filterType)-1;
            weights = weights + weightsArr[index];
        }

        return weights;
    }

    /**
     * 组装销售明细的更新集合
     * @param esc
     * @param tempAmount
     * @param updateCollationList
     */
    private void batchUpdateCollation(ErpSalesDetailsCollation esc, BigDecimal tempAmount, List<ErpSalesDetailsCollation> updateCollationList) {

        // A fresh object carrying only the id and the amount fields, so the batch update writes
        // only these values. Example: unopened 1000, invoiced 300 and previously opened 200 give
        // unopened 700, opened 500 and "N".
        ErpSalesDetailsCollation e = new ErpSalesDetailsCollation();
        e.setUnopenAmount(esc.getUnopenAmount().subtract(tempAmount));
        e.setOpenedAmount(tempAmount.add(esc.getOpenedAmount()==null?new BigDecimal("0"):esc.getOpenedAmount()));//已开票金额累加
        e.setTesaId(esc.getTesaId());
        // Only an exact zero marks the row as settled; a row cut by quota or by the requested
        // amount stays "N" and is picked up again by later queries.
        if (e.getUnopenAmount().compareTo(new BigDecimal("0"))==0){
            e.setIsOpened("Y");//更新是否开票结清
        }else {
            e.setIsOpened("N");//更新是否开票结清
        }
        updateCollationList.add(e);
    }

    /**
     * 批量插入结算单
     * @param map
     */
    private void insertSettlement(Map<String, Settlement> map,String defaultPurchaseName,String convertPurchaseName) {

        // Each header is inserted first so the database id it gets can be copied onto its details
        // before they are batch inserted.
        for (Map.Entry<String, Settlement> entry : map.entrySet()) {
            Settlement sett = entry.getValue();
            List<SettlementDetails> detailsList = sett.getSettlementDetailsList();
            //1: 删除不需要的字段,缩小插入字段的范围
            sett.setSettlementDetailsList(null);
            sett.setAmountWithTaxSum(null);
            sett.setZyAmountSum(null);
            sett.setThAmountSum(null);
            sett.setPositiveAmountSum(null);
            sett.setIsReturn(null);
            sett.setProjectSign(null);
            sett.setAccountCode(null);
            sett.setAccountName(null);
            sett.setProjectSign(null);
            sett.setPositiveCount(null);
            sett.setThCount(null);
            // equals is called on the configured name, so a null purchaser name on the settlement
            // simply does not match.
            if (defaultPurchaseName.equals(sett.getPurchaserName())){
                sett.setPurchaserName(convertPurchaseName);
            }
            //2: 结算单主表信息入库
            settlementMapper.insert(sett);
            //3: 清除无效数据
            if (detailsList != null && detailsList.size() > 0) {
                // The iterator removes null entries while i follows the shrinking size. Example:
                // [a, null, b] removes null at i = 1, i goes back to 0 and then 1, and the next
                // call returns b.
                Iterator<SettlementDetails> it = detailsList.iterator();
                for (int i = 0; i < detailsList.size(); i++) {
                    SettlementDetails details = it.next();
                    if (null == details) {
                        it.remove();
                        i = i - 1;
                    }else {
                        details.setTssmId(sett.getTssmId());
                    }
                }
            }
            //4: 结算单明细表批量入库
            if (detailsList != null && detailsList.size() > 0) {
                settlementMapper.insertBatchDetails(detailsList);
            }

        }

    }

    /**
     * 计算负数类型的结算明细
     * @param settlementMap
     * @param isPerson
     * @param ruleName
     */
    private void calcSettlement(Map<String, Settlement> settlementMap,String isPerson,String ruleName) {

        // Settlements are removed through the iterator because a net amount of zero means nothing
        // is left to invoice; the removed ones are not inserted.
        Iterator<Map.Entry<String, Settlement>> it = settlementMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Settlement> entry = it.next();
            String busiKey = entry.getKey();
            Settlement sett = entry.getValue();
            sett.setIsPerson(isPerson);
            sett.setRuleName(ruleName);
            BigDecimal amountWithTaxSum = sett.getAmountWithTaxSum();//折扣后的含税金额
            if (amountWithTaxSum.compareTo(BigDecimal.ZERO)==0){
                it.remove();
                log.info("结算单关键key[{}]折扣后含税金额为0，不处理",busiKey);
                continue;
            }
            //将sett的含税金额更改为折扣后的含税金额
            sett.setAmountWithTax(amountWithTaxSum);
            //正数金额
            BigDecimal positiveAmountSum = sett.getPositiveAmountSum();
            // Project sign Y together with an original detail amount below 100 triggers the fixed
            // low-amount item further down.
            String projectSign = sett.getProjectSign();

            //退货金额合计
            BigDecimal thAmountSum = sett.getThAmountSum().abs();
            //折让金额合计
            BigDecimal zyAmountSum = sett.getZyAmountSum().abs();
            //退货商品数量
            BigDecimal thCount = sett.getThCount().abs();
            //正数商品数量
            BigDecimal positiveCount = sett.getPositiveCount().compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ONE : sett.getPositiveCount();
            //是否退货拆单 Y：是  N:否
            String isReturn = sett.getIsReturn();

            //保留含税折扣金额总计
            BigDecimal discountWithTaxSum = new BigDecimal("0");
            // discountWithTaxSum, newAmountSum and newCount collect what earlier details received,
            // so the last detail can take whatever remains and the totals match exactly.
            BigDecimal newAmountSum = new BigDecimal("0");//含税金额总计
            BigDecimal newDiscountWithTax = new BigDecimal("0");//含税折扣金额
            BigDecimal newCount = new BigDecimal("0");//数量总计
            List<SettlementDetails> detailsList = sett.getSettlementDetailsList();
            // The positive count is replaced by 1 when it is zero, so the quantity ratio below
            // never divides by zero.
            log.info("结算单关键key[{}]含税金额："+amountWithTaxSum +"，正数金额： "+positiveAmountSum+"，退货金额合计："+thAmountSum+"，退货数量合计："+thCount+"，折让金额合计："+zyAmountSum,busiKey);

            if (detailsList != null && detailsList.size() > 0) {
                // Every detail except the last is scaled down by the return share. Example (N):
                // details 600 and 400, returns 100 and discount 50, net 850. The first becomes 540
                // with a discount of 540 × 50/900 = 30; the last becomes 850 − 540 + 50 = 360 with
                // a discount of 20, so 510 + 340 = 850.
                for (int i = 1; i <= detailsList.size(); i++) {
                    SettlementDetails detail = detailsList.get(i-1);
                    detail.setOrderItemNo(i);
                    //保留原来的含税金额和数量
                    BigDecimal amountWithTax = detail.getAmountWithTax();
                    BigDecimal quantity = detail.getQuantity();

                    //重置含税金额
                    if (i == detailsList.size()){
                        //设置最后一条明细的折扣金额
                        detail.setAmountWithTax(amountWithTaxSum.subtract(newAmountSum).add(zyAmountSum));
                        // The last detail takes whatever discount is left, so the details'
                        // discounts add up to the discount total exactly, whatever rounding
                        // happened earlier.
                        detail.setOuterDiscountWithTax(zyAmountSum.subtract(discountWithTaxSum));
                        //设置最后一条明细的退货数量
                        BigDecimal tempQuantity = newCount.subtract(thCount).add(quantity).setScale(0, BigDecimal.ROUND_HALF_UP);
                        // Last quantity = own quantity − (returned quantity − quantity already
                        // removed). Example: quantities 6 and 4 with 2 returned: the first becomes
                        // 5 (1 removed), so the last becomes 4 − 2 + 1 = 3, giving 8 in total. It
                        // is never set below 1.
                        if (tempQuantity.compareTo(new BigDecimal("1")) < 0) {
                            tempQuantity = new BigDecimal("1");
                        }
                        detail.setQuantity(tempQuantity);

                    }else{
                        //设置退货数量
                        BigDecimal tempQuantity = quantity.multiply(new BigDecimal("1").subtract(thCount.divide(positiveCount, 12, RoundingMode.HALF_UP))).setScale(0, BigDecimal.ROUND_HALF_UP);
                        // Each scaled quantity is at least 1, so a detail never drops to zero
                        // units even when almost everything was returned.
                        if (tempQuantity.compareTo(new BigDecimal("1")) < 0){
                            tempQuantity = new BigDecimal("1");
                        }
                        // Records how many units this detail lost, so the last detail removes only
                        // the returned units still unaccounted for.
                        newCount = newCount.add(quantity.subtract(tempQuantity));
                        detail.setQuantity(tempQuantity);
                        //设置退货金额
                        if ("Y".equals(isReturn)){
                            // With returns split, no discount was collected, so only the return
                            // share reduces the amount and the discount field is 0. Example: 600 ×
                            // (1 − 100/1000) = 540.
                            BigDecimal newAmount = amountWithTax.multiply(new BigDecimal("1").subtract(thAmountSum.add(zyAmountSum).divide(positiveAmountSum,12,RoundingMode.HALF_UP))).setScale(2,BigDecimal.ROUND_HALF_UP);
                            newAmountSum = newAmountSum.add(newAmount);
                            detail.setAmountWithTax(newAmount);
                            detail.setOuterDiscountWithTax(new BigDecimal("0"));
                        }else {
                            // With returns not split, the amount is reduced by the return share
                            // only; the discount is then spread over what remains after returns,
                            // in proportion to each detail's reduced amount.
                            BigDecimal newAmount = amountWithTax.multiply(new BigDecimal("1").subtract(thAmountSum.divide(positiveAmountSum,12,RoundingMode.HALF_UP))).setScale(2,BigDecimal.ROUND_HALF_UP);
                            newAmountSum = newAmountSum.add(newAmount);
                            //设置含税折扣金额
                            newDiscountWithTax = (amountWithTax.multiply(new BigDecimal("1").subtract(thAmountSum.divide(positiveAmountSum, 12, RoundingMode.HALF_UP)))).multiply(zyAmountSum.divide(positiveAmountSum.subtract(thAmountSum), 12, RoundingMode.HALF_UP)).setScale(2, BigDecimal.ROUND_HALF_UP);
                            // Accumulated so the last detail's discount is the total minus this
                            // sum.
                            discountWithTaxSum = discountWithTaxSum.add(newDiscountWithTax);
                            detail.setAmountWithTax(newAmount);
                            detail.setOuterDiscountWithTax(newDiscountWithTax);
                        }

                    }

                    //开票数量的计量单位类型
                    String quantityType = detail.getQuantityType();
                    //单价的填写方式
                    String unitPriceType = detail.getUnitPriceType();

                    // Quantity and unit price are recalculated from the final amount, then the
                    // amounts with and without tax.
                    this.calcAmountAndType(quantityType,unitPriceType,detail);

                    //如果含税金额小于100元,还要做低于100的数据处理
                    this.setLowMoneyField(projectSign, detail, amountWithTax);

                }
            }

            this.setCustomPurchaserInfo(isPerson, sett);

        }

    }

    /**
     * 如果含税金额小于100元,还要做低于100的数据处理
     * @param projectSign
     * @param detail
     * @param amountWithTax
     */
    private void setLowMoneyField(String projectSign, SettlementDetails detail, BigDecimal amountWithTax) {

        // Uses the detail's amount before redistribution for the under-100 test, but sets the unit
        // price to the current amount; this runs after calcAmountAndType, so it replaces the
        // quantity and price set there while keeping the tax split.
        if (amountWithTax.compareTo(new BigDecimal(100)) == -1 && "Y".equals(projectSign) ){
            detail.setItemName("索菲亚配件");
            detail.setVolunCode("I-0012");
            detail.setQuantityUnit("套");
            detail.setQuantity(new BigDecimal("1"));
            detail.setUnitPrice(detail.getAmountWithTax());
        }

    }

    /**
     * 计算单价和含税金额等交易数据
     * @param quantityType
     * @param unitPriceType
     * @param detail
     */
    private void calcAmountAndType(String quantityType, String unitPriceType, SettlementDetails detail) {
        // taxRate is held as a percentage and turned into a fraction here, for example 13 into
        // 0.13.
        BigDecimal unitPrice = detail.getUnitPrice();
        BigDecimal amountWithTax = detail.getAmountWithTax();
        BigDecimal taxRate = detail.getTaxRate().multiply(new BigDecimal(0.01));
        // Quantity type "01" bills one unit at the full amount. Types "03" to "05" derive the
        // quantity or price as described below, and any other type keeps both values as they are.
        if ("01".equals(quantityType)){
            // 计量单位类型01：数量默认为1,单价默认为合并后的含税金额
            detail.setQuantity(new BigDecimal("1"));
            detail.setUnitPrice(amountWithTax);
        }else if("03".equals(quantityType)){
            //计量单位类型03：每条明细的数量=含税金额/单价
            detail.setQuantity(amountWithTax.divide(unitPrice, 12, RoundingMode.HALF_UP).setScale(6, BigDecimal.ROUND_HALF_UP));
        }else if("04".equals(quantityType)){
            //计量单位类型04：每条明细的数量=含税金额/单价  如果大于等于1的时候取整，小于1的时候取1
            BigDecimal tempQuantity = amountWithTax.divide(unitPrice, 2, RoundingMode.HALF_UP).compareTo(BigDecimal.ONE) == -1 ? BigDecimal.ONE : amountWithTax.divide(unitPrice, 0, RoundingMode.HALF_UP);
            // Quantity type "04" rounds amount/price to whole units with a minimum of 1. Example:
            // 250 at price 100 gives 2.50, which rounds up to 3, and the price becomes
            // 83.3333333333; 50 at price 100 gives 0.50, so the quantity is 1 and the price 50.
            detail.setQuantity(tempQuantity);
            detail.setUnitPrice(amountWithTax.divide(tempQuantity,10,BigDecimal.ROUND_HALF_UP));
        }else if("05".equals(quantityType)){
            //计量单位类型05：数量取整，小于1的时候取1，单价=含税金额/数量
            BigDecimal tempQuantity = detail.getQuantity().compareTo(BigDecimal.ONE) == -1 ? BigDecimal.ONE:detail.getQuantity().setScale(0,BigDecimal.ROUND_HALF_UP);
            // Quantity type "05" keeps the detail's own quantity, rounded, with a minimum of 1,
            // and prices it so that quantity × price equals the amount.
            detail.setQuantity(tempQuantity);
            detail.setUnitPrice(amountWithTax.divide(tempQuantity,10,BigDecimal.ROUND_HALF_UP));
        }
        //单价的填写方式为01时，单价=含税金额/数量
        if ("01".equals(unitPriceType)){
          // Unit price type "01" always wins: the price becomes amount / quantity to 15 places,
          // whatever the quantity type set before.
          detail.setUnitPrice(amountWithTax.divide(detail.getQuantity(), 15, RoundingMode.HALF_UP).setScale(15, BigDecimal.ROUND_HALF_UP));
        }

        //计算不含税金额
        BigDecimal amountWithoutTax = amountWithTax.divide(new BigDecimal("1").add(taxRate), 12, RoundingMode.HALF_UP).setScale(2, BigDecimal.ROUND_HALF_UP);
        // The tax is the amount minus the pre-tax value, so the two always add back to the amount.
        // Example: 113 at 13% gives 100.00 before tax and 13.00 tax.
        detail.setAmountWithoutTax(amountWithoutTax);
        //计算税额
        detail.setTaxAmount(amountWithTax.subtract(amountWithoutTax));

    }

    /**
     * 为结算单设置退货正数抵消后的金额值累计
     * @param positiveCount
     * @param thCount
     * @param accountCode
     * @param accountName
     * @param projectSign
     * @param isReturn
     * @param amountWithTaxSum
     * @param positiveAmountSum
     * @param thAmountSum
     * @param zyAmountSum
     * @param escKey
     * @param map
     */
    private void setAmountForSettlement(BigDecimal positiveCount,BigDecimal thCount,String accountCode,String accountName,String projectSign, String isReturn, BigDecimal amountWithTaxSum, BigDecimal positiveAmountSum, BigDecimal thAmountSum, BigDecimal zyAmountSum, String escKey, Map<String, Settlement> map) {

        // The entry must already be in the map: buildSettlementMain has put it there for the first
        // row of the key. These fields are only working values; insertSettlement clears them
        // before the header is stored.
        Settlement sett = map.get(escKey);
        sett.setAmountWithTaxSum(amountWithTaxSum);
        sett.setPositiveAmountSum(positiveAmountSum);
        sett.setThAmountSum(thAmountSum);
        sett.setZyAmountSum(zyAmountSum);
        sett.setIsReturn(isReturn);
        sett.setProjectSign(projectSign);
        sett.setAccountCode(accountCode);
        sett.setAccountName(accountName);
        sett.setPositiveCount(positiveCount);
        sett.setThCount(thCount);

    }

    /**
     * 更新公共额度
     */
	private void updatePublicReceipt(List<ReceiptMakeInvoice> makeInvoiceList, String key, BigDecimal tempAmount) {

        // Adds the amount to the in-memory invoiced sum for one seller-account pair, or adds a new
        // entry when the pair has none. Nothing is written to the database here; only
        // getReceiptAmount reads the result.
        boolean flag = false;
        for (ReceiptMakeInvoice receiptMake : makeInvoiceList) {

            String tempKey = receiptMake.getOrgCode() + "-" + receiptMake.getAccountCode();
            if (tempKey.equals(key)) {
                receiptMake.setMakeInvAmount(receiptMake.getMakeInvAmount().add(tempAmount));
                flag = true;
                break;
            }
        }
        if (!flag) {
            ReceiptMakeInvoice temp = new ReceiptMakeInvoice();
            temp.setMakeInvAmount(tempAmount);
            // The key is split at "-", so org code and account code are recovered only when the
            // org code itself contains no "-".
            temp.setOrgCode(key.split("-")[0]);
            temp.setAccountCode(key.split("-")[1]);
            makeInvoiceList.add(temp);
        }
    }

    /**
     * 组装公共空间对象
     * @param insertReceiptList
     * @param tempAmount
     * @param nowDate
     * @param esc
     */
    private void buildReceiptMakeInvoice(List<ReceiptMakeInvoice> insertReceiptList, BigDecimal tempAmount, Date nowDate, ErpSalesDetailsCollation esc,String settlementNo,Integer currUserId) {

        boolean flag = false;
        // Merges amounts by customer, account, seller and settlement number, so all
        // quota-consuming rows of one settlement end up in one record. New records store the
        // seller code as org code, so later keys line up with this one.
        String key = StringUtil.nullDefaultValue(esc.getCustomerCode()) + StringUtil.nullDefaultValue(esc.getAccountCode()) + StringUtil.nullDefaultValue(esc.getSellerCode())+settlementNo;
        for (ReceiptMakeInvoice temp:insertReceiptList) {
            String tempKey = StringUtil.nullDefaultValue(temp.getCustomerCode()) + StringUtil.nullDefaultValue(temp.getAccountCode()) + StringUtil.nullDefaultValue(temp.getOrgCode())+
                    StringUtil.nullDefaultValue(temp.getSettlementNo());
            if (key.equals(tempKey)){
                temp.setMakeInvAmount(temp.getMakeInvAmount().add(tempAmount));
                flag = true;
                break;
            }

        }
        if (!flag){
            ReceiptMakeInvoice rmi = new ReceiptMakeInvoice();
            rmi.setSettlementNo(settlementNo);//关联结算单号
            rmi.setOrgCode(esc.getSellerCode());
            rmi.setCustomerCode(esc.getCustomerCode());
            rmi.setAccountCode(esc.getAccountCode());
            rmi.setMakeInvAmount(tempAmount);
            rmi.setMakeInvDate(nowDate);
            rmi.setCreateTime(nowDate);
            rmi.setUpdateTime(nowDate);
            rmi.setCreateUser(currUserId.toString());
            rmi.setUpdateUser(currUserId.toString());
            insertReceiptList.add(rmi);
        }

    }

    /**
     * 获取公共空间的可用额度
     * @param publicList
     * @param makeInvoiceList
     */
    private BigDecimal getReceiptAmount(List<PublicReceipt> publicList, List<ReceiptMakeInvoice> makeInvoiceList, String key) {

        // Available quota = the public amount for the seller-account pair minus the first matching
        // invoiced sum. Example: 5000 public and 3200 invoiced leave 1800. Without a public record
        // the result is 0, so the quota path in generate skips every row of that pair.
        if (publicList.size() > 0) {
            for (PublicReceipt pub : publicList) {
                String tempKey = pub.getOrgCode() + "-" + pub.getAccountCode();
                if (tempKey.equals(key)) {
                    BigDecimal receiptAmount = pub.getReceiptAmount();
                    if (makeInvoiceList.size() > 0) {
                        for (ReceiptMakeInvoice makeInvoice : makeInvoiceList) {
                            String tempMakeKey = makeInvoice.getOrgCode() + "-" + makeInvoice.getAccountCode();
                            if (tempMakeKey.equals(key)) {
                                BigDecimal makeInvoiceAmount = new BigDecimal("0");
                                if (makeInvoice.getMakeInvAmount() != null){
                                    makeInvoiceAmount = makeInvoice.getMakeInvAmount();
                                }
                                // A missing invoiced amount counts as 0, so the whole public
                                // amount is available.
                                return receiptAmount.subtract(makeInvoiceAmount);
                            }
                        }
                    }
                    return receiptAmount;
                }
            }
        }

        return new BigDecimal("0");
    }

    /**
     * 组装结算单明细对象
     * @param map
     * @param escKey
     * @param esc
     * @param mr
     * @param insertUseList
     */
    private void buildSettlementDetails(Map<String, Settlement> map, String escKey, ErpSalesDetailsCollation esc, MergerRule mr,List<ErpForSettlement> insertUseList,Long tesaId,String buildType) {

        // The link between sales row and settlement is recorded for every row that reaches here,
        // including zero and negative rows, using the amount after any cut.
        BigDecimal tempAmountWithTax = esc.getAmountWithTax();
        Settlement sett = map.get(escKey);
        // The first row of the key with a non-empty email supplies the settlement's email.
        if (StringUtils.isEmpty(sett.getEmail())){
            sett.setEmail(esc.getEmail());
        }

        String settlementNo = sett.getSettlementNo();
        ErpForSettlement e = new ErpForSettlement();
        e.setSettlementNo(settlementNo);
        e.setTesaId(tesaId);
        e.setUseAmount(esc.getAmountWithTax());
        insertUseList.add(e);

        // Non-negative rows are merged into the detail with the same code, name, spec and unit by
        // adding quantity and amount (example: 2 units for 200 plus 1 for 100 gives 3 for 300);
        // otherwise a new detail is added. In share mode negative rows add no detail and count
        // only in the totals.
        if (tempAmountWithTax.compareTo(new BigDecimal("0")) >= 0){
            //拼装结算单明细实体类
            List<SettlementDetails> detailsList = sett.getSettlementDetailsList();
            String detailsKey = StringUtil.nullDefaultValue(esc.getVolunCode())+
                    StringUtil.nullDefaultValue(esc.getItemName()) + StringUtil.nullDefaultValue(esc.getItemSpec())+
                    StringUtil.nullDefaultValue(esc.getQuantityUnit()) ;
            boolean isMatch = false;
            if (detailsList != null && detailsList.size() > 0) {
                for (int i = 0; i < detailsList.size(); i++) {
                    SettlementDetails tempDetails = detailsList.get(i);
                    String tempKey = StringUtil.nullDefaultValue(tempDetails.getVolunCode())+
                            StringUtil.nullDefaultValue(tempDetails.getItemName())+
                            StringUtil.nullDefaultValue(tempDetails.getItemSpec())+
                            StringUtil.nullDefaultValue(tempDetails.getQuantityUnit());
                    if (detailsKey.equals(tempKey)){
                        if (tempAmountWithTax.compareTo(new BigDecimal("0")) >= 0) {
                            tempDetails.setQuantity(tempDetails.getQuantity().add(esc.getQuantity()));
                            tempDetails.setAmountWithTax(tempDetails.getAmountWithTax().add(tempAmountWithTax));
                            if (tempAmountWithTax.compareTo(new BigDecimal("0")) >= 0) {
                                isMatch = true;
                            }

                        }
                        break;
                    }
                }
            }else {
                detailsList = new ArrayList<>();
            }
            if (!isMatch && tempAmountWithTax.compareTo(new BigDecimal("0")) >= 0) {

                SettlementDetails details = new SettlementDetails();
                details.setVolunCode(esc.getVolunCode());//税收转换编码
                details.setItemCode("");//商品和服务税收分类编码
                details.setItemName(esc.getItemName());//产品名称
                details.setItemSpec(esc.getItemSpec());//规格型号
                details.setQuantityUnit(esc.getQuantityUnit());//数量单位
                details.setQuantityType(esc.getQuantityType());//数量的计量单位类型
                details.setQuantity(esc.getQuantity());//商品和服务的开票数量
                details.setUnitPriceType(esc.getUnitPriceType());//折扣合理化类型
                details.setUnitPrice(esc.getUnitPrice());//单价
                details.setTaxRate(esc.getTaxRate()); //税率
                details.setAmountWithTax(tempAmountWithTax);//折扣后的含税金额
                details.setSettlementNo(settlementNo);//所属结算单号
                details.setTaxPre("0");//是否享受税收优惠政策 1 享受,0 不享受
                if (esc.getTaxRate().compareTo(new BigDecimal("0"))==0){
                    details.setZeroTax("3");//零税率标识
                }

                detailsList.add(details);
            }

            sett.setSettlementDetailsList(detailsList);
        }else if("merge".equals(buildType)){
            // In merge mode a negative row is netted into the matching detail, even when the
            // result goes below zero, or becomes a new negative detail; calcMergeSettlement later
            // drops any detail that is not positive.
            List<SettlementDetails> detailsList = sett.getSettlementDetailsList();
            String detailsKey = StringUtil.nullDefaultValue(esc.getVolunCode())+
                    StringUtil.nullDefaultValue(esc.getItemName()) + StringUtil.nullDefaultValue(esc.getItemSpec())+
                    StringUtil.nullDefaultValue(esc.getQuantityUnit()) ;
            boolean isMatch = false;
            if (detailsList != null && detailsList.size() > 0) {
                for (int i = 0; i < detailsList.size(); i++) {
                    SettlementDetails tempDetails = detailsList.get(i);
                    String tempKey = StringUtil.nullDefaultValue(tempDetails.getVolunCode())+
                            StringUtil.nullDefaultValue(tempDetails.getItemName())+
                            StringUtil.nullDefaultValue(tempDetails.getItemSpec())+
                            StringUtil.nullDefaultValue(tempDetails.getQuantityUnit());
                    if (detailsKey.equals(tempKey)){

                        tempDetails.setQuantity(tempDetails.getQuantity().add(esc.getQuantity()));
                        tempDetails.setAmountWithTax(tempDetails.getAmountWithTax().add(tempAmountWithTax));
                        isMatch = true;
                        break;
                    }
                }
            }else {
                detailsList = new ArrayList<>();
            }
            if (!isMatch) {

                SettlementDetails details = new SettlementDetails();
                details.setVolunCode(esc.getVolunCode());//税收转换编码
                details.setItemCode("");//商品和服务税收分类编码
                details.setItemName(esc.getItemName());//产品名称
                details.setItemSpec(esc.getItemSpec());//规格型号
                details.setQuantityUnit(esc.getQuantityUnit());//数量单位
                details.setQuantityType(esc.getQuantityType());//数量的计量单位类型
                details.setQuantity(esc.getQuantity());//商品和服务的开票数量
                details.setUnitPriceType(esc.getUnitPriceType());//折扣合理化类型
                details.setUnitPrice(esc.getUnitPrice());//单价
                details.setTaxRate(esc.getTaxRate()); //税率
                details.setAmountWithTax(tempAmountWithTax);//折扣后的含税金额
                details.setSettlementNo(settlementNo);//所属结算单号
                details.setTaxPre("0");//是否享受税收优惠政策 1 享受,0 不享受
                if (esc.getTaxRate().compareTo(new BigDecimal("0"))==0){
                    details.setZeroTax("3");//零税率标识
                }

                detailsList.add(details);
            }

            sett.setSettlementDetailsList(detailsList);
        }

    }

    /**
     * 组装结算单主表对象
     * @param map
     * @param escKey
     * @param esc
     * @param mr
     * @param createNo
     * @param currUserId
     * @param settlementNo
     * @param insertUseList
     */
    private void buildSettlementMain(Map<String, Settlement> map, String escKey, ErpSalesDetailsCollation esc, MergerRule mr, String createNo, Integer currUserId, String settlementNo,List<ErpForSettlement> insertUseList,Long tesaId,String buildType) {

        // The header is built from the key's first row; the remaining rows only change totals and
        // details.
        Settlement sett = new Settlement();
        sett.setGroupFlag("SFY");
        // Seller code "108" gets the alternative group flag, the same test upload uses to pick
        // credentials.
        if("108".equals(esc.getSellerCode())){
            sett.setGroupFlag("Schmidt");
        }
        //生成规则结算单号
        sett.setSettlementNo(settlementNo);
        sett.setEmail(esc.getEmail());
        sett.setSettlementStatus(SettlementEnum.SettlementStatus.WAIT_UPLOAD.getCode());//待提交
        sett.setBusinessBillType("AR");//订单类型
        sett.setIsPublic(mr.getCheckAmount());//公共空间
        sett.setInvoiceType(esc.getInvoiceType());//发票类型
        sett.setAmountWithTax(esc.getAmountWithTax());
        sett.setOuterDiscountWithTax(new BigDecimal("0"));
        // Remark codes of the rule: "01" customer code-name, "02" account code-name, "04" customer
        // code, "05" account code, empty gives no remark, and any other value, "03" included, uses
        // the rule's own remark text.
        String remark = StringUtil.nullDefaultValue(mr.getRemark());
        if ("".equals(remark)) {
            sett.setRemark("");
        } else if ("01".equals(remark)){
            sett.setRemark(esc.getCustomerCode()+"-"+esc.getCustomerName());
        }else if ("02".equals(remark)){
            sett.setRemark(esc.getAccountCode()+"-"+esc.getAccountName());
        }else if ("04".equals(remark)){
            sett.setRemark(esc.getCustomerCode());
        }else if ("05".equals(remark)){
            sett.setRemark(esc.getAccountCode());
        } else {
            sett.setRemark(StringUtil.nullDefaultValue(mr.getDefineRemark()));
        }

        sett.setCustomerType(esc.getCustomerType());
        sett.setCustomerCode(esc.getCustomerCode());
        sett.setProjectCode(esc.getAccountCode());
        sett.setProjectName(esc.getAccountName());
        sett.setSellerInfoFill("0");
        sett.setSellerCode(esc.getSellerCode());
        sett.setPurchaserTaxNo(esc.getPurchaserTaxNo());
        sett.setPurchaserName(esc.getPurchaserName());
        sett.setPurchaserAddress(esc.getPurchaserAddress());
        sett.setPurchaserPhone(esc.getPurchaserPhone());
        sett.setBankName(esc.getBankName());//购方开户行
        sett.setBankAccount(esc.getBankAccount());//购方账号
        sett.setEmail(esc.getEmail());//购方邮箱
        sett.setOrderNo(settlementNo);
        sett.setOrderDate(new Date(System.currentTimeMillis()));

        // The period is the first six characters of the row's data month in text form; a null
        // month gives the text "null", which is only four characters long.
        sett.setPeriod((esc.getDataMonth()+"").substring(0,6));//取数据所属月份
        sett.setDataSource(SettlementEnum.DataSource.ERP.getCode());
        sett.setCreateNo(createNo);//批次号
        sett.setUpdateUser(currUserId);
        sett.setUpdateTime(new Date(System.currentTimeMillis()));
        sett.setCreateUser(currUserId);
        sett.setCreateTime(new Date(System.currentTimeMillis()));

        // In share mode a negative first row starts the settlement without details;
        // buildSettlementDetails creates the list once a non-negative row arrives.
        if (esc.getAmountWithTax().compareTo(new BigDecimal("0")) >= 0){
            this.setDetailsInfo(esc, settlementNo, sett);
        }else if ("merge".equals(buildType)){
            this.setDetailsInfo(esc, settlementNo, sett);
        }

        // The opening row gets its link here; later rows get theirs in buildSettlementDetails.
        ErpForSettlement e = new ErpForSettlement();
        e.setSettlementNo(settlementNo);
        e.setTesaId(tesaId);
        e.setUseAmount(esc.getAmountWithTax());
        insertUseList.add(e);
        map.put(escKey, sett);

    }

    /**
     * 组装明细表对象
     * @param esc
     * @param settlementNo
     * @param sett
     */
    private void setDetailsInfo(ErpSalesDetailsCollation esc, String settlementNo, Settlement sett) {
        //拼装结算单明细实体类
        SettlementDetails details = new SettlementDetails();
        // Starts a fresh list holding only this detail, replacing any list the settlement had.
        details.setVolunCode(esc.getVolunCode());//税收转换编码
        details.setItemCode("");//商品和服务税收分类编码
        details.setItemName(esc.getItemName());//产品名称
        details.setItemSpec(esc.getItemSpec());//规格型号
        details.setQuantityUnit(esc.getQuantityUnit());//数量单位
        details.setQuantity(esc.getQuantity());//商品和服务的开票数量
        details.setQuantityType(esc.getQuantityType());//数量的计量单位类型
        details.setUnitPriceType(esc.getUnitPriceType());//折扣合理化类型
        details.setUnitPrice(esc.getUnitPrice());//单价
        details.setTaxRate(esc.getTaxRate()); //税率
        details.setAmountWithTax(esc.getAmountWithTax());//原商品含税金额
        details.setSettlementNo(settlementNo);//所属结算单号
        details.setTaxPre("0");//是否享受税收优惠政策 1 享受,0 不享受
        if (esc.getTaxRate().compareTo(new BigDecimal("0"))==0){
            details.setZeroTax("3");//零税率标识
        }

        List<SettlementDetails> detailsList = new ArrayList<>();
        detailsList.add(details);
        sett.setSettlementDetailsList(detailsList);

    }

    /**
     * 采用循环遍历拼装动态sql查询销售明细表合并单
     * @param orgCode
     * @param dataPeriod
     * @param mrFilterList
     * @param otherMrList
     * @param tmrId
     * @param customerCodeParam
     * @param accountCodeParam
     * @param customerTypeParam
     * @param accountChoose
     * @return
     */
    private String buildSql(String orgCode, String dataPeriod, String projectSign, List<MergerRuleFilter> mrFilterList, List<MergerRule> otherMrList, Long tmrId, String customerCodeParam, String accountCodeParam, String customerTypeParam, int startDate, int endDate, String accountChoose, String transactionType) {

        // When the row has no item name, the material name joined by volun code is used instead.
        StringBuilder sqlBuilder = new StringBuilder("select case when t.item_name is null or t.item_name = '' then b.materials_name else t.item_name end as item_name, t.* ");
        sqlBuilder.append(" from t_erp_saleslist_arrange t  ");
        sqlBuilder.append(" left join t_materials_information b on t.volun_code = b.materials_code ");
        // Rows already marked opened are excluded, so rows settled by an earlier rule or run are
        // not selected again. Each value placed inside quotes goes through escapeSql.
        sqlBuilder.append(" where t.is_opened <> 'Y' and t.seller_code = '" + escapeSql(orgCode) + "' ");
        sqlBuilder.append(" and t.project_sign = '" + escapeSql(projectSign) + "' ");//区分项目
        // startDate and endDate are the page dates formatted as eight-digit yyyyMMdd numbers and
        // compared with data_month as quoted text.
        sqlBuilder.append(" and t.data_month >= '" + startDate + "' and t.data_month <= '" + endDate + "' ");//起始日期
        //归集筛选条件
        if (!"".equals(customerTypeParam)) {
            // An empty string means no filter; only that exact value disables the condition.
            sqlBuilder.append(" and t.customer_type = '" + escapeSql(customerTypeParam) + "'  ");
        }
        if (!"".equals(customerCodeParam)) {
            sqlBuilder.append(" and t.customer_code = '" + escapeSql(customerCodeParam) + "'  ");
        }
        //交易类型条件
        if (!"".equals(transactionType)) {
            // A comma-separated list such as "A,B" becomes types_code in('A','B').
            String[] transactionArr =  transactionType.split(",");
            for (int i = 0; i < transactionArr.length; i++) {
                if ( i == 0){
                    sqlBuilder.append(" and t.types_code in( ");
                }else {
                    sqlBuilder.append(",");
                }
                sqlBuilder.append("'").append(escapeSql(transactionArr[i])).append("'");
            }
            sqlBuilder.append(" ) ");
        }

        if ( !"".equals(accountCodeParam) && !"".equals(accountChoose) ) {
            // "eq" matches the account code exactly, "like" matches it as a prefix, and any other
            // choice excludes accounts with that prefix.
            if ("eq".equals(accountChoose)){
                sqlBuilder.append(" and t.account_code = '" + escapeSql(accountCodeParam) + "'  ");
            }else if ("like".equals(accountChoose)){
                sqlBuilder.append(" and t.account_code like '" + escapeSql(accountCodeParam) + "%'  ");
            }else {
                sqlBuilder.append(" and t.account_code not like '" + escapeSql(accountCodeParam) + "%'  ");
            }

        }
        //规则过滤条件
        if (mrFilterList.size() > 0) {
            //动态追加规则进行归集的条件语句
            String[] filterArr = new String[]{"t.customer_type", "t.account_type", "t.customer_code", "t.account_code","t.types_code"};
            // Rule filters: type "01" (month) adds nothing; types "02" to "06" pick columns
            // through index type − 2, so "02" is customer_type and "06" is types_code.
            for (MergerRuleFilter mrFilter : mrFilterList) {
                List<MergerRuleValue> mrValueList = mrFilter.getValueList();
                int size = mrValueList.size();
                String filterType = mrFilter.getFilterType();
                int index = Integer.parseInt(filterType) - 2;
                if ("01".equals(filterType)) {//月度条件不追加
                    continue;
                }
                // "01" builds IN, "02" builds NOT IN, and any other sign builds a bracketed OR of
                // prefix LIKEs. A filter with no values adds nothing.
                String logicalSign = mrFilter.getLogicalSign();//01：等于、包含：等于 02：不等于、不包含：不等于
                for (int i = 0; i < size; i++) {
                    MergerRuleValue mrValue = mrValueList.get(i);
                    String filterValue = escapeSql(StringUtil.nullDefaultValue(mrValue.getFilterValue()));
                    if ("01".equals(logicalSign)) {
                        if (i == 0) {
                            sqlBuilder.append(" and ").append(filterArr[index]).append(" in( ");
                        }
                        sqlBuilder.append("'").append(filterValue).append("',");
                    } else if ("02".equals(logicalSign)) {
                        if (i == 0) {
                            sqlBuilder.append(" and ").append(filterArr[index]).append(" not in( ");
                        }
                        sqlBuilder.append("'").append(filterValue).append("',");
                    } else {
                        if (i == 0) {
                            sqlBuilder.append(" and (");
                        }
                        sqlBuilder.append(filterArr[index]).append(" like ").append("'").append(filterValue).append("%' OR ");
                    }

                    if (i == size - 1) {
                        // Removes the trailing comma of an IN list. For the LIKE form it removes
                        // the final space of " OR ", and the next delete removes "OR". Example:
                        // "like 'x%' OR " becomes "like 'x%' " before " ) " is appended.
                        sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
                        if ("03".equals(logicalSign)) {
                            sqlBuilder.delete(sqlBuilder.length()-2,sqlBuilder.length());
                        }
                        sqlBuilder.append(" ) ");
                    }
                }
            }

            // A rule without its own type-code condition (found by searching the query text, which
            // also catches the transactionType filter) excludes the type codes that every other
            // rule filters on, so a broad rule does not take rows meant for type-specific rules.
            if (!sqlBuilder.toString().contains("t.types_code") && otherMrList != null && otherMrList.size() > 0){
                for (int o = 0; o < otherMrList.size(); o++) {
                    MergerRule otherMr = otherMrList.get(o);
                    Long otherId = otherMr.getTmrId();
                    if (!otherId.equals(tmrId)){
                        List<MergerRuleFilter> otherFilterList = otherMr.getFilterList();
                        if (otherFilterList != null && otherFilterList.size() > 0){
                            for (int j = 0; j < otherFilterList.size(); j++) {
                                MergerRuleFilter otherFilter = otherFilterList.get(j);
                                String filterType = otherFilter.getFilterType();
                                if ("06".equals(filterType)){
                                    sqlBuilder.append(" and t.types_code not in(");
                                    List<MergerRuleValue> otherValueList = otherFilter.getValueList();
                                    if (otherValueList != null && otherValueList.size() > 0){

                                        for (int k = 0; k < otherValueList.size(); k++) {
                                            MergerRuleValue otherValue = otherValueList.get(k);
                                            sqlBuilder.append("'").append(escapeSql(otherValue.getFilterValue())).append("',");
                                            if (k == otherValueList.size()-1){
                                                sqlBuilder.deleteCharAt(sqlBuilder.length()-1);
                                                sqlBuilder.append(")");
                                            }

                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }

        }

        // Sorting by the grouping-key columns first keeps each key's rows together, which
        // generate's shared flag and running totals depend on. Within a key, smaller unopened
        // amounts come first, so a cap is reached on later, larger rows.
        sqlBuilder.append(" order by t.seller_code, t.account_code, t.purchaser_tax_no, t.purchaser_name, t.purchaser_address,");
        sqlBuilder.append(" t.purchaser_phone, t.bank_name, t.bank_account, t.invoice_type, t.tax_rate desc, t.priority, t.unopen_amount, t.data_month, t.tesa_id");

        return sqlBuilder.toString();
    }

    /**
     * 转义拼接到SQL字符串常量中的反斜杠和单引号
     */
    private String escapeSql(String value) {
        // null is returned unchanged, so a caller that appends it writes the text null.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first and then single quotes; the other order would double the
        // backslashes added for quotes. Example: a'b becomes a''b.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    @Override
    public PageResult<SettlementDetails> detailsList(Page<SettlementDetails> page, SettlementDetails details) {
        List<SettlementDetails> list = settlementMapper.detailsList(page,details);
        return new PageResult<>(page.getTotal(), list);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public JsonResult<Settlement> update(JSONObject info, int userId) {
        // The request must hold a "settlement" object and a "settlementDetails" array; each is
        // re-serialised and parsed into its entity type.
        String settlement = info.getJSONObject("settlement").toJSONString();
        String details = info.getJSONArray("settlementDetails").toJSONString();

        Settlement st = JSONObject.parseObject(settlement, Settlement.class);
        st.setUpdateUser(userId);
        st.setUpdateTime(new Date(System.currentTimeMillis()));
        List<SettlementDetails> dList = JSONObject.parseArray(details, SettlementDetails.class);

        // The header and every detail are updated by id in one transaction, so a failing detail
        // also undoes the header update.
        settlementMapper.updateById(st);
        for (SettlementDetails s : dList) {
            settlementDetailsMapper.updateById(s);
        }
        return JsonResult.ok(ResultCode.SUCCESS.getCode(), ResultCode.SUCCESS.getMsg());
    }

    @Override
    public void deleteDetails(List<Long> ids) {
        settlementDetailsMapper.deleteDetails(ids);

    }

    /**
     * Runs on the "mdcAsync" executor, so the caller returns before any message is sent and upload
     * errors do not reach it.
     */
    @Async("mdcAsync")
    @Override
    public void uploadSettlement(List<Long> settlementIds) {

        this.upload(settlementIds.toArray(new Long[] {}));
    }

    @Override
    public void upload(Long[] ids) {

        // The details come from the objects this mapper returns; upload reads each settlement's
        // detail list without checking it for null.
        List<Settlement> settlementList = settlementMapper.selectListByIds(Arrays.asList(ids));

        Date now = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        // One posting date is taken per call and shared by every settlement sent.
        String posDate = dateFormat.format(now);

        for (int i = 0; i < settlementList.size(); i++) {
            Settlement st = settlementList.get(i);
            List<OrderMainParam> mainList = new ArrayList<>();
            List<InvoiceTitleParam> titleList = new ArrayList<>();
            // The buyer parameter is sent empty; the buyer's details travel in the invoice title
            // built further down.
            InvoiceUserParam invoiceUserParam = new InvoiceUserParam();//购方
            List<InvoiceUserParam> userList = new ArrayList<>();
            userList.add(invoiceUserParam);
            List<OrderDetailsParam> detailsList = new ArrayList<>();

            OrderMainParam main = new OrderMainParam();
            // The settlement number is the order's identifier in the message.
            main.setPosNo(st.getSettlementNo());//singlePosNo
            main.setStatus("1");
            main.setEmail(st.getEmail());
            main.setBusinessBillType(st.getBusinessBillType());
            main.setInvoiceType(st.getInvoiceType());
            main.setGroupFlag(st.getGroupFlag());
            main.setPosDate(posDate);
            // The header holds the amount after discounts; the loop adds each detail's discount
            // back, so the message carries the amount before discounts. Example: 850 with
            // discounts 30 and 20 is sent as 900.
            main.setAmountWithTax(st.getAmountWithTax());
            main.setRemark(st.getRemark());//备注信息
            main.setSellerName(st.getOrgName());
            main.setSellerInfoFill(st.getSellerInfoFill());
            main.setStoreCode(st.getSellerCode());//传销方编码
            main.setExt1(st.getDataSource());
            List<SettlementDetails> dList = st.getSettlementDetailsList();
            for (SettlementDetails d : dList) {
                OrderDetailsParam o = new OrderDetailsParam();
                if (d.getOrderItemNo() != null) {
                    o.setOrderItemNo(d.getOrderItemNo().toString());
                }
                o.setItemCode(d.getItemCode());
                o.setItemName(d.getItemName());
                // Item specs longer than 18 characters are cut to their first 18.
                o.setItemSpec(!"".equals(StringUtil.nullDefaultValue(d.getItemSpec()))&&d.getItemSpec().length()>18?d.getItemSpec().substring(0, 18):d.getItemSpec());
                o.setQuantityUnit(d.getQuantityUnit());
                o.setQuantity(d.getQuantity());
                o.setTaxRate(d.getTaxRate().floatValue());
                o.setUnitPrice(d.getUnitPrice());
                o.setAmountWithoutTax(d.getAmountWithoutTax());
                o.setTaxAmount(d.getTaxAmount());
                o.setAmountWithTax(d.getAmountWithTax());
                o.setVolunCode(d.getVolunCode());
                o.setTaxPre( StringUtil.nullDefaultValue(d.getTaxPre()));
                o.setTaxPreCon( StringUtil.nullDefaultValue(d.getTaxPreCon()));
                o.setPriceMethod("1");
                // Only this sum is added to the header amount; a null discount counts as 0.
                o.setOuterDiscountWithTax(d.getOuterDiscountWithTax());//设置含税折扣金额
                //主表含税金额累加明细的含税折扣金额
                main.setAmountWithTax(main.getAmountWithTax().add(null==d.getOuterDiscountWithTax()?new BigDecimal("0"):d.getOuterDiscountWithTax()));
                o.setZeroTax( StringUtil.nullDefaultValue(d.getZeroTax()));
                detailsList.add(o);
            }

            main.setDetails(detailsList);
            mainList.add(main);//订单主表
            InvoiceTitleParam title = new InvoiceTitleParam();
            title.setTaxerId(st.getPurchaserTaxNo());
            title.setName(st.getPurchaserName());
            title.setCompanyAddr(st.getPurchaserAddress());
            title.setCompanyPhone(st.getPurchaserPhone());
            title.setBankName(st.getBankName());
            title.setBankAccount(st.getBankAccount());
            titleList.add(title);
            // Each settlement gets its own random payload id.
            String batchNo = UUID.randomUUID().toString();
            Map<String, String> others = Maps.newHashMap();
            others.put("payLoadId", batchNo);//批次号
            others.put("directPush", "true");
            others.put("appKey", appKey);//秘钥
            ApplyBillParam billParam = new ApplyBillParam();
            billParam.setMain(mainList);
            billParam.setTitle(titleList);
            billParam.setUser(userList);
            billParam.setGroupFlag("SFY");
            // Seller code "108" replaces the app key, the group flag and the header user id with
            // the alternative values.
            String headerUserId = clientUserId;
            if("108".equals(st.getSellerCode())){
                others.put("appKey", schmidtAppkey);//秘钥
                billParam.setGroupFlag("Schmidt");
                headerUserId = schmidtClientUserId;
            }
            String dataJson = JacksonUtil.getInstance().toJson(billParam);
            log.info("上传结算单：{}",dataJson);

            SealedMessage msg = new SealedMessage(new SealedMessage.Header(headerUserId, "settlementUpload", others),new SealedMessage.Payload(dataJson));
            // Only code 1 moves the settlement to uploaded; any other code is logged and the
            // settlement keeps its status, so it can be sent again.
            int code = nettyClient.sendMsg(msg);
            if (code == 1) {
                Settlement bean = new Settlement();
                bean.setSettlementStatus(SettlementEnum.SettlementStatus.UPLOADED.getCode());
                bean.setTssmId(st.getTssmId());
                settlementMapper.updateById(bean);
            } else {
                log.info("上传结算单请求失败!");
            }
        }
    }

    @Override
    public List<SysCompany> getDataAuths(Integer loginUserId) {

        return settlementMapper.getDataAuths(loginUserId);
    }

    @Override
    public XSSFWorkbook export(SettlementVo main) {
        // titles and props are parallel arrays: column n shows property n, so both must be changed
        // together.
        List<SettlementVo> list = settlementMapper.listExport(main);
        String[] titles = new String[] { "所属月份","批次号","结算单号","开票申请单号","状态", "销方名称","账户编号","购方名称", "购方税号", "含税金额","备注","购方地址", "购方电话", "购方开户银行", "购方银行账号", "购方邮箱","平台反馈结果","数据来源","更新人员","更新时间" };
        String[] props = new String[] { "period","createNo","settlementNo","orderNo","settlementStatus", "orgName", "projectCode", "purchaserName", "purchaserTaxNo", "amountWithTax", "remark","purchaserAddress","purchaserPhone", "bankName", "bankAccount", "email" ,"resultMsg","dataSource","nickName","updateTime"};
        try {
            SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return XlsxUtils.createXlsx("sheet", titles, props, list, new XlsxUtils.CellValueInterceptor() {
                @Override
                public Object handler(String property, Object value) {
                    // Status and data-source codes are shown by name, the update time as
                    // yyyy-MM-dd HH:mm:ss, and any other non-empty value as text; null and empty
                    // values are passed on unchanged.
                    if(value!=null&&!"".equals(value)) {
                        if ("settlementStatus".equals(property)) {
                            return SettlementEnum.SettlementStatus.getName(value.toString());
                        }else if("dataSource".equals(property)){
                            return DataSourceEnum.getName(value.toString());
                        }else if("updateTime".equals(property)) {
                            return date.format(value);
                        }
                        return value.toString();
                    }
                    return value;
                }
            });
        } catch (Exception e) {
            log.error("", e);
        }
        // null is returned only after a failure to build the workbook has been logged.
        return null;
    }

    @Override
    public XSSFWorkbook exportDetail(SettlementVo main) {
        // The export filters are copied onto a details object, and null is passed in place of the
        // page so the query is not paged.
        SettlementDetails detail = convertBean.convertBean(main, SettlementDetails.class);
        List<SettlementDetails> list = settlementMapper.detailsList(null,detail);
        String[] titles = new String[] { "货物及服务名称", "规格型号", "单位", "数量", "税率", "单价", "不含税金额", "税额","含税金额","含税折扣金额" };
        String[] props = new String[] { "itemName", "itemSpec", "quantityUnit", "quantity", "taxRate", "unitPrice", "amountWithoutTax", "taxAmount","amountWithTax","outerDiscountWithTax"};
        try {
            return XlsxUtils.createXlsx("sheet", titles, props, list, new XlsxUtils.CellValueInterceptor() {
                @Override
                public Object handler(String property, Object value) {
                    if(value!=null&&!"".equals(value)) {
                        return value.toString();
                    }
                    return value;
                }
            });
        } catch (Exception e) {
            log.error("", e);
        }
        return null;
    }

    @Override
    public void updateCancelByIds(List<Long> idList) {
        settlementMapper.updateCancelByIds(idList);
    }

    @Override
    public void uninvoiced(List<Long> ids) {
        settlementMapper.batchUpdateStatus(ids);
    }

    @Override
    public JsonResult<Object> importSettlement(MultipartFile file, Integer loginUserId) {
		// Rows 0 to 2 are headers and data starts at row index 3; the physical row count above
		// 5003 is rejected, which allows 5000 data rows.
		InputStream input = null;
		List<BuildSettlement> bsList = new ArrayList<>();
		try {
			StringBuffer sb = new StringBuffer();
			input = file.getInputStream();
			XSSFWorkbook wb = new XSSFWorkbook(input);
			XSSFSheet sheet = wb.getSheetAt(0);
			int rowNum = sheet.getPhysicalNumberOfRows();
			if (rowNum > 5003) {
				return JsonResult.fail("最多只允许导入5000条明细；");
			}

            SysCompanyVo vo = new SysCompanyVo();
            vo.setCurrUserId(loginUserId);
            // Only companies the user is authorised for are loaded, and rowParse turns seller
            // names into codes using this list.
            List<SysCompany> companyList = sysCompanyMapper.listByAuth(null, vo);

			XSSFRow row = null;
			for (int i = 3; i < rowNum; i++) {
				row = sheet.getRow(i);
				// Reading stops at the first blank row, so rows after a gap are ignored.
				if (isEmptyRow(row)) { // 空了就终止
					break;
				}

				// Every row is parsed and its errors appended, so one response lists all problems;
				// a non-numeric amount field throws instead and ends the import through the catch.
				bsList.add(this.rowParse(sb, row, i, loginUserId, companyList));
			}
			wb.close();
			// Nothing is stored unless every row passed; the rows are then sorted by
			// BuildSettlement's natural ordering before grouping.
			if (sb.length() == 0 && !bsList.isEmpty()) {
                Collections.sort(bsList);
				// 经代理调用，使全部结算单在同一事务中入库
				CxtUtil.getBean("settlementServiceImpl", SettlementServiceImpl.class).buildSettlement(bsList, loginUserId);
				return JsonResult.succ();
			}
			// An empty buffer together with an empty list means no data rows were read.
			return JsonResult.fail("".equals(sb.toString()) ? "导入失败，Excel为空": sb.toString());
		} catch (Exception e) {
			log.error("", e);
			return JsonResult.fail(e.getMessage());
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (Exception e) {
				log.error("", e);
				return JsonResult.fail(e.getMessage());
			}
		}
    }

    /**
     * 组装结算单信息并入库
     *
     * @param bsList  结算单详情集合
     * @param loginUserId  创建人id
     */
    @Transactional(rollbackFor = Exception.class)
    public void buildSettlement(List<BuildSettlement> bsList, Integer loginUserId) {
        // Rows with the same invoice type, seller, purchaser details, tax rate and bank details
        // form one settlement. Groups are kept in a HashMap, so the order of the settlements
        // inside a batch is not fixed.
        Map<String, List<BuildSettlement>> groupMap = new HashMap<>();
        for (BuildSettlement bs : bsList) {
            String busiKey = bs.getInvoiceType() + bs.getSellerCode() + bs.getPurchaserName() + bs.getPurchaserTaxNo()+ bs.getTaxRate()
                            + bs.getPurchaserAddress() + bs.getPurchaserPhone() + bs.getBankName() + bs.getBankAccount();
            //判断是否存在相同的key值
            if (groupMap.containsKey(busiKey)) {
                List<BuildSettlement> tempList = groupMap.get(busiKey);
                tempList.add(bs);
            } else {
                List<BuildSettlement> tempList = new ArrayList<>();
                tempList.add(bs);
                groupMap.put(busiKey, tempList);
            }
        }
        // 系统当前时间
        Date nowDate = new Date(System.currentTimeMillis());
        // 创建批次号
        String createNo = CREATE_NO_SDF.format(nowDate);
        //开始插入结算单信息
        for (String busiKey : groupMap.keySet()) {
            List<BuildSettlement> groupList = groupMap.get(busiKey);
            // 生成规则结算单号
            String uuid = UUID.randomUUID().toString();
            // Imported numbers carry four UUID characters, while generated numbers carry six.
            String settlementNo = SDF.format(new Date(System.currentTimeMillis())) + uuid.substring(0, 4) ;
            List<SettlementDetails> detailsList = new ArrayList<>();
            Settlement sett = new Settlement();
            BigDecimal totalAmount = new BigDecimal("0");
            for (int i = 0; i < groupList.size(); i++) {
                BuildSettlement bs = groupList.get(i);
                // The header is inserted with the first row so that its database id exists for the
                // details; its amount is corrected with updateById after all rows.
                if (i == 0){
                    sett.setGroupFlag("SFY");
                    if("108".equals(bs.getSellerCode())){
                        sett.setGroupFlag("Schmidt");
                    }
                    // 生成规则结算单号
                    sett.setSettlementNo(settlementNo);
                    sett.setSettlementStatus(SettlementEnum.SettlementStatus.WAIT_UPLOAD.getCode());// 待提交
                    sett.setBusinessBillType("AR");// 订单类型
                    sett.setInvoiceType(bs.getInvoiceType()); // 发票类型
                    sett.setAmountWithTax(bs.getAmountWithTax());
                    sett.setOuterDiscountWithTax(new BigDecimal("0"));
                    sett.setRemark(StringUtil.nullDefaultValue(bs.getRemark()));
                    sett.setSellerInfoFill("0");//0不填 1填
                    sett.setSellerCode(bs.getSellerCode());
                    sett.setPurchaserTaxNo(bs.getPurchaserTaxNo());
                    sett.setPurchaserName(bs.getPurchaserName());
                    sett.setPurchaserAddress(bs.getPurchaserAddress());
                    sett.setPurchaserPhone(bs.getPurchaserPhone());
                    sett.setBankName(bs.getBankName());//购方开户行
                    sett.setBankAccount(bs.getBankAccount());//购方账号
                    sett.setEmail(bs.getEmail());//购方邮箱
                    sett.setOrderNo(settlementNo);
                    sett.setOrderDate(new Date(System.currentTimeMillis()));
                    // The period is the year and month of the batch number, that is, of the import
                    // time.
                    sett.setPeriod(createNo.substring(0,6));// 默认当前系统月份
                    sett.setDataSource("04");
                    sett.setCreateNo(createNo);// 批次号
                    sett.setUpdateUser(loginUserId);
                    sett.setUpdateTime(new Date(System.currentTimeMillis()));
                    settlementMapper.insert(sett);
                }
                // 拼装结算单明细实体类
                SettlementDetails details = new SettlementDetails();
                details.setVolunCode(bs.getVolunCode());// 税收转换编码
                details.setItemCode("");// 商品和服务税收分类编码
                details.setItemName(bs.getItemName());// 产品名称
                details.setItemSpec(bs.getItemSpec());// 规格型号
                details.setQuantityUnit(bs.getQuantityUnit());// 数量单位
                details.setQuantity(bs.getQuantity());// 商品和服务的开票数量
                details.setUnitPrice(bs.getUnitPrice());// 单价
                // The tax rate is a percentage reduced to two decimals; the pre-tax amount is
                // rounded to cents and the tax is the remainder. Example: 113 at 13 gives 100.00
                // and 13.00.
                BigDecimal taxRate = bs.getTaxRate().divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP);
                BigDecimal amountWithoutTax = bs.getAmountWithTax().divide(new BigDecimal("1").add(taxRate), 2, RoundingMode.HALF_UP);
                details.setAmountWithoutTax(amountWithoutTax);// 不含税金额
                details.setTaxRate(bs.getTaxRate()); // 税率
                details.setTaxAmount(bs.getAmountWithTax().subtract(amountWithoutTax));// 税额
                details.setAmountWithTax(bs.getAmountWithTax());// 含税金额
                // The discount column must be negative in the sheet and is stored as a positive
                // value; a blank discount keeps BuildSettlement's default of 0.
                details.setOuterDiscountWithTax(bs.getOuterDiscountWithTax().abs());//设置含税折扣金额的绝对值
                details.setOrderItemNo(i+1);//订单行号
                details.setSettlementNo(settlementNo);// 所属结算单号
                details.setTaxPreCon(bs.getTaxPreCon());//享受优惠政策内容
                details.setTaxPre(bs.getTaxPre());//是否享受优惠政策
                details.setZeroTax(bs.getZeroTax());//零税率标识
                details.setTssmId(sett.getTssmId());//关联结算单ID
                // The sheet's discount is negative, so the header total is the net amount.
                // Example: rows 500 with −20 and 300 give 780, and upload adds the stored 20 back
                // to send 800.
                totalAmount = totalAmount.add(bs.getAmountWithTax()).add(bs.getOuterDiscountWithTax());
                detailsList.add(details);
            }
            sett.setAmountWithTax(totalAmount);
            settlementMapper.updateById(sett);
            //批量插入结算单详情列表
            settlementMapper.insertBatchDetails(detailsList);
        }
    }
    /**
     * 判断是空行
     * @param row 行
     * @return true 即是空行
     */
    private boolean isEmptyRow(Row row){
        // A row counts as empty when it is missing or when all 22 columns read by rowParse
        // (indexes 0 to 21) are null or show empty text.
        if (row == null) {
			return true;
		}
		boolean check1 = row.getCell(0) == null || "".equals(row.getCell(0).toString());
		boolean check2 = row.getCell(1) == null || "".equals(row.getCell(1).toString());
		boolean check3 = row.getCell(2) == null || "".equals(row.getCell(2).toString());
		boolean check4 = row.getCell(3) == null || "".equals(row.getCell(3).toString());
		boolean check5 = row.getCell(4) == null || "".equals(row.getCell(4).toString());
		boolean check6 = row.getCell(5) == null || "".equals(row.getCell(5).toString());
		boolean check7 = row.getCell(6) == null || "".equals(row.getCell(6).toString());
		boolean check8 = row.getCell(7) == null || "".equals(row.getCell(7).toString());
		boolean check9 = row.getCell(8) == null || "".equals(row.getCell(8).toString());
		boolean check10 = row.getCell(9) == null || "".equals(row.getCell(9).toString());
		boolean check11 = row.getCell(10) == null || "".equals(row.getCell(10).toString());
		boolean check12 = row.getCell(11) == null || "".equals(row.getCell(11).toString());
		boolean check13 = row.getCell(12) == null || "".equals(row.getCell(12).toString());
		boolean check14 = row.getCell(13) == null || "".equals(row.getCell(13).toString());
		boolean check15 = row.getCell(14) == null || "".equals(row.getCell(14).toString());
		boolean check16 = row.getCell(15) == null || "".equals(row.getCell(15).toString());
		boolean check17 = row.getCell(16) == null || "".equals(row.getCell(16).toString());
		boolean check18 = row.getCell(17) == null || "".equals(row.getCell(17).toString());
		boolean check19 = row.getCell(18) == null || "".equals(row.getCell(18).toString());
		boolean check20 = row.getCell(19) == null || "".equals(row.getCell(19).toString());
		boolean check21 = row.getCell(20) == null || "".equals(row.getCell(20).toString());
        boolean check22 = row.getCell(21) == null || "".equals(row.getCell(21).toString());
		return check1
				&& check2
				&& check3
				&& check4
				&& check5
				&& check6
				&& check7
				&& check8
				&& check9
				&& check10
				&& check11
				&& check12
                && check13
                && check14
                && check15
                && check16
                && check17
                && check18
                && check19
                && check20
                && check21
                && check22;
    }
    /**
     * 解析每行内容
     */
    private BuildSettlement rowParse(StringBuffer sb, Row row, int i, Integer userId, List<SysCompany> companyList) {
		// Reads the 22 template columns in order. Invoice type, seller name, purchaser name, volun
		// code, item name, tax rate, a positive amount and the tax-preference flag are required;
		// errors are appended using the 1-based sheet row number.
		BuildSettlement bs = new BuildSettlement();
		bs.setLoginUserId(userId);// 登录人
		String val = XlsxUtils.getStringCellValue(row.getCell(0)).trim(); // 发票类型
		if (StringUtils.isNotBlank(val)) {
            bs.setInvoiceType(val);
        }else{
            sb.append("第"+(i+1)+"行："+"发票类型为空");
        }

        val = XlsxUtils.getStringCellValue(row.getCell(1)).trim(); // 销方名称
        if (StringUtils.isNotBlank(val)) {
            boolean match = false;
            for (int j = 0; j < companyList.size(); j++) {
                SysCompany s = companyList.get(j);
                // The seller name must equal the name of one of the user's authorised companies
                // exactly; that company's code becomes the seller code.
                if (s.getOrgName().equals(val)){
                    bs.setSellerCode(s.getOrgCode());
                    match = true;
                    break;
                }
            }
            if (!match){
                sb.append("第"+(i+1)+"行：无该销方的导入权限；");
            }

        }else{
            sb.append("第"+(i+1)+"行：销方名称为空；");
        }

        val = XlsxUtils.getStringCellValue(row.getCell(2)).trim(); // 购方名称
        if (StringUtils.isNotBlank(val)) {
            bs.setPurchaserName(val);
        }else{
            sb.append("第"+(i+1)+"行：购方名称为空；");
        }

        val = XlsxUtils.getStringCellValue(row.getCell(3)).trim(); // 纳税人识别号
		if (StringUtils.isNotBlank(val)) {
            bs.setPurchaserTaxNo(val);
        }

        val = XlsxUtils.getStringCellValue(row.getCell(4)).trim(); // 税收转换代码
		if (StringUtils.isNotBlank(val)) {
            bs.setVolunCode(val);
        }else{
            sb.append("第"+(i+1)+"行：税收转换代码为空；");
        }

        val = XlsxUtils.getStringCellValue(row.getCell(5)).trim(); // 货物及服务名称
		if (StringUtils.isNotBlank(val)) {
            bs.setItemName(val);
        }else{
            sb.append("第"+(i+1)+"行：货物及服务名称为空；");
        }

        val = XlsxUtils.getStringCellValue(row.getCell(6)).trim(); // 规格型号
		if (StringUtils.isNotBlank(val)) {
            bs.setItemSpec(val);
        }

        val = XlsxUtils.getStringCellValue(row.getCell(7)).trim(); // 单位
		if (StringUtils.isNotBlank(val)) {
            bs.setQuantityUnit(val);
        }

        val = XlsxUtils.getStringCellValue(row.getCell(8)).trim(); // 数量
		if (StringUtils.isNotBlank(val)) {
            // Numeric cells are parsed with new BigDecimal, which throws on non-numeric text
            // instead of adding a row error.
            bs.setQuantity(new BigDecimal(val));
        }

        val = XlsxUtils.getStringCellValue(row.getCell(9)).trim(); // 税率
		if (StringUtils.isNotBlank(val)) {
            bs.setTaxRate(new BigDecimal(val));

        }else{
            sb.append("第"+(i+1)+"行：税率为空；");
        }

        val = XlsxUtils.getStringCellValue(row.getCell(10)).trim(); // 单价
		if (StringUtils.isNotBlank(val)) {
            bs.setUnitPrice(new BigDecimal(val));
        }

        val = XlsxUtils.getStringCellValue(row.getCell(11)).trim(); // 含税金额
		if (StringUtils.isNotBlank(val)) {
            // The amount with tax must be strictly positive; zero or negative values are reported
            // rather than stored.
            if(new BigDecimal(val).compareTo(BigDecimal.ZERO) > 0) {
                bs.setAmountWithTax(new BigDecimal(val));
            }else{
                sb.append("第"+(i+1)+"行：含税金额必须大于0；");
            }
        }else{
            sb.append("第"+(i+1)+"行：含税金额为空；");
        }

        val = XlsxUtils.getStringCellValue(row.getCell(12)).trim(); // 购方地址
		if (StringUtils.isNotBlank(val)) {
            bs.setPurchaserAddress(val);
        }

        val = XlsxUtils.getStringCellValue(row.getCell(13)).trim(); // 购方电话
		if (StringUtils.isNotBlank(val)) {
            bs.setPurchaserPhone(val);
        }

        val = XlsxUtils.getStringCellValue(row.getCell(14)).trim(); // 购方开户银行 
		if (StringUtils.isNotBlank(val)) {
            bs.setBankName(val);
        }

        val = XlsxUtils.getStringCellValue(row.getCell(15)).trim(); // 购方银行账号
        if (StringUtils.isNotBlank(val)) {
            bs.setBankAccount(val);
        }

        val = XlsxUtils.getStringCellValue(row.getCell(16)).trim(); // 备注
        if (StringUtils.isNotBlank(val)) {
            bs.setRemark(val);
        }

        val = XlsxUtils.getStringCellValue(row.getCell(17)).trim(); // 含税折扣金额
        if (StringUtils.isNotBlank(val)) {
            // Only a negative discount is accepted; zero or positive values are reported as
            // errors.
            if(new BigDecimal(val).compareTo(new BigDecimal("0")) < 0) {
                bs.setOuterDiscountWithTax(new BigDecimal(val));
            }else{
                sb.append("第"+(i+1)+"行：含税折扣金额必须为负数；");
            }
        }

        val = XlsxUtils.getStringCellValue(row.getCell(18)).trim(); // 购方邮箱
        if (StringUtils.isNotBlank(val)) {
            bs.setEmail(val);
        }

        val = XlsxUtils.getStringCellValue(row.getCell(19)).trim(); // 是否享受政策
        if (StringUtils.isNotBlank(val)) {
            bs.setTaxPre(val);
        }else{
            sb.append("第"+(i+1)+"行：是否享受税收优惠政策为空；");
        }

        val = XlsxUtils.getStringCellValue(row.getCell(20)).trim(); // 税收优惠政策内容
        // Flag "1" requires the preferential-policy content; in every other case the content, even
        // blank, is stored as read.
        if (("1".equals(bs.getTaxPre()))&&StringUtils.isBlank(val)) {
            sb.append("第"+(i+1)+"行：享受税收优惠政策时，税收优惠政策内容必填；");
        }else{
            bs.setTaxPreCon(val);
        }

        val = XlsxUtils.getStringCellValue(row.getCell(21)).trim(); // 零税率标识
        if (StringUtils.isNotBlank(val)) {
            bs.setZeroTax(val);
        }

        return bs;
	}
}
