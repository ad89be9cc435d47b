/*
 * Exposes the seller/settlement HTTP endpoints for settlement sheets: paged lists, template
 * download, Excel import and export, sheet generation, ERP sales detail collation, cancellation,
 * ERP upload and marking sheets uninvoiced. Most endpoints stamp the login user's id onto the
 * bound request object and forward it to SettlementService or a mapper. Generation and collation
 * share one guard built on RequestParameters records. Each first asks
 * requestParametersService.getOne for an open request for the seller. If there is none, it inserts
 * a record with status "01", runs the work, and sets status "02" in a finally block. Cancellation
 * checks the same records and refuses while one is found for a sheet's seller.
 */
package com.meltadex.admin.module.seller.controller;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.meltadex.admin.common.BaseController;
import com.meltadex.admin.common.domain.JsonResult;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.common.domain.ResultCode;
import com.meltadex.admin.common.utils.DownloadUtils;
import com.meltadex.admin.module.masterDataManage.domain.ReceiptMakeInvoice;
import com.meltadex.admin.module.masterDataManage.mapper.ReceiptMakeInvoiceMapper;
import com.meltadex.admin.module.remote.handler.IErpSalesDetails;
import com.meltadex.admin.module.seller.domain.ErpForSettlement;
import com.meltadex.admin.module.seller.domain.ErpSalesDetails;
import com.meltadex.admin.module.seller.domain.RequestParameters;
import com.meltadex.admin.module.seller.domain.Settlement;
import com.meltadex.admin.module.seller.domain.SettlementDetails;
import com.meltadex.admin.module.seller.domain.vo.SettlementVo;
import com.meltadex.admin.module.seller.mapper.ErpForSettlementMapper;
import com.meltadex.admin.module.seller.mapper.RequestParametersMapper;
import com.meltadex.admin.module.seller.service.RequestParametersService;
import com.meltadex.admin.module.seller.service.SettlementService;

import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.apache.tomcat.util.http.fileupload.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * Every method's return value is written as the response body, and all endpoint paths below are
 * relative to seller/settlement.
 */
@RestController
@RequestMapping("seller/settlement")
public class SettlementController extends BaseController {

    /**
     * Used only by the two export endpoints, to log exceptions caught while building or writing a
     * workbook.
     */
    private static final Logger log = LoggerFactory.getLogger(SettlementController.class);

    /**
     * Serves a template file by name for the /tmp endpoint.
     */
    @Autowired
    private DownloadUtils download;

    /**
     * Holds most of the settlement logic; the endpoints here mainly add the login user and forward
     * to it.
     */
    @Autowired
    private SettlementService settlementService;

    /**
     * Collates ERP sales details for one seller and date range, both before generation and on its
     * own in /arrange.
     */
    @Autowired
    private IErpSalesDetails erpSalesDetails;

    /**
     * Finds an existing request for a seller; a non-null result makes generate, arrange and delete
     * return the busy message instead of working.
     */
    @Autowired
    private RequestParametersService requestParametersService;

    /**
     * Used by delete to remove invoicing rows keyed by settlement number.
     */
    @Autowired
    private ReceiptMakeInvoiceMapper receiptMakeInvoiceMapper;

    /**
     * Rows linking ERP details to a settlement number; delete reads them to restore detail
     * pricing, then removes them.
     */
    @Autowired
    private ErpForSettlementMapper erpForSettlementMapper;

    /**
     * Inserts and closes the request records that mark a seller as busy, and reads the per-user
     * request list.
     */
    @Autowired
    private RequestParametersMapper requestParametersMapper;

    /**
     * 结算单管理主列表
     *
     * <pre>
     *     拉取结算单列表
     * </pre>
     *
     * @param paramMap
     * @param settlement
     * @return
     */
    @RequestMapping("/mainList")
    @RequiresPermissions("seller:settlement:view")
    public PageResult<Settlement> list(@RequestParam Map<String, Object> paramMap, SettlementVo settlement) {
        // Paging values come from the raw parameter map, while the filter fields are bound
        // separately into settlement.
        Page<Settlement> page = initPage(paramMap);
        if (settlement == null) {
            settlement = new SettlementVo();
        }
        // Overwrites any currUserId the client sent, so the query always runs with the login
        // user's id.
        settlement.setCurrUserId(this.getLoginUserId());
        return settlementService.mainList(page, settlement);
    }

