/*
 * Thin service for RequestParameters. getOne(Settlement) passes the settlement straight to the
 * mapper's getOne and returns that single result unchanged; all other operations come from
 * MyBatis-Plus ServiceImpl.
 */
package com.meltadex.admin.module.seller.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.meltadex.admin.module.seller.domain.RequestParameters;
import com.meltadex.admin.module.seller.domain.Settlement;
import com.meltadex.admin.module.seller.mapper.RequestParametersMapper;
import com.meltadex.admin.module.seller.service.RequestParametersService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RequestParametersServiceImpl extends ServiceImpl<RequestParametersMapper,RequestParameters> implements RequestParametersService{

    @Autowired
    private  RequestParametersMapper requestParametersMapper;
    /**
     * The Settlement parameter gives this overload a signature distinct from IService's
     * getOne(Wrapper).
     */
    @Override
    public RequestParameters getOne(Settlement settlement) {
        return  requestParametersMapper.getOne(settlement);
    }
}
