/*
 * Exercises the push endpoints for affair types, categories and materials, together with the
 * authenticated list and maintenance pages. Pushes are posted without a login header through the
 * push helper, which only checks the result field. List, add and update calls go through auth from
 * the base class. Each test runs in the base class transaction and is rolled back, except the one
 * that opts out and deletes its own rows.
 */
package com.meltadex.admin.module.masterDataManage;

import static org.hamcrest.Matchers.contains;
import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.Test;
import org.springframework.http.MediaType;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 事务类型/品类/物料推送接口与其列表、物料维护
 */
public class MasterDataPushTest extends MasterDataTestBase {

    /**
     * Posts body as JSON and asserts that $.result equals result; in these tests 1 marks an
     * accepted push and 0 a refused one.
     */
    private void push(String url, String body, int result) throws Exception {
        mvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(body))
                .andExpect(jsonPath("$.result").value(result));
    }

    /**
     * Builds a JSON array of n materials numbered from 0; for example materials("TMB", 2) gives
     * materialNo TMB0 and TMB1, with the same name, price, supplier and tax rate.
     */
    private String materials(String prefix, int n) {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < n; i++) {
            sb.append(i > 0 ? "," : "").append("{\"materialNo\":\"").append(prefix).append(i)
                    .append("\",\"materialName\":\"物料\",\"materialPrice\":1.5,\"supplyNo\":\"11\",\"taxRate\":0.13}");
        }
        return sb.append("]").toString();
    }

    @Test
    public void pushReplacesAscriptionRowsAndListsFilter() throws Exception {
        // The second push for ascription TA carries only 03, and the list then shows one row, so a
        // push replaces every row of its ascription. The stored code is the ascription joined to
        // the pushed code, TA-03, and the creator is admin.
        push("/api/affiar/pushAffair", "[{\"ascription\":\"TA\",\"typesCode\":\"01\",\"typesName\":\"销售\"},"
                + "{\"ascription\":\"TA\",\"typesCode\":\"02\",\"typesName\":\"退货\"}]", 1);
        push("/api/affiar/pushAffair", "[{\"ascription\":\"TA\",\"typesCode\":\"03\",\"typesName\":\"赠品\"}]", 1);
        mvc.perform(auth(get("/masterDataManage/affairType/list")).param("ascription", "TA"))
                .andExpect(jsonPath("$.count").value(1))
                .andExpect(jsonPath("$.data[*].typesCode", contains("TA-03")))
                .andExpect(jsonPath("$.data[0].createUser").value("admin"));

        push("/api/category/pushCategory", "[{\"ascription\":\"TC\",\"categoryCode\":\"10\",\"categoryName\":\"货架\"}]", 1);
        push("/api/category/pushCategory", "[{\"ascription\":\"TC\",\"categoryCode\":\"11\",\"categoryName\":\"托盘\"},"
                + "{\"ascription\":\"TC\",\"categoryCode\":\"12\",\"categoryName\":\"料箱\"}]", 1);
        // With limit 1 the count still reports both rows of the latest TC push while the page
        // holds one, TC-11; the earlier 10 is gone.
        mvc.perform(auth(get("/masterDataManage/category/list")).param("ascription", "TC")
                .param("page", "1").param("limit", "1"))
                .andExpect(jsonPath("$.count").value(2))
                .andExpect(jsonPath("$.data[*].categoryCode", contains("TC-11")));
    }

    /** 推送写入失败（名称超出列长）时，该归属原有的数据保留 */
    @Test
    @Transactional(propagation = Propagation.NOT_SUPPORTED)
    public void aPushThatCannotBeStoredKeepsTheAscriptionRows() throws Exception {
        // A 201-character run of x, made by replacing the NUL chars of a fresh array; the second
        // push of each kind carries it and expects result 0.
        String tooLong = new String(new char[201]).replace('\0', 'x');
        // NOT_SUPPORTED suspends the base class transaction, so each push commits on its own and
        // nothing is rolled back afterwards; the finally block therefore deletes the TF rows.
        try {
            push("/api/affiar/pushAffair", "[{\"ascription\":\"TF\",\"typesCode\":\"01\",\"typesName\":\"销售\"}]", 1);
            push("/api/affiar/pushAffair", "[{\"ascription\":\"TF\",\"typesCode\":\"02\",\"typesName\":\"" + tooLong + "\"}]", 0);
            push("/api/category/pushCategory", "[{\"ascription\":\"TF\",\"categoryCode\":\"10\",\"categoryName\":\"货架\"}]", 1);
            push("/api/category/pushCategory", "[{\"ascription\":\"TF\",\"categoryCode\":\"11\",\"categoryName\":\"" + tooLong + "\"}]", 0);
            // The first push of each kind, TF-01 and TF-10, must still be present, showing that
            // the refused pushes did not clear the ascription.
            assertEquals("TF-01 TF-10", jdbc.queryForObject("select concat((select group_concat(types_code) from t_affair_type where ascription = 'TF'), ' ', "
                    + "(select group_concat(category_code) from t_category where ascription = 'TF'))", String.class));
        } finally {
            jdbc.update("delete from t_affair_type where ascription = 'TF'");
            jdbc.update("delete from t_category where ascription = 'TF'");
        }
    }

    @Test
    public void materialPushReplacesOnlySyncedRowsInChunks() throws Exception {
        // A hand-entered material, added through the maintenance form, which the later pushes must
        // leave in place.
        mvc.perform(auth(post("/masterDataManage/material/add")).param("materialNo", "TM-HAND").param("materialName", "手工"))
                .andExpect(jsonPath("$.code").value("0"));
        // Pushing 1001 rows checks that a large push stores every row; the count confirms none was
        // dropped.
        push("/api/material/push", materials("TMA", 1001), 1);
        assertEquals(1001, (int) jdbc.queryForObject("select count(*) from t_materials_information where materials_code like 'TMA%'", Integer.class));
        push("/api/material/push", materials("TMB", 2), 1);
        // The TMB push replaced all 1001 TMA rows but kept TM-HAND, so the TM filter finds three,
        // listed as TMB1, TMB0, then TM-HAND.
        mvc.perform(auth(get("/masterDataManage/material/list")).param("materialNo", "TM"))
                .andExpect(jsonPath("$.count").value(3))
                .andExpect(jsonPath("$.data[*].materialNo", contains("TMB1", "TMB0", "TM-HAND")));
    }

    @Test
    public void materialPushRefusesInvalidRowsAndBlankBody() throws Exception {
        push("/api/material/push", materials("TMC", 1), 1);
        // One bad row refuses the whole push; the message names row 2 and its missing material
        // code.
        mvc.perform(post("/api/material/push").contentType(MediaType.APPLICATION_JSON)
                .content("[{\"materialNo\":\"TMD\",\"materialName\":\"x\"},{\"materialName\":\"无编码\"}]"))
                .andExpect(jsonPath("$.result").value(0))
                .andExpect(jsonPath("$.resultMsg").value("第2行(物料编码不能为空、)；"));
        // A body of a single space gets its own message.
        mvc.perform(post("/api/material/push").contentType(MediaType.APPLICATION_JSON).content(" "))
                .andExpect(jsonPath("$.resultMsg").value("物料类别为空，请重确认"));
        // The test expects exactly one synced row, the TMC0 from the first push, so neither
        // refused push replaced the synced rows.
        assertEquals(1, (int) jdbc.queryForObject("select count(*) from t_materials_information where sync_flag = '1'", Integer.class));
    }

    @Test
    public void materialAddUpdateRefuseDuplicateCodeAndInvalidForm() throws Exception {
        push("/api/material/push", materials("TME", 1), 1);
        // TME0 arrived by push, and the add form still refuses it as a duplicate, so the duplicate
        // check covers pushed rows too.
        mvc.perform(auth(post("/masterDataManage/material/add")).param("materialNo", "TME0").param("materialName", "重复"))
                .andExpect(jsonPath("$.message").value("该物料编码已存在，请重新录入！"));
        // A missing name returns code 2 with a message; the next call adds TMF properly so that
        // its id can be looked up.
        mvc.perform(auth(post("/masterDataManage/material/add")).param("materialNo", "TMF"))
                .andExpect(jsonPath("$.code").value("2")).andExpect(jsonPath("$.message").value("物料名称不能为空"));
        mvc.perform(auth(post("/masterDataManage/material/add")).param("materialNo", "TMF").param("materialName", "新"));
        Long id = jdbc.queryForObject("select id from t_materials_information where materials_code = 'TMF'", Long.class);
        // Updating a row while keeping its own code is allowed; only a code held by another row,
        // TME0 below, is refused.
        mvc.perform(auth(post("/masterDataManage/material/update")).param("id", id.toString())
                .param("materialNo", "TMF").param("materialName", "改名"))
                .andExpect(jsonPath("$.code").value("0"));
        mvc.perform(auth(post("/masterDataManage/material/update")).param("id", id.toString())
                .param("materialNo", "TME0").param("materialName", "改名"))
                .andExpect(jsonPath("$.message").value("该物料编码已存在，请重新录入！"));
        // The name is the one from the successful update, so the refused update changed nothing.
        assertEquals("改名", jdbc.queryForObject("select materials_name from t_materials_information where id = ?", String.class, id));
    }
}