    /**
     * 结算单生成请求列表
     *
     * <pre>
     *     拉取当前用户的结算单生成请求列表
     * </pre>
     *
     * @param paramMap
     * @param request
     * @return
     */
    @RequestMapping("/requestList")
    public PageResult<RequestParameters> requestList(@RequestParam Map<String, Object> paramMap, RequestParameters request) {
        Page<RequestParameters> page = initPage(paramMap);
        if (request == null) {
            request = new RequestParameters();
        }
        // createUser is a String here, so the numeric login id is converted; any createUser sent
        // by the client is replaced.
        request.setCreateUser(this.getLoginUserId().toString());
        List<RequestParameters> list = requestParametersMapper.requestList(page, request);
        // The total is read from page after the mapper call because the paged query fills it in as
        // it runs.
        return new PageResult<>(page.getTotal(), list);
    }

    /**
     * 模板下载
     *
     * @param request
     * @param response
     * @param fileName
     * @throws Exception
     */
    @ResponseBody
    @RequestMapping(value = "/tmp", method = RequestMethod.GET)
    public void download(HttpServletRequest request, HttpServletResponse response, String fileName) throws Exception {
        // fileName is taken from the query string and passed unchanged to DownloadUtils.
        download.downloadTemplate(fileName, request, response);
    }

    /**
     * 从Excel创建销售明细列表
     *
     * <pre>
     *     从Excel创建/更新销售明细单列表
     * </pre>
     *
     * @param file
     * @return
     */
    @RequestMapping("/import")
    public JsonResult<Object> importSettlement(@RequestParam("file") MultipartFile file) {
        // Parsing the sheet and building the response payload happen in the service; only the
        // uploader's id is added here.
        return settlementService.importSettlement(file, this.getLoginUserId());
    }

    /**
     * 直采与代销导出
     *
     * @param response
     */
    @RequestMapping("/export")
    public void export(HttpServletResponse response, SettlementVo main) {
        // Declared outside the try so the finally block can close the stream after a failure while
        // writing.
        OutputStream output = null;

        try {
            main.setCurrUserId(this.getLoginUserId());
            // The workbook is built completely before the response stream is opened, so if
            // building throws, output stays null and nothing is closed.
            XSSFWorkbook wb = settlementService.export(main);
            output = response.getOutputStream();
            response.setContentType("application/msexcel");
            wb.write(output);
            output.flush();
        } catch (Exception e) {
            // Exceptions are logged and not rethrown, so the endpoint returns normally either way.
            log.error("", e);
        } finally {
            if (output != null) {
                IOUtils.closeQuietly(output);
            }
        }
    }

    /**
     * 直采与代销导出明细
     *
     * @param response
     */
    @RequestMapping("/exportDetail")
    public void exportDetail(HttpServletResponse response, SettlementVo main) {
        // Same sequence as export, but the workbook holds detail rows from exportDetail.
        OutputStream output = null;

        try {
            main.setCurrUserId(this.getLoginUserId());
            XSSFWorkbook wb = settlementService.exportDetail(main);
            output = response.getOutputStream();
            response.setContentType("application/msexcel");
            wb.write(output);
            output.flush();
        } catch (Exception e) {
            log.error("", e);
        } finally {
            if (output != null) {
                IOUtils.closeQuietly(output);
            }
        }
    }

    /**
     * 结算单明细查看
     *
     * <pre>
     *     查看结算单对应详情列表
     * </pre>
     *
     * @param paramMap
     * @param details
     * @return
     */
    @RequestMapping("/detailsList")
    @RequiresPermissions("settlementRule:add")
    public PageResult<SettlementDetails> detailsList(@RequestParam Map<String, Object> paramMap, SettlementDetails details) {
        Page<SettlementDetails> page = initPage(paramMap);
        if (details == null) {
            details = new SettlementDetails();
        }

        // Unlike the main list, no user id is stamped onto this filter before it is forwarded.
        return settlementService.detailsList(page, details);
    }

