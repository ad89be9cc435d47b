/*
 * Queries InvoiceCollect rows, with the filter always bound as "item". It offers a paged main list
 * and a paged import-amount list, where the Page argument drives MyBatis-Plus pagination. It also
 * offers a summed used amount as one BigDecimal, and separate unpaged ERP and invoice lists.
 */
package com.meltadex.admin.module.seller.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.meltadex.admin.module.seller.domain.InvoiceCollect;

import java.math.BigDecimal;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface InvoiceCollectMapper extends BaseMapper<InvoiceCollect> {

    List<InvoiceCollect> mainList(Page<InvoiceCollect> page, @Param("item") InvoiceCollect item);

    /**
     * The filter is bound as "item", and the Page is raw.
     */
    List<InvoiceCollect> findImportAmount(Page page, @Param("item") InvoiceCollect item);

    BigDecimal selectUsedAmount(@Param("item") InvoiceCollect item);

    List<InvoiceCollect> selectErpList(@Param("item") InvoiceCollect item);

    List<InvoiceCollect> selectInvoiceList(@Param("item") InvoiceCollect item);
}
