/*
 * Implements detail deletion by parent id with the inherited removeByMap, which turns a
 * column-to-value map into equality conditions, so every detail row whose tsim_id column equals
 * the given main id is removed.
 */
package com.sylanix.admin.module.seller.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.sylanix.admin.module.seller.domain.SellerInvoiceDetail;
import com.sylanix.admin.module.seller.mapper.SellerInvoiceDetailMapper;
import com.sylanix.admin.module.seller.service.SellerInvoiceDetailService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * <p>
 *  服务实现类
 * </p>
 *
 */
@Service
public class SellerInvoiceDetailServiceImpl extends ServiceImpl<SellerInvoiceDetailMapper, SellerInvoiceDetail> implements SellerInvoiceDetailService {

      @Override
      public boolean deleteByMainID(Long mainID){
          Map<String, Object> columnMap = new HashMap<>();
          // The key is the database column name, not the entity property name.
          columnMap.put("tsim_id", mainID);
          return removeByMap(columnMap);
      }

}
