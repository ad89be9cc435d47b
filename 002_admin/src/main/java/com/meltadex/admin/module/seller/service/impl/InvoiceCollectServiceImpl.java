/*
 * Builds the invoicing-and-collection reports. mainList merges ERP sales rows, each filled with
 * its invoice amounts, with invoice rows from sources 02 and 04. It computes each row's invoiced
 * total, and for ERP rows only the uninvoiced remainder, then pages the merged list in memory.
 * receiptReport pages receipt rows in the database and adds used and unused amounts to each row.
 * Both exports call their list method with page 1 of size 100000 and write the rows to an XLSX
 * sheet.
 */
package com.meltadex.admin.module.seller.service.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.common.utils.XlsxUtils;
import com.meltadex.admin.module.seller.domain.InvoiceCollect;
import com.meltadex.admin.module.seller.mapper.InvoiceCollectMapper;
import com.meltadex.admin.module.seller.service.InvoiceCollectService;

import java.math.BigDecimal;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class InvoiceCollectServiceImpl extends ServiceImpl<InvoiceCollectMapper, InvoiceCollect> implements InvoiceCollectService{

    private static final Logger log = LoggerFactory.getLogger(InvoiceCollectServiceImpl.class);

    @Autowired
    private InvoiceCollectMapper invoiceCollectMapper;

    @Override
    public PageResult<InvoiceCollect> mainList(Page page, InvoiceCollect details) {
        // ERP rows come first. Each row is tagged with source 01 and given the query's dataDate
        // before it is passed to selectInvoiceList to fetch its invoice amounts.
        List<InvoiceCollect> erpList = invoiceCollectMapper.selectErpList(details);
            for(InvoiceCollect entity : erpList){
                entity.setDataSource("01");
                entity.setDataDate(details.getDataDate());
                List<InvoiceCollect> erpInvoiceList = invoiceCollectMapper.selectInvoiceList(entity);
                // If several invoice rows come back, each one overwrites the nine amount fields in
                // turn, so the values of the last row are kept. If none come back, the ERP row
                // keeps what selectErpList returned.
                if(null != erpInvoiceList && erpInvoiceList.size()>0){
                    for(InvoiceCollect temp : erpInvoiceList){
                        entity.setEleInvoiceAmount(temp.getEleInvoiceAmount());
                        entity.setEleCancelAmount(temp.getEleCancelAmount());
                        entity.setEleRedAmount(temp.getEleRedAmount());
                        entity.setGeneralInvoiceAmount(temp.getGeneralInvoiceAmount());
                        entity.setGeneralCancelAmount(temp.getGeneralCancelAmount());
                        entity.setGeneralRedAmount(temp.getGeneralRedAmount());
                        entity.setSpecialInvoiceAmount(temp.getSpecialInvoiceAmount());
                        entity.setSpecialCancelAmount(temp.getSpecialCancelAmount());
                        entity.setSpecialRedAmount(temp.getSpecialRedAmount());
                    }
                }
            }
            // The caller's query object is reused as the filter: its dataSource is set to 02 and
            // then to 04, so on return it holds 04.
            details.setDataSource("02");
        List<InvoiceCollect> oaInvoiceList = invoiceCollectMapper.selectInvoiceList(details);
        details.setDataSource("04");
        List<InvoiceCollect> importInvoiceList = invoiceCollectMapper.selectInvoiceList(details);
        erpList.addAll(oaInvoiceList);
        erpList.addAll(importInvoiceList);
            // Every row, whatever its source, must carry non-null amounts here, since
            // BigDecimal.add throws on null. Example: electronic 100, electronic red 10, general
            // 50 and the rest 0 give a sumAmount of 160. Cancelled amounts are left out.
            for(InvoiceCollect temp : erpList){
                // 已开金额合计不含作废金额
                BigDecimal sumAmount = temp.getEleInvoiceAmount()
                        .add(temp.getEleRedAmount())
                        .add(temp.getGeneralInvoiceAmount())
                        .add(temp.getGeneralRedAmount())
                        .add(temp.getSpecialInvoiceAmount())
                        .add(temp.getSpecialRedAmount());
                temp.setSumAmount(sumAmount);
                // Only ERP rows get a remainder: a baseCurrencyAmount of 500 minus a sumAmount of
                // 160 gives 340. Rows from 02 and 04 get null.
                if("01".equals(temp.getDataSource())){
                    temp.setNotInvoiceAmount(temp.getBaseCurrencyAmount().subtract(sumAmount));
                }else{
                    temp.setNotInvoiceAmount(null);
                }
            }
        // Paging is done in memory: page 3 of size 20 gives fromIndex 40 and toIndex 60. With 45
        // rows, toIndex is cut to 45, which yields rows 40-44. A page past the end gets an empty
        // list. current must be at least 1, or fromIndex turns negative.
        long current = page.getCurrent();
        long pageSize = page.getSize();
        int fromIndex = new Long(pageSize * (current - 1)).intValue();
        int toIndex = new Long(fromIndex+pageSize).intValue();
        int size = erpList.size();
         if(toIndex>=size){
             toIndex=size;
         }
         if(fromIndex>size){
             fromIndex=size;
         }
        List<InvoiceCollect> list = erpList.subList(fromIndex, toIndex);
        // The total is the size of the merged list, since this Page was never given to a paged
        // query.
        return new PageResult<InvoiceCollect>(erpList.size(),list);
    }

    @Override
    public XSSFWorkbook export(InvoiceCollect collect) {
        // Page 1 of size 100000 covers the whole report; rows beyond 100000 are not exported. The
        // 16 titles pair with the 16 props by position.
        Page<InvoiceCollect> page=new Page();
        page.setCurrent(1);
        page.setSize(100000);
        PageResult<InvoiceCollect> result=mainList(page,collect);
        List<InvoiceCollect> list = result.getData();
        String[] titles = new String[]{"来源", "销方编码", "客户编号", "账户编号", "本月ERP销售（金额）",
                "已开票金额（专票）", "已开票金额（普票）","已开票金额（电票）","红冲金额（专票）","红冲金额（普票）","红冲金额（电票）"
                ,"作废金额（专票）","作废金额（普票）","作废金额（电票）","已开金额合计","本月ERP未开票金额"};
        String[] props = new String[]{"dataSource", "sellerCode", "customerCode", "accountCode", "baseCurrencyAmount",
                "specialInvoiceAmount","generalInvoiceAmount","eleInvoiceAmount","specialRedAmount","generalRedAmount",
                "eleRedAmount","specialCancelAmount","generalCancelAmount","eleCancelAmount","sumAmount","notInvoiceAmount"};
        try {
            return XlsxUtils.createXlsx("sheet", titles, props, list, new XlsxUtils.CellValueInterceptor() {
                @Override
                public Object handler(String property,Object value) {
                    if(value==null || "".equals(value)){
                        return value;
                    }
                    // Source codes map to labels: 01 to ERP, 02 to OA, 04 to 手工导入, and any other
                    // non-empty code to X计划. The null notInvoiceAmount of non-ERP rows is passed
                    // through as null by the check above.
                    if("dataSource".equals(property)){
                        if("01".equals(value.toString())){
                            return "ERP";
                        }else if("02".equals(value.toString())){
                            return "OA";
                        }else if("04".equals(value.toString())){
                            return "手工导入";
                        }else{
                            return "X计划";
                        }
                    }else{
                        return value.toString();
                    }
                }
            });
        } catch (Exception e) {
            log.error("", e);
        }
        return null;
    }

    @Override
    public PageResult<InvoiceCollect> receiptReport(Page initPage, InvoiceCollect collect) {
        // Here paging happens in the query itself: findImportAmount receives initPage, and its
        // total is read afterwards.
        List<InvoiceCollect> importList = invoiceCollectMapper.findImportAmount(initPage,collect);
        for(InvoiceCollect entity : importList){
                // This is one extra query per row. A null result counts as 0, so a receiptAmount
                // of 1000 with nothing used gives a notUsedAmount of 1000. receiptAmount must be
                // non-null.
                BigDecimal usedAmount =   invoiceCollectMapper.selectUsedAmount(entity);
               if(null==usedAmount){
                   usedAmount=new BigDecimal("0");
               }
               entity.setUsedAmount(usedAmount);
               entity.setNotUsedAmount(entity.getReceiptAmount().subtract(usedAmount));
        }

        return new PageResult<InvoiceCollect>(initPage.getTotal(),importList);
    }

    @Override
    public XSSFWorkbook exportReceiptReport(InvoiceCollect collect) {
        // Same whole-report convention as export: page 1 of size 100000, with failures logged and
        // null returned.
        Page<InvoiceCollect> page=new Page();
        page.setCurrent(1);
        page.setSize(100000);
        PageResult<InvoiceCollect> result=receiptReport(page,collect);
        List<InvoiceCollect> list = result.getData();
        String[] titles = new String[]{"收款方", "客户编号", "客户名称", "账户编号", "已导入收款金额（对公）",
                "已使用收款金额（对公）", "未使用收款金额（对公）"};
        String[] props = new String[]{"orgName", "customerCode", "customerName", "accountCode", "receiptAmount",
                "usedAmount","notUsedAmount"};
        try {
            // Values go to the sheet as they are, with no label mapping and no text conversion.
            return XlsxUtils.createXlsx("sheet", titles, props, list, new XlsxUtils.CellValueInterceptor() {
                @Override
                public Object handler(String property,Object value) {
                    return value;
                }
            });
        } catch (Exception e) {
            log.error("", e);
        }
        return null;
    }
}
