/*
 * Public receipt data access: on top of BaseMapper CRUD it declares a paged list, batch insert,
 * lookups by data-authority codes or by ids, a batch update by ids, an export query returning
 * PublicReceiptVo rows, and BigDecimal totals such as the sum excluding the given receipt.
 */
package com.meltadex.admin.module.masterDataManage.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.meltadex.admin.module.masterDataManage.domain.PublicReceipt;
import com.meltadex.admin.module.masterDataManage.domain.vo.PublicReceiptVo;
import com.meltadex.admin.module.seller.domain.vo.InvoiceMainVo;

import java.math.BigDecimal;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 公共收款 持久层对象
 */
public interface PublicReceiptMapper extends BaseMapper<PublicReceipt> {

    /**分页查询
     * @param page
     * @param item
     * @return
     */
    List<PublicReceipt> list(Page<PublicReceipt> page, @Param("item") PublicReceipt item);

    /**批量新增
     * @param list
     */
    int insertBatch(@Param("list") List<PublicReceipt> list);

    /**根据数据权限查询数据
     * @param dataAuths
     * @return
     */
    List<PublicReceipt> selectByDataAuths(@Param("dataAuths") String[] dataAuths);

    /**
     * 汇总不含当前收款的金额
     * @param publicReceipt
     * @return
     */
    BigDecimal sumAmountNotExistsCurr(PublicReceipt publicReceipt);

    /**
     * 根据Id批量更新
     * @param ids
     */
    void batchUpdateByIds(List<Long> ids);

    /**
     * 根据公共收款信息主键id获取收款信息
     * @param ids
     * @return
     */
    List<PublicReceipt> selectListById(List<Long> ids);

    /**
     * 导出查询发票统计表数据
     * @param publicReceiptVo
     * @return
     */
    List<PublicReceiptVo> listExport(@Param("item") PublicReceiptVo publicReceiptVo);

    /**
     * Totals an amount for one expense account and seller code, bound by name as accountCode and
     * sellerCode; like its twin in ReceiptMakeInvoiceMapper, a SQL sum over no rows can return
     * null rather than zero.
     */
    BigDecimal getAmountByAccountCodeAndSellerCode(@Param("accountCode") String accountCode, @Param("sellerCode") String sellerCode);
}
