package com.meltadex.admin.module.masterDataManage.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.meltadex.admin.common.domain.JsonResult;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.module.masterDataManage.domain.PublicReceipt;
import com.meltadex.admin.module.masterDataManage.domain.vo.PublicReceiptVo;

import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.web.multipart.MultipartFile;

/**
 * 公共收款 服务类
 */
public interface PublicReceiptService extends IService<PublicReceipt> {

    /**
     * 分页查询公共收款信息
     * @param page
     * @param item
     * @return
     */
    PageResult<PublicReceipt> list(Page<PublicReceipt> page, PublicReceipt item);

    /**
     * 导入公共收款
     * @param file
     * @param userId
     * @return
     */
    JsonResult<Object> importReceipt(MultipartFile file, Integer userId);

    /**
     * 根据Id修改收款信息
     * @param item
     * @return
     */
    JsonResult<Object> updateReceiptById(PublicReceipt item);

    /**
     * 取消收款
     * @return
     * @param ids
     */
    JsonResult<Object> cancelReceipt(List<Long> ids);

    /**
     * 导出数据(Excel)
     * @param item
     * @return
     */
    XSSFWorkbook export(PublicReceiptVo item);
}
