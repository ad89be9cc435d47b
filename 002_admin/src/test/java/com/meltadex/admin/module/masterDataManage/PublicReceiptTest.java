/*
 * Drives the public receipt pages through MockMvc as admin. Receipts are fed through the add form
 * or a generated spreadsheet, and invoiced amounts are written straight into
 * t_receipt_make_Invoice. The helpers fix customer TK1 and account TA1, so invoiced rows and
 * receipts meet on the same company, customer and account. The rules under test compare a
 * customer's total receipts with its invoiced total. The template test reaches into the shared
 * download bean to repoint its folder and restores it afterwards.
 */
package com.meltadex.admin.module.masterDataManage;

import static org.hamcrest.Matchers.contains;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.meltadex.admin.common.utils.DownloadUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.ResultActions;

/**
 * 公共收款：列表数据权限、新增、修改/作废不得低于已开票金额、模板下载、导入、导出
 * （种子数据：admin 可见公司 C001、C002、108）
 */
public class PublicReceiptTest extends MasterDataTestBase {

    private static final String URL = "/masterDataManage/publicReceipt";

    @Autowired
    private DownloadUtils download;

    /**
     * Adds a receipt of the given amount for company org, always on customer TK1 and account TA1.
     */
    private ResultActions add(String org, String amount) throws Exception {
        return mvc.perform(auth(post(URL + "/add")).param("orgCode", org).param("customerCode", "TK1")
                .param("accountCode", "TA1").param("receiptAmount", amount).param("receiptDate", "2024-01-31"));
    }

    /**
     * Highest receipt id, taken by the tests as the row just added.
     */
    private Long lastId() {
        return jdbc.queryForObject("select max(id) from t_public_receipt", Long.class);
    }

    /**
     * Always sends company C001 and leaves out the receipt date.
     */
    private ResultActions update(Long id, String amount) throws Exception {
        return mvc.perform(auth(post(URL + "/update")).param("id", id.toString()).param("orgCode", "C001")
                .param("customerCode", "TK1").param("accountCode", "TA1").param("receiptAmount", amount));
    }

    /**
     * Writes an invoiced amount for C001, TK1 and TA1 directly, without going through any page.
     */
    private void invoiced(String amount) {
        jdbc.update("insert into t_receipt_make_Invoice(org_code, customer_code, account_code, make_inv_amount) values ('C001', 'TK1', 'TA1', ?)", amount);
    }

