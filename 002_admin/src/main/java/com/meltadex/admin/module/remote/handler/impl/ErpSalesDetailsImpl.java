/*
 * Receives ERP sales-income detail rows as a JSON array, validates and normalises each one, and
 * batch-inserts the accepted rows as unprocessed, returning one result per row or a single failure
 * result. A separate collation run loads the unprocessed rows, optionally narrowed by seller and
 * invoice-date range, and scores each row against every collation rule by weighted filter matches.
 * The best-scoring rule is turned into a collation entry. Entries that pass the required-field
 * checks are inserted, and each handled detail gets a status update; both are saved through the
 * Spring bean so that save runs in a transaction. The class-code prefixes added on push are the
 * values the collation later copies into an entry's volun code.
 */
package com.meltadex.admin.module.remote.handler.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.mysql.jdbc.exceptions.jdbc4.MySQLIntegrityConstraintViolationException;
import com.meltadex.admin.common.constan.ErpDetailsConst;
import com.meltadex.admin.common.constan.QuantityUnitEnum;
import com.meltadex.admin.common.utils.CxtUtil;
import com.meltadex.admin.module.remote.domain.SfyResult;
import com.meltadex.admin.module.remote.handler.IErpSalesDetails;
import com.meltadex.admin.module.ruleConfig.domain.CollationRule;
import com.meltadex.admin.module.ruleConfig.domain.CollationRuleFilter;
import com.meltadex.admin.module.ruleConfig.domain.CollationRuleValue;
import com.meltadex.admin.module.ruleConfig.mapper.CollationRuleMapper;
import com.meltadex.admin.module.seller.domain.ErpSalesDetails;
import com.meltadex.admin.module.seller.domain.ErpSalesDetailsCollation;
import com.meltadex.admin.module.seller.mapper.ErpSalesDetailsMapper;
import com.calnelor.apollo.utils.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * erp销售收入明细表 服务实现类
 * </p>
 */

@Service
public class ErpSalesDetailsImpl implements IErpSalesDetails {
    /**
     * Used only to log push failures and collation progress.
     */
    private static Logger logger = LoggerFactory.getLogger(ErpSalesDetailsImpl.class);
    /**
     * Thread-safe formatter shared by concurrent collation runs in buildCollation.
     */
    private static final FastDateFormat SDF = FastDateFormat.getInstance("yyyyMMdd");

    /**
     * Handles both the raw detail rows and the collation output rows, including the batch insert
     * and status update calls.
     */
    @Autowired
    private ErpSalesDetailsMapper erpSalesDetailsMapper;
    /**
     * Supplies the full rule list, with its filters and values, that calc scores against.
     */
    @Autowired
    private CollationRuleMapper collationRuleMapper;