    /**
     * 生成结算单
     *
     * <pre>
     *  同一销方已有进行中的生成请求时直接返回提示；否则登记请求，汇总ERP销售明细后生成结算单，完成（含失败）后更新请求状态。
     * </pre>
     *
     * @param settlement
     * @return
     */
    @RequestMapping("/generate")
    public JsonResult<Settlement> generate(Settlement settlement) {
        // Returned only when no settlement is bound; the raw type lets it be returned from a
        // method typed JsonResult<Settlement>.
        JsonResult jsonResult = new JsonResult(ResultCode.PARAM_ERROR);
        if (settlement == null) {
            return jsonResult;
        }
        String sellerCode = settlement.getSellerCode();
        Date startDate = settlement.getStartDate();
        Date endDate = settlement.getEndDate();
        JsonResult<Settlement> result = null;
        // A non-null result is treated as an open request for this seller, and its own seller code
        // and date range are echoed in the message below.
        RequestParameters param = requestParametersService.getOne(settlement);
        result = JsonResult.fail("");
        if (param != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            return result.ok("1", "销方编码[" + param.getSellerCode() + "]数据月份[" + sdf.format(param.getStartDate()) + "至"
                    + sdf.format(param.getEndDate()) + "]正在生成结算单，请稍后再试！");
        }
        // The record stays at status "01" while collation and generation run and is moved to "02"
        // in the finally block below.
        RequestParameters request = new RequestParameters();
        request.setRequestDate(new Date(System.currentTimeMillis()));
        request.setStartDate(startDate);
        request.setEndDate(endDate);
        request.setStatus("01");
        request.setSellerCode(sellerCode);
        request.setCreateTime(new Date(System.currentTimeMillis()));
        request.setCreateUser(this.getLoginUserId().toString());

        // Inserted before any work starts so that other calls for the same seller find it through
        // getOne while this one runs.
        requestParametersMapper.insert(request);
        try {
            // Collation runs first so generation works on collated ERP details; if it throws,
            // generation is skipped, the request is closed, and the exception propagates.
            erpSalesDetails.salesDetailsCollation(sellerCode, startDate, endDate);
            // Data authority is narrowed to this one seller, and the user id is set, before the
            // service builds the sheet.
            settlement.setDataAuths(new String[]{sellerCode});
            settlement.setCurrUserId(this.getLoginUserId());
            // 验证通过，开始生成结算单
            result = settlementService.generate(settlement);
        } finally {
            // 失败时也结束请求，否则该销方之后的请求都被拒绝
            request.setFinishDate(new Date(System.currentTimeMillis()));
            // The same entity is updated by id, which MyBatis-Plus fills in on insert.
            request.setStatus("02");
            request.setUpdateTime(new Date(System.currentTimeMillis()));
            request.setUpdateUser(this.getLoginUserId().toString());
            requestParametersMapper.updateById(request);
        }
        // Reached only when the service returns normally; its result is passed straight through.
        return result;
    }

    /**
     * 用友销售单汇总确认
     *
     * <pre>
     *   明细,单据汇总确认
     * </pre>
     *
     * @param param
     * @return
     */
    @RequestMapping("/arrange")
    public JsonResult<ErpSalesDetails> arrange(ErpSalesDetails param) {
        // Returned only when no parameter object is bound.
        JsonResult jsonResult = new JsonResult(ResultCode.PARAM_ERROR);
        if (param == null) {
            return jsonResult;
        }
        // Built only to carry seller and dates into the same busy lookup that generate uses.
        Settlement settlement=new Settlement();
        settlement.setStartDate(param.getStartDate());
        settlement.setEndDate(param.getEndDate());
        settlement.setSellerCode(param.getSellerCode());
        RequestParameters req = requestParametersService.getOne(settlement);
        if (req != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            return  jsonResult.ok("1", "销方编码[" + req.getSellerCode() + "]数据月份[" + sdf.format(req.getStartDate()) + "至"
                    + sdf.format(req.getEndDate()) + "]正在生成结算单，请稍后再试！");
        }
        // Registers a request just as generate does, so collation and generation for one seller
        // are never started side by side through these endpoints.
        RequestParameters request = new RequestParameters();
        request.setRequestDate(new Date(System.currentTimeMillis()));
        request.setStartDate(param.getStartDate());
        request.setEndDate(param.getEndDate());
        request.setStatus("01");
        request.setSellerCode(param.getSellerCode());
        request.setCreateTime(new Date(System.currentTimeMillis()));
        request.setCreateUser(this.getLoginUserId().toString());

        requestParametersMapper.insert(request);
        try {
            // Only collation runs here, and no settlement is generated; exceptions propagate after
            // the request is closed.
            erpSalesDetails.salesDetailsCollation(param.getSellerCode(),param.getStartDate(),param.getEndDate());
        } finally {
            // 失败时也结束请求，否则该销方之后的请求都被拒绝
            request.setFinishDate(new Date(System.currentTimeMillis()));
            request.setUpdateTime(new Date(System.currentTimeMillis()));
            request.setUpdateUser(this.getLoginUserId().toString());
            request.setStatus("02");
            requestParametersMapper.updateById(request);
        }
        // Success is returned only when collation completes without throwing.
        return JsonResult.succ("操作成功");
    }

    /**
     * 更新结算单
     *
     * @param obj
     * @return
     */
    @RequestMapping("/update")
    @RequiresPermissions("settlementRule:update")
    public JsonResult<Settlement> update(@RequestBody JSONObject obj) {
        // The raw JSON body and the user id go to the service, which does all parsing and
        // validation.
        int userId = this.getLoginUserId();
        return settlementService.update(obj, userId);
    }

