package com.meltadex.admin.module.masterDataManage.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.meltadex.admin.module.masterDataManage.domain.ReceiptMakeInvoice;

import java.math.BigDecimal;
import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Mapper for the receipt-make-invoice table; sumAmount and getAmountByAccountCodeAndSellerCode
 * return BigDecimal totals, while sumAmountByAuths returns one ReceiptMakeInvoice per group with
 * its amount field holding the sum.
 */
public interface ReceiptMakeInvoiceMapper extends BaseMapper<ReceiptMakeInvoice> {

    /**
     * 批量新增
     * @param list
     * @return
     */
    int insertBatch(@Param("list") List<ReceiptMakeInvoice> list);

    /**
     *  根据组织编码 客户编码 和  费用科目编码 查询金额
     * @param orgCode
     * @param customerCode
     * @param accountCode
     * @return
     */
    BigDecimal sumAmount(@Param("orgCode") String orgCode,
                         @Param("customerCode") String customerCode,
                         @Param("accountCode")  String accountCode);

    /**
     * 依据权限 组织编码 和费用科目编码 售方编码 进行分组查询list
     * @param dataAuths
     * @return
     */
    List<ReceiptMakeInvoice> sumAmountByAuths(@Param("dataAuths") String[] dataAuths);

    /**
     * 根据费用科目代码和售方代码查询开票金额
     * @param accountCode
     * @param sellerCode
     * @return
     */
    BigDecimal getAmountByAccountCodeAndSellerCode(@Param("accountCode") String accountCode, @Param("sellerCode")   String sellerCode);

    /**
     * 根据订单号更新结算单编号
     * @param settlementNo
     * @param orderNo
     */
    void updateSettlementNoByOrderNo(@Param("settlementNo")  String settlementNo, @Param("orderNo") String orderNo);
}
