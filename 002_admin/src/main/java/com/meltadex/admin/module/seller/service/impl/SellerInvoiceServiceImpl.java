/*
 * Serves seller invoice records through lookups and updates keyed by invoice code and number, a
 * paged listing and a spreadsheet export. Each method hands its query to the injected mapper. list
 * pairs the rows from the mapper with the total held by the same Page object. export turns the
 * mapper's export rows into a workbook, replacing coded columns with display names from the enum
 * lookups.
 */
package com.meltadex.admin.module.seller.service.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.meltadex.admin.common.constan.CallbackStatusEnum;
import com.meltadex.admin.common.constan.DataSourceEnum;
import com.meltadex.admin.common.constan.XInvoiceStatusEnum;
import com.meltadex.admin.common.constan.XInvoiceTypeEnum;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.common.utils.XlsxUtils;
import com.meltadex.admin.module.seller.domain.SellerInvoiceMain;
import com.meltadex.admin.module.seller.domain.vo.InvoiceMainVo;
import com.meltadex.admin.module.seller.mapper.SellerInvoiceMapper;
import com.meltadex.admin.module.seller.service.SellerInvoiceService;

import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SellerInvoiceServiceImpl extends ServiceImpl<SellerInvoiceMapper, SellerInvoiceMain> implements SellerInvoiceService {

    private static final Logger log = LoggerFactory.getLogger(SellerInvoiceServiceImpl.class);

    @Autowired
    private SellerInvoiceMapper sellerInvoiceMapper;

    /**
     * 根据发票代码,号码查询
     * @param invoiceCode
     * @param invoiceNo
     * @return
     */
    @Override
    public SellerInvoiceMain selectByInvoiceNoAndCode(String invoiceCode, String invoiceNo) {
        return sellerInvoiceMapper.selectByInvoiceNoAndCode(invoiceCode,invoiceNo);
    }

    @Override
    public boolean updateByInvoiceNoAndCode(SellerInvoiceMain sellerInvoiceMain) {
        // The boolean is whatever the mapper reports, passed through without any check here.
        return sellerInvoiceMapper.updateByInvoiceNoAndCode(sellerInvoiceMain);
    }


    @Override
    public PageResult<InvoiceMainVo> list(Page<InvoiceMainVo> page, InvoiceMainVo sellerInvoiceMain) {
        // The page object goes to the mapper together with the filter, and page.getTotal() is read
        // only after this call, so the total reflects this query.
        List<InvoiceMainVo> list= sellerInvoiceMapper.list(page,sellerInvoiceMain);
        return new PageResult<InvoiceMainVo>(page.getTotal(),list);
    }

    @Override
    public XSSFWorkbook export(InvoiceMainVo main) {
        List<InvoiceMainVo> list = sellerInvoiceMapper.listExport(main);
        // titles and propertys are parallel arrays: the header at index i labels the column filled
        // from the property at index i. Each holds 29 entries, so both arrays must be changed
        // together.
        String[] titles = {"销方名称", "销方税号", "购方名称"
                , "购方税号", "账户编号"
                , "发票类型", "发票状态", "发票代码"
                , "发票号码", "发票日期"
                , "不含税金额", "税额", "含税金额"
                , "备注", "购方地址", "购方电话"
                , "购方开户银行", "购方银行账号", "购方邮箱"
                , "上传失败原因", "结算单号"
                , "开票申请单号", "开票回传状态"
                , "作废申请单号", "作废回传状态"
                , "红冲申请单号", "红冲回传状态"
                , "数据来源", "开票人员"};
        String[] propertys = {"sellerName", "sellerTaxNo", "purchaserName"
                , "purchaserTaxNo", "accountCode"
                , "invoiceType", "status", "invoiceCode"
                , "invoiceNo", "paperDrewDate"
                , "amountWithoutTax", "taxAmount", "amountWithTax"
                , "remark", "purchaserAddress", "purchaserPhone"
                , "purchaserBankName", "purchaserBankAccount", "email"
                , "failMsg", "settlementNo"
                , "openNo", "openReturnStatus"
                , "cancelNo", "cancelReturnStatus"
                , "redrushNo", "redrushReturnStatus"
                , "dataSource", "updateUser"};
        try {
            return XlsxUtils.createXlsx("sheet",
                    titles,
                    propertys,
                    list,
                    new XlsxUtils.CellValueInterceptor() {
                        @Override
                        public Object handler(String property, Object value) {
                            // Null and empty-string values are returned unchanged, so blank cells
                            // skip every enum lookup. Any other value is either mapped by the enum
                            // for its property or written as its string form. For example, a
                            // non-null status is shown as
                            // XInvoiceStatusEnum.getName(value.toString()).
                            if (value != null && !"".equals(value)) {
                                if ("invoiceType".equals(property)) {
                                    return XInvoiceTypeEnum.getName(value.toString());
                                } else if ("status".equals(property)) {
                                    return XInvoiceStatusEnum.getName(value.toString());
                                } else if ("openReturnStatus".equals(property) ||
                                        "cancelReturnStatus".equals(property) ||
                                        "redrushReturnStatus".equals(property)) {
                                    // The three callback-status columns share one enum lookup.
                                    return CallbackStatusEnum.getName(value.toString());
                                } else if ("dataSource".equals(property)) {
                                    return DataSourceEnum.getName(value.toString());
                                } else {
                                    return value.toString();
                                }
                            }
                            return value;
                        }
                    }
            );
        } catch (Exception e) {
            // Any exception is logged and the method falls through to return null, so callers must
            // handle a null workbook.
            log.error("", e);
        }
        return null;
    }
}