    /**
     * erp销售收入明细调用
     *
     * @param inJson
     * @return
     */
    @Override
    public List<SfyResult> pushSalesDetails(String inJson) {

        JSONArray jsonList = JSON.parseArray(inJson);
        List<SfyResult> resultList = new ArrayList<>();
        SfyResult result = new SfyResult();

        // Only 1 to 5000 rows are accepted. An empty array or a larger one goes to the else
        // branch, which reports the actual count.
        if (jsonList.size() > 0 && jsonList.size() <= 5000) {
            List<JSONObject> dataList = jsonList.toJavaList(JSONObject.class);
            List<ErpSalesDetails> dList = new ArrayList<>();
            // A factory is built on each call, and its one validator then checks every row against
            // the constraints declared on ErpSalesDetails.
            ValidatorFactory factory= Validation.buildDefaultValidatorFactory();
            Set<ConstraintViolation<ErpSalesDetails>> validResult = null;
            Validator validator=factory.getValidator();
            // Copied into each row's result so the caller can match results to the rows it sent,
            // including rows that failed validation.
            String trxlineId = "";
            for (int i = 0; i < jsonList.size(); i++) {
                result = new SfyResult();
                JSONObject jsonObject = dataList.get(i);

                // Fastjson maps the JSON keys onto the entity before validation, so unknown keys
                // are dropped and type mismatches surface here rather than in the validator.
                ErpSalesDetails details = JSONObject.toJavaObject(jsonObject, ErpSalesDetails.class);
                StringBuffer sb = new StringBuffer("");
                validResult = validator.validate(details);

                if (!validResult.isEmpty()) {
                    //  对校验错误信息进行set
                    setMainErrorMessage(sb, validResult);
                }

                //  设置trxlineId
                trxlineId = details.getTrxlineId();

                // An empty buffer means no constraint was violated. Only such rows are normalised
                // and queued for insert; failed rows keep their violation text as the result
                // message.
                if ("".equals(sb.toString())) {
                    details.setDealSign(ErpDetailsConst.DealSignType.TYPE_UNPROCESSED.getCode());
                    // Strips single quotes from tax number and bank account; a null value stays null.
                    details.setPurchaserTaxno(StringUtils.replace(details.getPurchaserTaxno(), "'", ""));
                    // Like the tax number, the bank account is stored without quotes, and
                    // buildCollation later copies both unchanged.
                    details.setBankAccount(StringUtils.replace(details.getBankAccount(), "'", ""));
                    //为物料大、中、小类编码添加前缀，小类编码格式为：S-中类.小类；中类编码格式为：M-中类；大类编码格式为：L-大类
                    if (!"".equals(StringUtil.nullDefaultValue(details.getSclassCode()))&&!"".equals(StringUtil.nullDefaultValue(details.getMclassCode()))&&!StringUtil.nullDefaultValue(details.getSclassCode()).startsWith("S-"))
                        details.setSclassCode("S-" + details.getMclassCode() + "." + details.getSclassCode());
                    // The small-class code must be prefixed before this line changes the
                    // middle-class code. Otherwise it would be built from an already prefixed
                    // value, for example "S-M-12.34" instead of "S-12.34". The startsWith checks
                    // keep codes that already carry their prefix from being prefixed twice.
                    if (!"".equals(StringUtil.nullDefaultValue(details.getMclassCode()))&&!StringUtil.nullDefaultValue(details.getMclassCode()).startsWith("M-"))
                        details.setMclassCode("M-" + details.getMclassCode());
                    if (!"".equals(StringUtil.nullDefaultValue(details.getLclassCode()))&&!StringUtil.nullDefaultValue(details.getLclassCode()).startsWith("L-"))
                        details.setLclassCode("L-" + details.getLclassCode());
                    //typesCode、categoryCode编码前加所属板块编码及一个"-"
                    if (!"".equals(StringUtil.nullDefaultValue(details.getTypesCode())))
                        details.setTypesCode(details.getAscription() + "-" + details.getTypesCode());
                    // Unlike the class codes, typesCode and categoryCode have no prefix check, so
                    // any non-empty value gets the ascription prefix. A null ascription produces
                    // the text "null-".
                    if (!"".equals(StringUtil.nullDefaultValue(details.getCategoryCode())))
                        details.setCategoryCode(details.getAscription() + "-" + details.getCategoryCode());
                    // Rows are only collected here; nothing is written until every row has been
                    // checked.
                    dList.add(details);
                    result.setResult(SfyResult.SUCC);
                } else {
                    result.setResult(SfyResult.FAIL);
                }
                // A successful row carries an empty message.
                result.setResultMsg(sb.toString());
                result.setTrxlineId(trxlineId);
                resultList.add(result);
            }
            // All accepted rows go in one batch insert, so a single failing row rejects the whole
            // batch.
            try {
                if (dList.size() > 0)
                    erpSalesDetailsMapper.batchInsert(dList);
            } catch (Exception e) {
                // On failure the per-row results are discarded. The one returned result is the
                // object from the last loop pass, overwritten with the failure and with its
                // trxlineId cleared.
                resultList = new ArrayList<>();
                result.setResult(SfyResult.FAIL);
                result.setTrxlineId(null);
                //唯一键冲突时从异常信息中取出重复的trxlineId
                if (e instanceof DuplicateKeyException || e instanceof MySQLIntegrityConstraintViolationException) {
                    String str = e.getCause().toString();
                    // The duplicate value is cut out of the driver message. For "Duplicate entry
                    // 'A1' for key 'uk'" the substring is "Duplicate entry 'A1", and the replace
                    // below leaves "A1".
                    str = str.substring(str.indexOf("Duplicate entry '"), str.indexOf("' for key"));
                    result.setResultMsg("ERP销售收入明细推送失败，存在重复的trxlineId：" + str.replace("Duplicate entry '", ""));
                } else {
                    // The cause is concatenated as text, so an exception without a cause reports
                    // "null".
                    result.setResultMsg("ERP销售收入明细推送失败：" + e.getCause());
                }
                resultList.add(result);
                logger.info("ERP销售收入明细推送失败：" + e.getMessage());
            }
        } else {
            // An out-of-range size returns this single failure result.
            result.setResult(SfyResult.FAIL);
            result.setResultMsg("ERP销售收入明细推送失败：数据量不符合接口要求，当前数据量为" + jsonList.size() + "条");
            resultList.add(result);
        }
        return resultList;
    }

