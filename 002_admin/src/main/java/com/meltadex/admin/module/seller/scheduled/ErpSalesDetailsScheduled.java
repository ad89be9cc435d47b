/*
 * Runs ERP sales-detail collation for every company over roughly the last month. It reads all
 * companies, computes one window from a month ago to now, and hands each company's org code with
 * that window to the ERP handler.
 */
package com.meltadex.admin.module.seller.scheduled;

import com.meltadex.admin.module.remote.handler.IErpSalesDetails;
import com.meltadex.admin.module.system.domain.SysCompany;
import com.meltadex.admin.module.system.service.SysCompanyService;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.quartz.DisallowConcurrentExecution;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.stereotype.Component;

@Component("erpSalesDetailsScheduled")
@DisallowConcurrentExecution
@EnableScheduling
public class ErpSalesDetailsScheduled {

    private static final Logger log = LoggerFactory.getLogger(ErpSalesDetailsScheduled.class);

    @Autowired
    private IErpSalesDetails erp;

    @Autowired
    private SysCompanyService sysCompanyService;

    public void salesDetailsCollation() {
        List<SysCompany> dList = sysCompanyService.list();
        Calendar cal = Calendar.getInstance();
        // The current instant is the end of the window.
        Date endDate = new Date(System.currentTimeMillis());
        cal.setTime(endDate);
        // 从一个月前到现在
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
        Date startDate = cal.getTime();
        // The window is computed once before the loop, so every company uses the same start and
        // end. An exception from one call ends the loop, and the remaining companies are not
        // processed.
        for (SysCompany sys : dList) {
            log.info("公司编码["+sys.getOrgCode()+"]定时器数据整理开始");
            erp.salesDetailsCollation(sys.getOrgCode(),startDate,endDate);
        }

    }

}
