/*
 * Maintains receipt records through paged listing, Excel import, amount edits, cancellation and
 * Excel export. Import reads the first sheet and turns each row into a receipt through rowParse.
 * Every validation message goes into one shared buffer, and the batch is inserted only when that
 * buffer stays empty. Editing and cancelling both compare the account's receipts with its invoiced
 * total and refuse a change that would leave receipts below it. Export maps stored values to
 * readable labels through a cell interceptor.
 */
package com.meltadex.admin.module.masterDataManage.service.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.meltadex.admin.common.domain.JsonResult;
import com.meltadex.admin.common.domain.PageResult;
import com.meltadex.admin.common.utils.XlsxUtils;
import com.meltadex.admin.module.masterDataManage.domain.PublicReceipt;
import com.meltadex.admin.module.masterDataManage.domain.vo.PublicReceiptVo;
import com.meltadex.admin.module.masterDataManage.mapper.PublicReceiptMapper;
import com.meltadex.admin.module.masterDataManage.mapper.ReceiptMakeInvoiceMapper;
import com.meltadex.admin.module.masterDataManage.service.PublicReceiptService;
import com.meltadex.admin.module.seller.domain.vo.InvoiceMainVo;
import com.meltadex.admin.module.system.domain.SysCompany;
import com.meltadex.admin.module.system.domain.SysCompanyVo;
import com.meltadex.admin.module.system.mapper.SysCompanyMapper;