    /**
     * Each violation message is followed by a full-width semicolon. The order follows the Set's
     * iteration, so it is not fixed between runs.
     */
    protected void setMainErrorMessage(StringBuffer sb, Set<ConstraintViolation<ErpSalesDetails>> resultDetails) {
        for (ConstraintViolation<ErpSalesDetails> cv : resultDetails) {
            sb.append(cv.getMessage() + "；");
        }
    }

    /**
     * @title: 销售收入明细数据整理
     */
    @Override
    public void salesDetailsCollation(String sellerCode, Date startDate, Date endDate) {
        long start = System.currentTimeMillis();
        QueryWrapper queryWrapper = new QueryWrapper();
        // Only unprocessed rows are counted. The seller filter is applied only when a code is
        // given, and the date filter only when both dates are given.
        queryWrapper.eq("deal_sign", ErpDetailsConst.DealSignType.TYPE_UNPROCESSED.getCode());
        if (StringUtils.isNotEmpty(sellerCode))
            queryWrapper.eq("seller_code", sellerCode);
        if (null != startDate && null != endDate)
            queryWrapper.between("invoice_date", startDate, endDate);
        // The count is only a guard against loading rules when there is no work; calc queries the
        // rows again with the same criteria.
        int count = erpSalesDetailsMapper.selectCount(queryWrapper);
        if (count == 0) {
            logger.info("暂无可整理的ERP销售收入明细！");
        } else {


            // 处理逻辑
            List<CollationRule> ruleList = collationRuleMapper.findAllCollation();
            // Rules are loaded once per run and shared by every detail row that calc scores.
            calc(ruleList, sellerCode, startDate, endDate);

            logger.info("数据整理结束,用时" + (System.currentTimeMillis() - start) + "ms");
        }
    }

