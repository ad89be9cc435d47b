/*
 * Strategy contract that takes raw content and reports the outcome as an SfyResult.
 */
package com.meltadex.admin.module.remote.handler;

import com.meltadex.admin.module.remote.domain.SfyResult;

/**
 * 搞审核抄送事务组织
 */
public interface IAffair {

    SfyResult pushAffair(String content);

}
