/*
 * Declares the service for operator mapping records, adding a lookup of mappings by a list of tax
 * numbers.
 */
package com.sylanix.admin.module.seller.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.sylanix.admin.module.seller.domain.OperatorMapping;

import java.util.List;

/**
 * <p>
 *  服务类
 * </p>
 *
 */
public interface OperatorMappingService extends IService<OperatorMapping> {

    List<OperatorMapping> queryOperator(List taxNumList);
}
