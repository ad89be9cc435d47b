/*
 * Strategy contract that pushes material data given as JSON and validates a list of MaterialInfo,
 * reporting each outcome as an SfyResult.
 */
package com.meltadex.admin.module.remote.handler;

import com.meltadex.admin.module.masterDataManage.domain.MaterialInfo;
import com.meltadex.admin.module.remote.domain.SfyResult;

import java.util.List;

/**
 * 策略：搞物料数据最新
 */
public interface IMaterial  {

    SfyResult push(String jsonData) throws Exception;

    SfyResult validate(List<MaterialInfo> list) throws Exception;

}