    /**
     * 计算
     * 按权重为每条未处理明细匹配整理规则，并分批保存整理结果
     *
     * @param ruleList
     * @param inSellerCode
     */
    private void calc(List<CollationRule> ruleList, String inSellerCode, Date startDate, Date endDate) {
        // The same filters as the count query are passed, so this returns the rows the count saw,
        // plus any that became unprocessed in between.
        List<ErpSalesDetails> dList = erpSalesDetailsMapper.selectListByDealSign(ErpDetailsConst.DealSignType.TYPE_UNPROCESSED.getCode(),
                inSellerCode, startDate, endDate);
        List<ErpSalesDetailsCollation> insertList = new ArrayList<>();
        List<ErpSalesDetails> updateList = new ArrayList<>();
        if (dList.size() > 0) {
            for (ErpSalesDetails e : dList) {
                Long id = e.getId();
                //待整理明细的所有属性
                String sellerCode = StringUtil.nullDefaultValue(e.getSellerCode());
                String customerType = StringUtil.nullDefaultValue(e.getCustomerType());
                String accountType = StringUtil.nullDefaultValue(e.getAccountType());
                String customerCode = StringUtil.nullDefaultValue(e.getCustomerCode());
                String accountCode = StringUtil.nullDefaultValue(e.getAccountCode());
                String typesCode = StringUtil.nullDefaultValue(e.getTypesCode());
                String lclassCode = StringUtil.nullDefaultValue(e.getLclassCode());
                String mclassCode = StringUtil.nullDefaultValue(e.getMclassCode());
                String sclassCode = StringUtil.nullDefaultValue(e.getSclassCode());
                String categoryCode = StringUtil.nullDefaultValue(e.getCategoryCode());

                //数组中元素的顺序必须与相应权重和匹配规则中的类型一致
                String[] dataArr = {sellerCode, customerType, accountType,
                        customerCode, accountCode, typesCode,
                        lclassCode, mclassCode, sclassCode, categoryCode};
                //根据数组元素索引来决定权重
                int[] weightsArr = {1, 1000, 2000, 3000, 4000, 300, 50, 100, 200, 10};

                //变量初始化
                CollationRule cr = new CollationRule();
                // matchNum is the best score so far. A filter that matches adds the weight of its
                // attribute, and accountCode (4000) outranks customerCode (3000), accountType
                // (2000) and customerType (1000), which all outrank the product-code weights, with
                // sellerCode lowest at 1. For example, a rule matching sellerCode and accountCode
                // scores 4001.
                int matchNum = 0;
                // Declared per detail and not reset between rules, so a general-type hit in any
                // rule evaluated for this detail sets it, even if that rule is not the one chosen.
                boolean customerSign = false;
                //筛选类型属于02、03、04、05的条件为通用条件，命中时标记customerSign
                List<String> generalList = Arrays.asList("02", "03", "04", "05");

                // Every rule is scored. Because only a strictly higher score replaces the current
                // choice, ties keep the rule that comes first in the list.
                for (int i = 0; i < ruleList.size(); i++) {
                    CollationRule tempCr = ruleList.get(i);
                    boolean match = true;
                    int tempMatch = 0;
                    List<CollationRuleFilter> filterList = tempCr.getFilterList();
                    // Evaluation stops at the first filter that fails. A filter with no values
                    // leaves match unchanged and adds no weight.
                    for (int k = 0; k < filterList.size() && match; k++) {
                        CollationRuleFilter crFilter = filterList.get(k);
                        String filterType = crFilter.getFilterType();
                        // filterType is a 1-based position into dataArr and weightsArr, so "01" is
                        // sellerCode and "10" is categoryCode; a type outside 1..10 throws
                        // ArrayIndexOutOfBoundsException and a non-numeric type throws
                        // NumberFormatException.
                        int index = Integer.parseInt(filterType) - 1;
                        String logicalSign = crFilter.getLogicalSign();
                        List<CollationRuleValue> valueList = crFilter.getValueList();
                        if (valueList.size() > 0) {
                            for (int j = 0; j < valueList.size(); j++) {
                                CollationRuleValue crValue = valueList.get(j);
                                String filterValue = crValue.getFilterValue();
                                // Equality: the first equal value matches, adds the weight once
                                // and breaks. If no value is equal, the last comparison leaves
                                // match false.
                                if ("01".equals(logicalSign)) {
                                    if (dataArr[index].equals(filterValue)) {
                                        match = true;
                                        tempMatch += weightsArr[index];
                                    } else {
                                        match = false;
                                    }
                                } else if ("02".equals(logicalSign)) {
                                    if (dataArr[index].equals(filterValue)) {
                                        match = false;
                                        break;
                                    } else {
                                        match = true;
                                    }
                                } else {
                                    // Any other logical sign, including null, is a prefix test. An
                                    // empty filter value matches every attribute, since every
                                    // string starts with "".
                                    if (dataArr[index].startsWith(filterValue)) {
                                        match = true;
                                        tempMatch += weightsArr[index];
                                    } else {
                                        match = false;
                                    }
                                }
                                // For equality and prefix filters the value loop stops at the
                                // first hit, so a filter adds its weight at most once.
                                if (!"02".equals(logicalSign)) {
                                    if (match && generalList.contains(filterType)) {
                                        customerSign = true;
                                    }
                                    if (match)
                                        break;
                                }
                            }
                            if ("02".equals(logicalSign)) {
                                if (match) {
                                    tempMatch += weightsArr[index];
                                    if (match && generalList.contains(filterType)) {
                                        customerSign = true;
                                    }
                                }
                            }
                        }
                    }
                    // A rule must both pass all its filters and score above zero. A rule with no
                    // filters, or with only empty value lists, can never be chosen.
                    if (tempMatch > matchNum && match) {
                        matchNum = tempMatch;
                        cr = tempCr;
                    }
                }

                // When no rule was chosen, cr is still the empty instance created above and is
                // detected by its blank rule name. A chosen rule whose name is blank is treated
                // the same way.
                if (cr == null || StringUtils.isBlank(cr.getRuleName())) {
                    ErpSalesDetails updateBean = new ErpSalesDetails();
                    updateBean.setId(id);
                    updateBean.setDealSign(2);
                    updateBean.setDealMsg("未能匹配整理规则");
                    updateList.add(updateBean);
                } else {
                    //匹配权重为1且命中了通用条件时，该明细不做处理
                    if ((customerSign || matchNum != 1) && matchNum == 1) {
                        continue;
                    }
                    // The entry is built before validation, because the checks read the entry's
                    // derived fields rather than the raw detail.
                    ErpSalesDetailsCollation entry = buildCollation(e, cr, insertList);
                    ErpSalesDetails updateBean = new ErpSalesDetails();
                    //含税金额非负时校验必填信息
                    String dealMsg = "";
                    // Negative amounts skip the required-field checks and are always inserted. A
                    // null base-currency amount throws NullPointerException here.
                    if (entry.getAmountWithTax().compareTo(BigDecimal.ZERO)>=0) {
                        dealMsg = validate(entry);
                    }
                    updateBean.setId(id);
                    // Status 1 is overwritten with 2 when validation returns a message. Only an
                    // entry with no message is queued for insert, while every detail gets its
                    // status update.
                    updateBean.setDealSign(1);
                    if (!"".equals(dealMsg)) {
                        updateBean.setDealSign(2);
                        updateBean.setDealMsg(dealMsg);
                    } else {
                        insertList.add(entry);
                    }
                    updateList.add(updateBean);
                }
            }
            // Batching depends only on the insert count: with 1000 or fewer inserts, everything,
            // including a longer update list, is saved in one call.
            if (insertList.size() > 0 || updateList.size() > 0) {
                if (insertList.size() > 1000)//每批次不大于1000条
                {
                    List<ErpSalesDetailsCollation> subList1 = null;
                    List<ErpSalesDetails> subList2 = null;
                    // updateList可能多于insertList，按两者中较大的长度分批，保证全部保存
                    for (int i = 0; i < Math.max(insertList.size(), updateList.size()); i += 1000) {
                        // Math.min keeps the start inside the list, so once a list is used up its
                        // slice is empty rather than throwing.
                        subList1 = insertList.subList(Math.min(i, insertList.size()), i + 1000 > insertList.size() ? insertList.size() : i + 1000);
                        subList2 = updateList.subList(Math.min(i, updateList.size()), i + 1000 > updateList.size() ? updateList.size() : i + 1000);
                        // 经代理调用，使每批的插入与状态更新在同一事务中
                        CxtUtil.getBean("erpSalesDetailsImpl", ErpSalesDetailsImpl.class).save(subList1, subList2);
                    }
                } else
                    CxtUtil.getBean("erpSalesDetailsImpl", ErpSalesDetailsImpl.class).save(insertList, updateList);
            }

        }
    }

