/*
 * Serves ERP sales detail rows. Paged listing and counting go straight to the mapper. A remark
 * edit resets the row's processing state before saving, and export runs the mapper's list query
 * without a page to fill an XLSX sheet. The same ErpSalesDetails object acts as the filter for
 * list, count and export.
 */
package com.meltadex.admin.module.seller.service.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.meltadex.admin.common.constan.ErpDetailsConst;
import com.meltadex.admin.common.domain.JsonResult;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.common.utils.XlsxUtils;
import com.meltadex.admin.module.seller.domain.ErpSalesDetails;
import com.meltadex.admin.module.seller.mapper.ErpSellerDetailsMapper;
import com.meltadex.admin.module.seller.service.ErpSellerDetailsService;

import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * ERP销售明细
 */
@Service
public class ErpSellerDetailsServiceImpl extends ServiceImpl<ErpSellerDetailsMapper, ErpSalesDetails> implements ErpSellerDetailsService {

    private static final Logger log = LoggerFactory.getLogger(ErpSellerDetailsServiceImpl.class);

    @Autowired
    private ErpSellerDetailsMapper erpSellerDetailsMapper;

    @Override
    public PageResult<ErpSalesDetails> mainList(Page page, ErpSalesDetails details) {
        // page.getTotal() is read only after the mapper has run the paged query, because that
        // query is where MyBatis-Plus paging sets the total on the Page it was given.
        List<ErpSalesDetails> list = erpSellerDetailsMapper.mainList(page,details);
        return new PageResult<ErpSalesDetails>(page.getTotal(),list);
    }
    /**
     *  修改备注
     */
    @Override
    public JsonResult<?> updateErpSalesDetailsById(ErpSalesDetails info) {
        // Whatever the caller sent, the row is saved as unprocessed with the deal message 无,
        // overwriting the earlier result. Success is reported without checking how many rows were
        // updated.
        info.setDealMsg("无");
        info.setDealSign(ErpDetailsConst.DealSignType.TYPE_UNPROCESSED.getCode());
        erpSellerDetailsMapper.updateById(info);
        return JsonResult.succ("修改成功!");
    }
    /**
     *  导出Excel
     */
    @Override
    public XSSFWorkbook export(ErpSalesDetails info) {
        // A null Page is passed instead of a page, so this is the mainList query without paging.
        List<ErpSalesDetails> list = erpSellerDetailsMapper.mainList(null,info);

        // titles and props pair up by position, 17 entries each, so they must keep the same order
        // and length.
        String[] titles = new String[]{"ERP标识", "销方名称", "客户编号", "客户名称", "账户编号", "账户名称", "发票日期","单价","数量","税率","含税金额","事务处理类型"
        ,"大类","中类","小类","处理状态","异常原因"};
        String[] props = new String[]{"trxlineId", "sellerName", "customerCode", "customerName", "accountCode", "accountName", "invoiceDate","unitPrice","quantity",
                "taxRate","baseCurrencyAmount","typesName","lclassName","mclassName","sclassName","dealSign","dealMsg"};
        try {
            // A new formatter is created for each export call, and it is shared only by the cells
            // of that call.
            SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
            return XlsxUtils.createXlsx("sheet", titles, props, list, new XlsxUtils.CellValueInterceptor() {
                @Override
                public Object handler(String property,Object value) {
                    if(value==null || "".equals(value)){
                        return value;
                    }
                    if("dealSign".equals(property)){
                        // dealSign codes: 0 shows as 未处理, 1 as 已处理, and any other non-empty value,
                        // such as 2, as 异常.
                        if("0".equals(value.toString())){
                          return "未处理";
                        }else if("1".equals(value.toString())){
                            return "已处理";
                        }else{
                            return "异常";
                        }
                    }else if("invoiceDate".equals(property)){
                        // SimpleDateFormat.format(Object) accepts a Date or a Number; any other
                        // type throws IllegalArgumentException.
                        return date.format(value);

                    }
                    else{
                        return value.toString();
                    }
                }
            });
        } catch (Exception e) {
            // A failure is only logged, and the method then returns null, so callers must handle a
            // null workbook.
            log.error("", e);
        }
        return null;

    }

    @Override
    public int getCount(ErpSalesDetails sessionCondition) {
        return erpSellerDetailsMapper.getCount(sessionCondition);
    }
}
