/*
 * Contract for pushing sales detail content, which returns one SfyResult per outcome, and for
 * re-pushing one seller's details within a date range.
 */
package com.meltadex.admin.module.remote.handler;

import com.meltadex.admin.module.remote.domain.SfyResult;

import java.util.Date;
import java.util.List;

public interface IErpSalesDetails {

    List<SfyResult> pushSalesDetails(String content);

    /**
     * 重推销项明细数据
     * @param sellerCode
     * @param startDate
     * @param endDate
     */
    void salesDetailsCollation(String sellerCode,Date startDate, Date endDate);

}