    /**
     * 保存收入明细
     *
     * @param insertList
     * @param updateList
     */
    @Transactional(rollbackFor = Exception.class)
    public void save(List<ErpSalesDetailsCollation> insertList, List<ErpSalesDetails> updateList) {
        // 插入新增的数据
        if (insertList.size() > 0)
            erpSalesDetailsMapper.batchInsertCollation(insertList);
        // 更新被处理完成的数据
        if (updateList.size() > 0)
            erpSalesDetailsMapper.batchUpdateStatus(updateList);
    }


    /**
     * Returns an empty string when every check passes. Otherwise it returns all failed checks in
     * order, prefixed with the rule name, and calc stores that text as the detail's deal message.
     */
    private String validate(ErpSalesDetailsCollation e) {
        // 判断维度等必填字段是否为空
        StringBuffer dealMsg = new StringBuffer("");
        if (StringUtils.isBlank(e.getVolunCode()))
            dealMsg.append("物料大、中、小类无值；");
        if (StringUtils.isBlank(e.getItemName()))
            dealMsg.append("货物或应税劳务名称不能为空；");
        if (StringUtils.isBlank(e.getPurchaserName()))
            dealMsg.append("购方名称不能为空；");
        // 专票需校验购方信息
        if ("s".equals(e.getInvoiceType()) || "se".equals(e.getInvoiceType())) {
            if (StringUtils.isBlank(e.getPurchaserTaxNo()))
                dealMsg.append("专票必填，购方税号不能为空；");
            if (StringUtils.isBlank(e.getBankName()))
                dealMsg.append("专票必填，购方银行不能为空；");
            if (StringUtils.isBlank(e.getBankAccount()))
                dealMsg.append("专票必填，购方银行账号不能为空；");
            if (StringUtils.isBlank(e.getPurchaserPhone()))
                dealMsg.append("专票必填，购方电话不能为空；");
            if (StringUtils.isBlank(e.getPurchaserAddress()))
                dealMsg.append("专票必填，购方地址不能为空；");
        }
        if (dealMsg.length() > 0)
            dealMsg.insert(0, "整理规则[" + e.getRuleName() + "]");
        return dealMsg.toString();
    }

