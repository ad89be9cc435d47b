/*
 * Replaces the stored categories of one ascription with a pushed JSON array. Each element becomes
 * a Category whose categoryCode is prefixed with its ascription. The rows for the first element's
 * ascription are then deleted and the new list is batch inserted inside one transaction. A mapper
 * failure rolls the transaction back and is reported in the returned SfyResult.
 */
package com.meltadex.admin.module.remote.handler.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meltadex.admin.module.masterDataManage.domain.Category;
import com.meltadex.admin.module.masterDataManage.mapper.CategoryMapper;
import com.meltadex.admin.module.remote.domain.SfyResult;
import com.meltadex.admin.module.remote.handler.ICategory;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@Service
public class CategoryImpl implements ICategory {
    private static Logger logger = LoggerFactory.getLogger(CategoryImpl.class);

    @Autowired
    private CategoryMapper categoryMapper;

    @Transactional(rollbackFor = Exception.class)
    @Override
    public SfyResult pushCategory(String inJson) {
        // If parsing fails it throws here, before the try block, so the method does not return a
        // FAIL result and no rows have changed yet.
        JSONArray jsonList = JSON.parseArray(inJson);

        SfyResult result = new SfyResult();
        result.setResult(SfyResult.SUCC);
        result.setResultMsg("");

        // An empty array or null returns the initial result and leaves the stored rows untouched.
        if (jsonList != null && jsonList.size() > 0) {
            List<JSONObject> dataList = jsonList.toJavaList(JSONObject.class);

            List<Category> categoryList = new ArrayList<>();
            String ascription = "";
            for (int i = 0; i < jsonList.size(); i++) {
                JSONObject jsonObject = dataList.get(i);
                Category category = JSONObject.toJavaObject(jsonObject, Category.class);
                // The delete scope comes only from element zero, and the other elements'
                // ascriptions are not checked against it.
                if (i == 0) {
                    ascription = category.getAscription();
                }
                // For example ascription "HQ" with categoryCode "12" is stored as "HQ-12".
                category.setCategoryCode(category.getAscription() + "-" + category.getCategoryCode());
                categoryList.add(category);
            }

            try {
                // Deleting first means the batch becomes the complete set for that ascription.
                categoryMapper.deleteAll(ascription);
                categoryMapper.batchInsert(categoryList);
            }catch (Exception e){
                // Because the exception is swallowed, this flag is what makes Spring roll back,
                // restoring the deleted rows when the insert fails.
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                result.setResult(SfyResult.FAIL);
                result.setResultMsg("品类信息推送失败：" + e.getMessage());
                logger.info("品类信息推送失败：" + e.getMessage());
            }
        }

        return result;
    }
}
