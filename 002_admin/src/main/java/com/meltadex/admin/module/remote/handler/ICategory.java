/*
 * Strategy contract that takes raw content and returns an SfyResult outcome.
 */
package com.meltadex.admin.module.remote.handler;

import com.meltadex.admin.module.remote.domain.SfyResult;

/**
 * 策略：搞经营范围最新
 */
public interface ICategory {

    SfyResult pushCategory(String content);



}
