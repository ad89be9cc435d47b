/*
 * Service contract for settlements, made of Settlement headers and SettlementDetails rows. It
 * covers paged listing of headers and of detail rows, generation of a settlement, and an update
 * from a JSON payload on behalf of a user id. It also covers deleting detail rows and batch
 * actions over ids: upload, cancel and uninvoiced. Further members return the companies within a
 * login user's data permissions, export headers or details to XLSX from a SettlementVo, and import
 * an uploaded spreadsheet to build detail rows.
 */
package com.meltadex.admin.module.seller.service;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.meltadex.admin.common.domain.JsonResult;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.module.seller.domain.Settlement;
import com.meltadex.admin.module.seller.domain.SettlementDetails;
import com.meltadex.admin.module.seller.domain.vo.SettlementVo;
import com.meltadex.admin.module.system.domain.SysCompany;

import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 结算单主表 服务类
 * </p>
 *
 */
public interface SettlementService extends IService<Settlement> {

    /**
     *  查询结算单数据
     */
    PageResult<Settlement> mainList(Page page, Settlement settlement);
    /**
     *  生成结算单
     */
    JsonResult<Settlement> generate(Settlement settlement);
    /**
     *  查详情行信息
     */
    PageResult<SettlementDetails> detailsList(Page<SettlementDetails> page, SettlementDetails details);
    /**
     *  修改结算单数据
     */
    JsonResult<Settlement> update(JSONObject jsonObject,int userId);
    /**
     *  删除详情行
     */
    void deleteDetails(List<Long> ids);

    /**
     *  上传
     */
    void upload(Long[] ids);

    /**
     *  返回登录用户数据权限内的公司(客户或销方)
     * @param loginUserId
     * @return List<SysCompany>
     */
    List<SysCompany> getDataAuths(Integer loginUserId);
    /**
     *  结算单导出
     */
    XSSFWorkbook export(SettlementVo vo);

    /**
     * Takes its ids as a List, whereas upload takes a Long array.
     */
    void uploadSettlement(List<Long> ids);


    /** 取消
    * @MethodName updateCancelByIds
    * @Param [ids]
    * @Return void
    *
    */
    void updateCancelByIds(List<Long> ids);
    /**
     *  结算单明细导出
     */
    XSSFWorkbook exportDetail(SettlementVo vo);
    /**
     * 未开票
     */
    void uninvoiced(List<Long> ids);
    /**
     *结算单导入，生成结算单明细
     * @param file
     * @param loginUserId 导入用户
     */
    public JsonResult<Object> importSettlement(MultipartFile file, Integer loginUserId);

    }