import java.io.InputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class PublicReceiptServiceImpl extends ServiceImpl<PublicReceiptMapper, PublicReceipt>
    implements PublicReceiptService {

  private static final Logger log = LoggerFactory.getLogger(PublicReceiptServiceImpl.class);

  @Autowired
  private PublicReceiptMapper publicReceiptMapper;
  @Autowired
  private ReceiptMakeInvoiceMapper receiptMakeInvoiceMapper;
  @Autowired
  private SysCompanyMapper sysCompanyMapper;

  @Override
  public PageResult<PublicReceipt> list(Page<PublicReceipt> page, PublicReceipt model) {
    List<PublicReceipt> list = publicReceiptMapper.list(page,model);
        return new PageResult<>(page.getTotal(), list);
  }

  @Override
  public JsonResult<Object> importReceipt(MultipartFile file, Integer userId) {
    // Declared outside the try so the finally block can close the upload stream on every path.
    InputStream input = null;
    List<PublicReceipt> prList = new ArrayList<>();
    try {
      // Collects messages from all rows; any text here blocks the whole insert, so one bad row
      // rejects the entire file.
      StringBuffer sb = new StringBuffer();
      //1.获取工作簿
      input = file.getInputStream();
      XSSFWorkbook wb = new XSSFWorkbook(input);
      //2.获取工作表
      XSSFSheet sheet = wb.getSheetAt(0);
      //3.获取行数
      int rowNum = sheet.getPhysicalNumberOfRows();

      SysCompanyVo vo = new SysCompanyVo();
      vo.setCurrUserId(userId);
      // Companies the importing user may import into; rowParse accepts a row only if its org code
      // matches one of these.
      List<SysCompany> companyList = sysCompanyMapper.listByAuth(null,vo);

      XSSFRow row = null;
      // 从索引3（第4行）开始获取数据
      for (int i = 3; i < rowNum; i++) {
        row = sheet.getRow(i);
        // 如果excel有空行，终止循环
        if (this.isEmptyRow(row)) {
          // The first empty row ends the read, so rows placed below a gap are never imported.
          break;
        }
        // A receipt is added even when its row has errors; those errors go only into sb, which
        // decides below whether anything is saved.
        prList.add(this.rowParse(sb, row, i,userId,companyList));
      }
      wb.close();

      // 如果没有错误
      if (sb.length() == 0 && !prList.isEmpty()) {
        publicReceiptMapper.insertBatch(prList);
        return JsonResult.succ();
      } else {
        return JsonResult.fail("".equals(sb.toString()) ? "导入失败，Excel为空" : sb.toString());
      }
    } catch (Exception e) {
      this.log.error("", e);
      // Reached, for example, when a non-numeric amount makes new BigDecimal throw in rowParse;
      // the import then stops with that exception's message instead of a per-row note.
      return JsonResult.fail(e.getMessage());
    } finally {
      try {
        if (input != null) {
          input.close();
        }
      } catch (Exception e) {
        this.log.error("", e);
        return JsonResult.fail(e.getMessage());
      }
    }
  }

  // 生成对象
  private PublicReceipt rowParse(StringBuffer sb, Row row, int i,Integer userId,List<SysCompany> companyList) {
    // Reads a fixed column layout: 0 org code, 1 org name, 2 customer code, 3 customer name, 4
    // account code, 5 account name, 6 amount, 7 date. Messages use i + 1, so sheet index 3 is
    // reported as row 4.
    PublicReceipt pr = new PublicReceipt();
    pr.setUpdateUser(userId);
    String val;
    val = XlsxUtils.getStringCellValue(row.getCell(0));
    if (StringUtils.isNotBlank(val)) {
      boolean match = false;
      // The org code must equal, exactly and case-sensitively, the org code of one of the user's
      // permitted companies.
      for(int j = 0;j<companyList.size();j++){
        SysCompany s = companyList.get(j);
        if(s.getOrgCode().equals(val)){
          pr.setOrgCode(val);
          match = true;
          break;
        }
      }
      if(!match){
        sb.append("第" + (i + 1) + "行：无该公司段的导入权限；");
      }
    } else {
      sb.append("第" + (i + 1) + "行：公司段为空");
    }
    val = XlsxUtils.getStringCellValue(row.getCell(1));
    if (StringUtils.isNotBlank(val)) {
      pr.setOrgName(val);
    } else {
      sb.append("第" + (i + 1) + "行：公司名称为空；");
    }
    val = XlsxUtils.getStringCellValue(row.getCell(2));
    if (StringUtils.isNotBlank(val)) {
      pr.setCustomerCode(val);
    } else {
      sb.append("第" + (i + 1) + "行：客户编号为空；");
    }
    val = XlsxUtils.getStringCellValue(row.getCell(3));
    if (StringUtils.isNotBlank(val)) {
      pr.setCustomerName(val);
    } else {
      sb.append("第" + (i + 1) + "行：客户名称为空；");
    }
    val = XlsxUtils.getStringCellValue(row.getCell(4));
    if (StringUtils.isNotBlank(val)) {
      pr.setAccountCode(val);
    } else {
      sb.append("第" + (i + 1) + "行：账户编号为空；");
    }
    pr.setAccountName(XlsxUtils.getStringCellValue(row.getCell(5)));
    val = XlsxUtils.getStringCellValue(row.getCell(6));
    if (StringUtils.isNotBlank(val)) {
      // The cell text must be a plain decimal such as 1200.50; anything else throws and ends the
      // whole import through the caller's catch.
      pr.setReceiptAmount(new BigDecimal(val));
    } else {
      sb.append("第" + (i + 1) + "行：收款金额为空；");
    }
    val = XlsxUtils.getStringCellValue(row.getCell(7));
    if (StringUtils.isNotBlank(val)) {
      try {
        // The date must be in yyyyMMdd form, e.g. 20240131. A local strict formatter, so
        // concurrent imports do not share it and a form such as 2024-01-31 is refused, not read
        // as another day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        sdf.setLenient(false);
        pr.setReceiptDate(sdf.parse(val));
      } catch (ParseException e) {
        log.error("", e);
        sb.append("第" + (i + 1) + "行：收款日期格式错误；");
      }
    } else {
      sb.append("第" + (i + 1) + "行，收款日期为空；");
    }
    // New receipts start with status 1, which export shows as the normal label and cancellation
    // counts as still active.
    pr.setStatus("1");


    return pr;
  }

  /**
   * Looks only at the first six cells, so a row holding just an amount or date in columns 6 and 7
   * counts as empty and stops the import.
   */
  private boolean isEmptyRow(Row row) {
    if (row == null) {
      return true;
    }

    boolean check1 = row.getCell(0) == null || "".equals(row.getCell(0).toString());
    boolean check2 = row.getCell(1) == null || "".equals(row.getCell(1).toString());
    boolean check3 = row.getCell(2) == null || "".equals(row.getCell(2).toString());
    boolean check4 = row.getCell(3) == null || "".equals(row.getCell(3).toString());
    boolean check5 = row.getCell(4) == null || "".equals(row.getCell(4).toString());
    boolean check6 = row.getCell(5) == null || "".equals(row.getCell(5).toString());
    return (check1 && check2 && check3 && check4 && check5 && check6) ? true : false;
  }

    /**
     * Allows an amount change only while this account's receipts, with the edited amount in place
     * of the old one, still cover what has been invoiced. Example: invoiced 500, other receipts
     * 300 and a new amount of 150 give 450, which is refused.
     */
    @Override
    public JsonResult<Object> updateReceiptById(PublicReceipt model) {
        // 找到该客户在该账户下所有已开票的总金额
        BigDecimal sumAmount = receiptMakeInvoiceMapper.sumAmount(model.getOrgCode(),model.getCustomerCode(),model.getAccountCode());
        // 找到该客户在该账户下未作废的所有收款金额(不包含自己的收款金额)
        BigDecimal publicAmount = publicReceiptMapper.sumAmountNotExistsCurr(model);

        // Sums come back null when no rows match, so both are treated as zero; with no invoices,
        // any amount passes.
        if(publicAmount == null){
            publicAmount = new BigDecimal("0");
        }

        if(sumAmount == null){
            sumAmount = new BigDecimal("0");
        }

        // 其他收款金额+修改后的收款金额
        BigDecimal newAmount = publicAmount.add(model.getReceiptAmount());

        if(newAmount.compareTo(sumAmount) < 0){
            return JsonResult.fail("该客户的收款金额不能小于已开票的收款金额!");
        }
        updateById(model);
        return JsonResult.succ("修改成功!");
    }

    @Override
    public JsonResult<Object> cancelReceipt(List<Long> idList) {
        // Each receipt is checked before anything is written, and the first failure returns at
        // once, so either all listed receipts are cancelled or none are.
        List<PublicReceipt> dList = publicReceiptMapper.selectListById(idList);
        for (PublicReceipt pub : dList) {
            // 找到该客户在该账户下所有已开票的总金额
            BigDecimal sumAmount = receiptMakeInvoiceMapper.sumAmount(pub.getOrgCode(),pub.getCustomerCode(),pub.getAccountCode());
            // 找到该客户在该账户下未作废的所有收款金额(不包含自己的收款金额)
            BigDecimal publicAmount = publicReceiptMapper.sumAmountNotExistsCurr(pub);

            if(publicAmount == null){
                publicAmount = new BigDecimal("0");
            }

            if(sumAmount == null){
                sumAmount = new BigDecimal("0");
            }

            // 同一请求中一并作废的该客户该账户下其他收款也不再保留
            for (PublicReceipt other : dList) {
                if (other != pub && "1".equals(other.getStatus()) && other.getReceiptAmount() != null
                        && Objects.equals(other.getOrgCode(), pub.getOrgCode()) && Objects.equals(other.getCustomerCode(), pub.getCustomerCode())
                        && Objects.equals(other.getAccountCode(), pub.getAccountCode())) {
                    publicAmount = publicAmount.subtract(other.getReceiptAmount());
                }
            }

            // The receipt being cancelled, and any others of this customer and account cancelled
            // with it, are left out of publicAmount, so this checks what remains after they are
            // gone. Example: remaining 400, invoiced 500 refuses with difference 100.
            if(publicAmount.compareTo(sumAmount) < 0){
                return JsonResult.fail("该客户"+pub.getCustomerCode()+"的收款金额小于已开票的收款金额,差额<"+(sumAmount.subtract(publicAmount))+">,不允许作废!");
            }
        }

        // Runs only after every loaded receipt passed; ids that matched no record were not checked
        // but are still passed here.
        publicReceiptMapper.batchUpdateByIds(idList);

        return JsonResult.succ("作废成功!");
    }

  @Override
  public XSSFWorkbook export(PublicReceiptVo publicReceipt) {
    List<PublicReceiptVo> list = publicReceiptMapper.listExport(publicReceipt);
    // titles and props are parallel arrays: column n gets title n and the value of property n, so
    // both must keep the same order and length of 10.
    String[] titles = new String[]{
            "收款方","客户编号","客户名称",
            "账户编号","账户名称","收款金额"
            ,"收款日期","状态",
            "更新人员","更新时间"
    };

    String[] props = new String[]{
            "orgName","customerCode","customerName",
            "accountCode","accountName","receiptAmount",
            "receiptDate","status","nickName"
            ,"updateTime"
    };

    try {
      SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
      SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

      return XlsxUtils.createXlsx("sheet", titles, props, list, new XlsxUtils.CellValueInterceptor() {
        @Override
        public Object handler(String property, Object value) {
          // Null or empty values go out unchanged, so the formatters below never see them.
          if(value==null || "".equals(value)){
            return value;
          }
          if("status".equals(property)){
            // Only status 1 is shown as normal; any other stored status is shown as invalid.
            if("1".equals(value)){
              return "正常";
            }else{
              return "失效";
            }
          }
          if("receiptDate".equals(property)){
            return date.format(value);
          }
          if("updateTime".equals(property)){
            return time.format(value);
          }
          return value.toString();
        }
      });
    } catch (Exception e) {
      log.error("",e);
      // Failure yields null instead of a workbook, so the caller must check for it.
      return null;
    }
  }
}
