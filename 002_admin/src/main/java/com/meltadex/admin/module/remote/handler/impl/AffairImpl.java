/*
 * Replaces the stored affair types of one ascription with a pushed JSON array. Each element
 * becomes an AffairType whose typesCode gets its ascription as a prefix. The rows for the first
 * element's ascription are then deleted and the whole list is batch inserted in one transaction.
 * Mapper failures come back as a FAIL SfyResult rather than as an exception.
 */
package com.meltadex.admin.module.remote.handler.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meltadex.admin.module.masterDataManage.domain.AffairType;
import com.meltadex.admin.module.masterDataManage.mapper.AffairTypeMapper;
import com.meltadex.admin.module.remote.domain.SfyResult;
import com.meltadex.admin.module.remote.handler.IAffair;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class AffairImpl implements IAffair {
    private static Logger logger = LoggerFactory.getLogger(AffairImpl.class);

    @Autowired
    private AffairTypeMapper affairTypeMapper;

    @Transactional(rollbackFor = Exception.class)
    @Override
    public SfyResult pushAffair(String inJson) {
        // Malformed JSON throws here, outside the try block, so the caller gets the exception
        // instead of a FAIL result, before anything is written.
        JSONArray jsonList = JSON.parseArray(inJson);

        SfyResult result = new SfyResult();
        result.setResult(SfyResult.SUCC);
        result.setResultMsg("");

        // An empty array or null returns the initial result and leaves the stored rows untouched.
        if (jsonList != null && jsonList.size() > 0) {
            List<JSONObject> dataList = jsonList.toJavaList(JSONObject.class);

            List<AffairType> atList = new ArrayList<>();
            String ascription = "";
            for (int i = 0; i < jsonList.size(); i++) {
                JSONObject jsonObject = dataList.get(i);
                AffairType affairType = JSONObject.toJavaObject(jsonObject, AffairType.class);
                // Only the first element's ascription chooses which rows are deleted, and later
                // elements' ascriptions are never compared with it.
                if (i == 0) {
                    ascription = affairType.getAscription();
                }
                // Prefixing makes codes unique per ascription, for example ascription "HQ" and
                // typesCode "07" become "HQ-07".
                affairType.setTypesCode(affairType.getAscription() + "-" + affairType.getTypesCode());
                affairType.setUpdateUser("admin");
                affairType.setCreateUser("admin");
                atList.add(affairType);
            }

            try {
                // The delete comes before the insert, so the pushed list replaces the old set
                // instead of adding to it.
                affairTypeMapper.deleteAll(ascription);
                affairTypeMapper.batchInsert(atList);
            }catch (Exception e){
                // The caught exception never reaches the transactional proxy, which would then
                // commit, so marking the transaction rollback-only undoes the delete when the
                // insert fails.
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                result.setResult(SfyResult.FAIL);
                result.setResultMsg("事务处理类型推送失败：" + e.getMessage());
                logger.info("事务处理类型推送失败：" + e.getMessage());
            }
        }

        return result;
    }
}