    /**
     * Builds an .xlsx upload with three placeholder rows before the data, so rows[0] lands on
     * sheet index 3, which the import reports as row 4.
     */
    private MockMultipartFile xlsx(String[]... rows) throws Exception {
        XSSFWorkbook wb = new XSSFWorkbook();
        XSSFSheet s = wb.createSheet();
        for (int i = 0; i < 3; i++) {
            s.createRow(i).createCell(0).setCellValue("表头");
        }
        for (int i = 0; i < rows.length; i++) {
            XSSFRow row = s.createRow(i + 3);
            for (int j = 0; j < rows[i].length; j++) {
                row.createCell(j).setCellValue(rows[i][j]);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        wb.write(out);
        return new MockMultipartFile("file", "r.xlsx", null, out.toByteArray());
    }

    @Test
    public void addAndListOnlyUsersCompanies() throws Exception {
        add("C001", "300").andExpect(jsonPath("$.code").value("0"));
        // ZZ9 is outside admin's companies, yet the add succeeds; only the list filters it out,
        // which gives a count of 1.
        add("ZZ9", "50").andExpect(jsonPath("$.code").value("0"));
        add("C001", "").andExpect(jsonPath("$.message").value("收款金额不能为空"));
        mvc.perform(auth(get(URL + "/list")).param("customerCode", "TK1"))
                .andExpect(jsonPath("$.count").value(1))
                .andExpect(jsonPath("$.data[0].orgCode").value("C001"))
                .andExpect(jsonPath("$.data[0].status").value("1"));
    }

    @Test
    public void updateMayNotFallBelowInvoiced() throws Exception {
        add("C001", "300");
        Long id = lastId();
        add("C001", "200");
        invoiced("400");
        // Receipts of 300 and 200 make 500 against 400 invoiced; lowering the first to 150 would
        // leave 350, below 400, so the update is refused.
        update(id, "150").andExpect(jsonPath("$.message").value("该客户的收款金额不能小于已开票的收款金额!"));
        // 250 leaves 450, not below 400, so the update passes and is stored with two decimals.
        update(id, "250").andExpect(jsonPath("$.message").value("修改成功!"));
        assertEquals("250.00", jdbc.queryForObject("select receipt_amount from t_public_receipt where id = ?", String.class, id));
    }

    @Test
    public void voidRefusedWhileRemainingBelowInvoiced() throws Exception {
        add("C001", "300");
        add("C001", "200");
        Long id = lastId();
        invoiced("400");
        // Voiding the 200 receipt would leave 300 against 400 invoiced, a shortfall of 100.00,
        // which the message shows.
        mvc.perform(json(URL + "/delete", "[" + id + "]"))
                .andExpect(jsonPath("$.message").value("该客户TK1的收款金额小于已开票的收款金额,差额<100.00>,不允许作废!"));
        add("C001", "100");
        // After adding 100 the total is 600, but voiding both 200 and 100 still leaves 300, the
        // same 100.00 shortfall, so the ids voided in one call are summed.
        mvc.perform(json(URL + "/delete", "[" + id + "," + lastId() + "]"))
                .andExpect(jsonPath("$.message").value("该客户TK1的收款金额小于已开票的收款金额,差额<100.00>,不允许作废!"));
        // Voiding only the 200 leaves 300 + 100 = 400, equal to the invoiced amount, which is
        // allowed; the row stays with its status changed.
        mvc.perform(json(URL + "/delete", "[" + id + "]")).andExpect(jsonPath("$.message").value("作废成功!"));
        assertEquals("0", jdbc.queryForObject("select status from t_public_receipt where id = ?", String.class, id));
    }

    /** file.saveUrl (./files) is relative to /work/main where the jar runs; tests run in 002_admin. */
    @Test
    public void templateDownloadsAndPathOutsideIsRefused() throws Exception {
        // DownloadUtils is a shared Spring bean, so the changed baseUrl would carry into later
        // tests without the finally block.
        Object base = ReflectionTestUtils.getField(download, "baseUrl");
        ReflectionTestUtils.setField(download, "baseUrl", "../" + base);
        try {
            byte[] body = mvc.perform(auth(get(URL + "/tmp")).param("fileName", "publicReceiptTemplate.xlsx"))
                    .andReturn().getResponse().getContentAsByteArray();
            // The response body must match the template file byte for byte.
            assertArrayEquals(Files.readAllBytes(Paths.get("../" + base + "/template/publicReceiptTemplate.xlsx")), body);
            // A file name that climbs out of the template folder gets code 500 instead of a file.
            mvc.perform(auth(get(URL + "/tmp")).param("fileName", "../../002_admin/pom.xml"))
                    .andExpect(jsonPath("$.code").value("500"));
        } finally {
            ReflectionTestUtils.setField(download, "baseUrl", base);
        }
    }

    @Test
    public void importWithRowErrorsSavesNothing() throws Exception {
        int before = jdbc.queryForObject("select count(*) from t_public_receipt", Integer.class);
        // Three rows with one problem each: a company admin cannot see, an empty customer code,
        // and a dash-separated date where the other rows use eight digits. Every error is reported
        // with its sheet row.
        mvc.perform(auth(fileUpload(URL + "/import").file(xlsx(
                new String[]{"ZZ9", "外部", "TK2", "客户", "TA2", "", "10", "20240131"},
                new String[]{"C001", "公司一", "", "客户", "TA2", "", "10", "20240131"},
                new String[]{"C001", "公司一", "TK2", "客户", "TA2", "", "10", "2024-01-31"}))))
                .andExpect(jsonPath("$.message").value("第4行：无该公司段的导入权限；第5行：客户编号为空；第6行：收款日期格式错误；"));
        // The unchanged count shows that any bad row stops the whole file.
        assertEquals(before, (int) jdbc.queryForObject("select count(*) from t_public_receipt", Integer.class));
    }

    @Test
    public void importGoodFileSavesAllRowsAndExportWritesThem() throws Exception {
        // The second row leaves the sixth cell empty and is still accepted.
        mvc.perform(auth(fileUpload(URL + "/import").file(xlsx(
                new String[]{"C001", "公司一", "TK3", "客户三", "TA3", "账户三", "100.5", "20240131"},
                new String[]{"C002", "公司二", "TK3", "客户三", "TA3", "", "99", "20240201"}))))
                .andExpect(jsonPath("$.code").value("0"));
        mvc.perform(auth(get(URL + "/list")).param("customerCode", "TK3"))
                .andExpect(jsonPath("$.data[*].receiptDate", contains("2024-02-01", "2024-01-31")));

        byte[] xlsx = mvc.perform(auth(get(URL + "/export")).param("customerCode", "TK3"))
                .andReturn().getResponse().getContentAsByteArray();
        XSSFSheet sheet = new XSSFWorkbook(new ByteArrayInputStream(xlsx)).getSheetAt(0);
        // A last row index of 2 with two TK3 receipts leaves row 0 for the heading.
        assertEquals(2, sheet.getLastRowNum());
        // Row 2 holds the C001 receipt with the earlier date, matching the list order. The export
        // writes the company name, a dash-separated date, and text for status and creator.
        assertEquals("公司一", sheet.getRow(2).getCell(0).getStringCellValue());
        assertEquals("2024-01-31", sheet.getRow(2).getCell(6).getStringCellValue());
        assertEquals("正常", sheet.getRow(2).getCell(7).getStringCellValue());
        assertEquals("管理员", sheet.getRow(2).getCell(8).getStringCellValue());
    }
}
