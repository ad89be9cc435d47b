/*
 * Replaces the synced material table with a JSON array of materials: every row is checked with
 * Bean Validation first, and only if all pass are the old synced rows deleted and the new ones
 * inserted in batches of at most 1000, inside one transaction.
 */
package com.meltadex.admin.module.remote.handler.impl;

import com.alibaba.fastjson.JSONArray;
import com.meltadex.admin.module.masterDataManage.domain.MaterialInfo;
import com.meltadex.admin.module.masterDataManage.mapper.MaterialInfoMapper;
import com.meltadex.admin.module.remote.domain.SfyResult;
import com.meltadex.admin.module.remote.handler.IMaterial;

import java.util.List;
import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MaterialImpl implements IMaterial {

    @Autowired
    private MaterialInfoMapper materialInfoMapper;
    /**
     * 数据接入
     * [
     * 	{
     * 		"materialNo": "XDL90230AGCC",
     * 		"materialName": "4002利兹比亚二代货架T-LBYEJDGALC",
     * 		"materialPrice": 1447.76,
     * 		"supplyNo": "11",
     * 		"taxRate": 0.13
     * 	},
     * 	{
     * 		"materialNo": "XDL90230AJLC",
     * 		"materialName": "4002利兹比亚二代货架T-LBYEJDGALC",
     * 		"materialPrice": 2686.9,
     * 		"supplyNo": "11",
     * 		"taxRate": 0.13
     * 	},
     * 	{
     * 		"materialNo": "XDL90230ALKD",
     * 		"materialName": "4002利兹比亚二代货架T-LBYEJDGALC",
     * 		"materialPrice": 1601.28,
     * 		"supplyNo": "11",
     * 		"taxRate": 0.13
     * 	}
     * ]
     * @param jsonData 物料数据
     * @return SfyResult
     */
    @Override
    @Transactional
    public SfyResult push(String jsonData) throws Exception {
        List<MaterialInfo> list = JSONArray.parseArray(jsonData, MaterialInfo.class);
        SfyResult result = validate(list);
        // One invalid row rejects the whole batch before the table is touched.
        if(!result.isSucc()){
            return result;
        }

        //删除原数据
        materialInfoMapper.deleteSyncData();

        //数据批量插入
        List<MaterialInfo>subList = null;
        //数量太多需要分批处理
        if(list.size()>1000){
            // Chunks are [i, min(i+1000, size)); e.g. 2500 rows give inserts of 1000, 1000 and
            // 500, while lists of 1000 or fewer go in one call.
            for (int i = 0; i< list.size(); i+=1000) {
                subList = list.subList(i, i+1000 > list.size() ? list.size():i + 1000);
                materialInfoMapper.insertBatch(subList);
            }
        }else{
            materialInfoMapper.insertBatch(list);
        }
        return SfyResult.ok().setResultMsg("");
    }

    /**
     * 校验方法
     * @param list 数据对象
     * @return SfyResult
     */
    @Override
    public SfyResult validate(List<MaterialInfo> list) throws Exception {
        StringBuffer sb = new StringBuffer();
        //通过校验工厂创建校验器
        ValidatorFactory factory = Validation.buildDefaultValidatorFactory();
        Validator validator = factory.getValidator();
        //校验细节结果
        Set<ConstraintViolation<MaterialInfo>> resultDetails = null;
        // Every row is validated, not only rows up to the first bad one, so all bad rows are
        // reported together.
        for (int i=0; i< list.size(); i++) {
            resultDetails = validator.validate(list.get(i));
            if (!resultDetails.isEmpty()) {
                setDetailsErrorMessage(i,sb,resultDetails);
            }
        }
        if (sb.length() > 0) {
            return SfyResult.fail(sb.toString());
        }
        return SfyResult.ok();
    }

    private void setDetailsErrorMessage(Integer i,StringBuffer sb,Set<ConstraintViolation<MaterialInfo>> resultDetails){
        // Rows are numbered from 1; a third row with two violations gives 第3行(msgA、msgB、)；, and
        // the order of messages within a row follows the Set's iteration order.
        sb.append("第"+(i+1)+"行(");
        for (ConstraintViolation<MaterialInfo> cv : resultDetails) {
            sb.append(cv.getMessage() + "、");
        }
        sb.append(")；");
    }
}
