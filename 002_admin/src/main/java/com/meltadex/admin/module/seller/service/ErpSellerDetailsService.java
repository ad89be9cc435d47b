/*
 * Service contract for ErpSalesDetails: a paged query, a remark update that returns a JsonResult,
 * an XLSX export and a row count. Each of these takes an ErpSalesDetails, which serves either as
 * the filter or as the row being changed.
 */
package com.meltadex.admin.module.seller.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.meltadex.admin.common.domain.JsonResult;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.module.seller.domain.ErpSalesDetails;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 *
 *  ERP销售明细
 *
 */
public interface ErpSellerDetailsService  extends IService<ErpSalesDetails>{

    /**
     *  查询数据
     */
    PageResult<ErpSalesDetails> mainList(Page page, ErpSalesDetails details);
    /**
     *  修改备注
     */
    JsonResult<?> updateErpSalesDetailsById(ErpSalesDetails info);

    /**
     *  导出Excel
     */
    XSSFWorkbook export(ErpSalesDetails info);


    int getCount(ErpSalesDetails sessionCondition);
}