    /**
     * 构建整理后结果集
     *
     * @param e
     * @param cr
     * @param insertList
     */
    private ErpSalesDetailsCollation buildCollation(ErpSalesDetails e, CollationRule cr, List<ErpSalesDetailsCollation> insertList) {
        // Priority and the open flag come from the rule and a constant; the rest is copied from
        // the detail or chosen by the rule's option codes below.
        ErpSalesDetailsCollation entity = new ErpSalesDetailsCollation();
        //规则优先级
        entity.setPriority(cr.getPriority());
        //是否打开
        entity.setIsOpened("N");

        // 拷贝明细中的客户、科目、订单类型等字段
        entity.setCustomerType(e.getCustomerType());
        entity.setCustomerCode(e.getCustomerCode());
        entity.setCustomerName(e.getCustomerName());
        entity.setAccountType(e.getAccountType());
        entity.setAccountCode(e.getAccountCode());
        entity.setAccountName(e.getAccountName());
        entity.setOrderTypeCode(e.getOrderTypeCode());
        entity.setOrderTypeName(e.getOrderTypeName());
        entity.setTypesCode(e.getTypesCode());
        entity.setTypesName(e.getTypesName());
        //是否是项目
        entity.setProjectSign(e.getProjectSign());

        entity.setSellerCode(e.getSellerCode());
        // 购方信息
        entity.setPurchaserTaxNo(e.getPurchaserTaxno());
        entity.setPurchaserName(e.getPurchaserName());
        entity.setPurchaserAddress(e.getPurchaserAddr());
        entity.setPurchaserPhone(e.getPurchaserPhone());
        entity.setBankName(e.getBankName());
        entity.setBankAccount(e.getBankAccount());
        entity.setEmail(e.getEmail());

        //设置invoiceType
        entity.setInvoiceType(e.getInvoiceType());
        //设置volunCode，itemName
        String billingContent = cr.getBillingContent();
        // Codes 01 to 03 take the large, middle or small class, carrying the L-, M- or S- prefix
        // added on push. Any other code uses the rule's own content and name.
        if ("01".equals(billingContent)) {
            entity.setVolunCode(e.getLclassCode());
            entity.setItemName(e.getLclassName());
        } else if ("02".equals(billingContent)) {
            entity.setVolunCode(e.getMclassCode());
            entity.setItemName(e.getMclassName());
        } else if ("03".equals(billingContent)) {
            entity.setVolunCode(e.getSclassCode());
            entity.setItemName(e.getSclassName());
        } else {
            entity.setVolunCode(cr.getDefineBillingContent());
            entity.setItemName(cr.getDefineBillingContentName());
        }

        //设置itemSpec
        String itemSpecType = cr.getSpecification();
        // The item spec comes from the description, customer PO or order number for codes 01 to
        // 03. Any other code uses the rule's fixed specification.
        if ("01".equals(itemSpecType)) {
            entity.setItemSpec(e.getDescription());
        } else if ("02".equals(itemSpecType)) {
            entity.setItemSpec(e.getCustomerPo());
        } else if ("03".equals(itemSpecType)) {
            entity.setItemSpec(e.getOrderNo());
        } else
            entity.setItemSpec(cr.getDefineSpecification());
        //设置quantityUnit
        String unitType = cr.getUnit();
        // With a unit code other than 01 or 02, the quantity unit is left unset.
        if ("01".equals(unitType))
            entity.setQuantityUnit(e.getUnit());
        else if ("02".equals(unitType))
            entity.setQuantityUnit(QuantityUnitEnum.getName(cr.getDefineUnit()));

        entity.setTaxRate(e.getTaxRate());
        //信息整理的时候两字段一致，即全部未开票
        entity.setAmountWithTax(e.getBaseCurrencyAmount());
        entity.setOpenedAmount(BigDecimal.ZERO);
        entity.setUnopenAmount(e.getBaseCurrencyAmount());
        //设置quantityType，取规则中的数量类型
        String quantityType = cr.getQuantity();
        entity.setQuantityType(quantityType);
        String unitPriceType = cr.getUnitPrice();
        entity.setUnitPrice(e.getUnitPrice());  //单价皆为原单价
        // For a unit price type of 02 the detail's price is replaced by the rule's fixed price;
        // for any other type it is kept.
        if ("02".equals(unitPriceType))
            entity.setUnitPrice(cr.getDefineUnitPrice());    //单价类型为固定值时取规则自定义单价

        entity.setQuantity(e.getQuantity());
        //数量为空且金额非负时，数量取1
        if (e.getQuantity() == null) {
            // A missing quantity becomes 1 only for non-negative amounts. A negative amount keeps
            // a null quantity, and a null amount throws here.
            if (e.getBaseCurrencyAmount().compareTo(BigDecimal.ZERO) >= 0) {
                entity.setQuantity(BigDecimal.ONE);
            }
        }

        //设置unitPriceType
        entity.setUnitPriceType(unitPriceType);

        //数据月份
        String dataMonth = SDF.format(e.getInvoiceDate());
        // The yyyyMMdd pattern makes this an eight-digit year-month-day integer, not just a month.
        entity.setDataMonth(Integer.parseInt(dataMonth));
        //启用的规则名称
        entity.setRuleName(cr.getRuleName());
        return entity;
    }
}