    /**
     * 取消结算
     *
     * <pre>
     *    按需还原明细表计价，删除对应的开票数据，结算单不物理删除，仅修改状态为“已取消”
     * </pre>
     *
     * @param paramMap
     * @return
     */
    @RequestMapping("/delete")
    @RequiresPermissions("settlementRule:cancel")
    @Transactional(rollbackFor = Exception.class)
    public JsonResult<Object> delete(@RequestParam Map<String, String> paramMap) {
        // idsReturn is a comma-separated list of settlement ids such as "3,7,9"; isReturnErp "Y"
        // asks for ERP detail pricing to be restored.
        String idsReturn = paramMap.get("idsReturn");
        String isReturnErp = paramMap.get("isReturnErp");
        // ConvertUtils converts each split element, so "3,7,9" becomes Long[]{3, 7, 9}.
        Long[] ids = (Long[]) ConvertUtils.convert(idsReturn.split(","), Long.class);
        for (Long id : ids) {
            QueryWrapper<Settlement> q = new QueryWrapper<>();
            q.eq("tssm_id", id);
            // Only the number and seller code are selected, since the loop needs nothing else.
            q.select("settlement_no, seller_code");
            Settlement s = settlementService.getOne(q);
            String settlementNo = s.getSettlementNo();
            String sellerCode = s.getSellerCode();
            // The busy lookup here carries only the seller code, with no dates, unlike generate
            // and arrange.
            Settlement settlement = new Settlement();
            settlement.setSellerCode(sellerCode);
            RequestParameters req = requestParametersService.getOne(settlement);
            if (req != null) {
                // 撤回本次已处理的结算单的删除，整批不取消
                TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                return JsonResult.ok("1", "销方编码[" + req.getSellerCode() + "]数据月份[" + sdf.format(req.getStartDate()) + "至"
                        + sdf.format(req.getEndDate()) + "]正在生成结算单，请稍后再试！");
            }
            if ("Y".equals(isReturnErp)) { // 是否还原明细表计价
                QueryWrapper<ErpForSettlement> queryWrapper = new QueryWrapper<>();
                queryWrapper.eq("settlement_no", settlementNo);
                List<ErpForSettlement> useList = erpForSettlementMapper.selectList(queryWrapper);
                if (!useList.isEmpty()) {
                    List<ErpForSettlement> subList = null;
                    // Updates run in slices of 3000 rows; for example, 7500 rows give [0,3000),
                    // [3000,6000) and [6000,7500), with the end clamped to the list size.
                    if (useList.size() > 3000) {
                        for (int i = 0; i < useList.size(); i += 3000) {
                            subList = useList.subList(i, i + 3000 > useList.size() ? useList.size() : i + 3000);
                            erpForSettlementMapper.batchUpdateErpDetails(subList);
                        }
                    } else {
                        erpForSettlementMapper.batchUpdateErpDetails(useList);
                    }
                    // 删除中间表与结算单关系数据
                    erpForSettlementMapper.delete(queryWrapper);
                }
            }
            // Invoicing rows are deleted for every settlement, whether or not ERP pricing was
            // restored.
            QueryWrapper<ReceiptMakeInvoice> q2Wrapper = new QueryWrapper<>();
            q2Wrapper.eq("settlement_no", settlementNo);
            receiptMakeInvoiceMapper.delete(q2Wrapper);
        }
        // Status moves to cancelled in one call for all ids after the loop; because the method is
        // transactional, an exception here rolls back the deletions made above.
        settlementService.updateCancelByIds(Arrays.asList(ids));
        return JsonResult.ok("0", "");
    }


    /**
     * 上报ERP
     *
     * @param ids
     * @return
     */
    @RequestMapping("/upload")
    @RequiresPermissions("settlementRule:upload")
    public JsonResult<Object> upload(@RequestBody Long[] ids) {
        // Upload logic lives in the service; code "0" is returned whenever it completes without
        // throwing.
        settlementService.upload(ids);
        return JsonResult.ok("0", "");
    }

    /**
     * 标记未开票
     *
     * @param ids
     * @return
     */
    @RequestMapping("/uninvoiced")
    @RequiresPermissions("settlementRule:uninvoiced")
    public JsonResult<Object> uninvoiced(@RequestBody Long[] ids) {
        // The array is wrapped as a list for the service, and code "0" is returned whenever it
        // completes without throwing.
        settlementService.uninvoiced(Arrays.asList(ids));
        return JsonResult.ok("0", "");
    }


}
