/*
 * Service for RequestParameters records. Besides the IService operations, it adds an overload of
 * getOne that looks up a single record using a Settlement as the criteria.
 */
package com.meltadex.admin.module.seller.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.meltadex.admin.module.seller.domain.RequestParameters;
import com.meltadex.admin.module.seller.domain.Settlement;

public interface RequestParametersService extends IService<RequestParameters> {
    /** 获取请求参数
    * @MethodName getOne
    * @Param [settlement]
    * @Return com.meltadex.admin.module.seller.domain.RequestParameters
    *
    */
    RequestParameters getOne(Settlement settlement);


}
