/*
 * Implements operator mapping lookup by handing the tax number list straight to the mapper's
 * queryOperator statement, while the inherited ServiceImpl supplies the generic CRUD. The list
 * parameter is a raw type, so its element type is not checked at compile time.
 */
package com.sylanix.admin.module.seller.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.sylanix.admin.module.seller.domain.OperatorMapping;
import com.sylanix.admin.module.seller.mapper.OperatorMappingMapper;
import com.sylanix.admin.module.seller.service.OperatorMappingService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 *  服务实现类
 * </p>
 *
 */
@Service
public class OperatorMappingServiceImpl extends ServiceImpl<OperatorMappingMapper, OperatorMapping> implements OperatorMappingService {


    private final static Logger log = LoggerFactory.getLogger(OperatorMappingServiceImpl.class);

    @Autowired
    private OperatorMappingMapper operatorMappingMapper;

    @Override
    public List<OperatorMapping> queryOperator(List taxNumList) {
        return operatorMappingMapper.queryOperator(taxNumList);
    }
}
