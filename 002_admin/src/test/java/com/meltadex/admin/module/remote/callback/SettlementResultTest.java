/*
 * Pushes settlementResult messages and checks the settlement or invoice row they update and the OA
 * callback that follows. The payload comes as a map or a JSON string, with or without
 * interfaceType or event headers. result() builds the inner object, and a settlementNo of the form
 * number-1_invoiceNo addresses a red-rush result on that invoice.
 */
package com.meltadex.admin.module.remote.callback;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.meltadex.admin.module.remote.RemoteTestBase;

import java.util.Collections;

import org.junit.Test;

/**
 * 任务3、4：平台推送 settlementResult（Map / String 载荷，有无 interfaceType，红冲结果，作废事件）
 */
public class SettlementResultTest extends RemoteTestBase {

    private static String result(String settlementNo, String result, String msg) {
        return "{\"settlementNo\":\"" + settlementNo + "\",\"result\":\"" + result + "\",\"resultMsg\":\"" + msg + "\"}";
    }

    @Test
    public void mapPayloadFailureSetsStatus00AndCallsBackOaUploadFail() throws Exception {
        String no = settlement("02", "01", "150");
        // The map form carries the result as a string under settlementResult. Result 0 must set
        // status 00, store the message and call back OA with account code ACC1.
        push("settlementResult", others(), Collections.singletonMap("settlementResult", result(no, "0", "税号错误")));
        expect("1", "select fail_return_status from t_seller_settlement_main where settlement_no = ?", no);
        assertEquals("00 税号错误", jdbc.queryForObject("select concat(settlement_status, ' ', result_msg) from t_seller_settlement_main "
                + "where settlement_no = ?", String.class, no));
        JSONObject oa = received("/oa/open", "O" + no).getJSONObject("got").getJSONObject("jsonData");
        assertEquals("0 税号错误 ACC1", oa.getString("result") + " " + oa.getString("resultMsg") + " " + oa.getString("accountCode"));
    }

    @Test
    public void stringPayloadWithInterfaceTypeSuccessSetsStatus03() throws Exception {
        String no = settlement("02", "01", "150");
        // The string form wraps the result object in JSON, and result 1 must set status 03.
        push("settlementResult", others("interfaceType", "settlementUpload"), "{\"settlementResult\":" + result(no, "1", "ok") + "}");
        expect("03", "select settlement_status from t_seller_settlement_main where settlement_no = ?", no);
    }

    @Test
    public void redrushFailureWritesInvoiceMessageAndCallsBackOaWithIt() throws Exception {
        String code = "F" + System.nanoTime() % 1000000000;
        String no = settlement("02", "01", "150");
        invoice(code, no, "150", "02");
        jdbc.update("update t_seller_invoice_main set redrush_no = 'RD8' where invoice_code = ?", code);
        // The -1_ suffix with the invoice number routes the -1 failure to that invoice. The
        // invoice's message and its RD8 red-rush number then reach the OA callback.
        push("settlementResult", others("interfaceType", "settlementUpload"),
                "{\"settlementResult\":" + result(no + "-1_" + code + "N", "-1", "红字信息表不存在") + "}");
        expect("1", "select redrush_return_status from t_seller_invoice_main where invoice_code = ?", code);
        assertEquals("红字信息表不存在", jdbc.queryForObject("select result_msg from t_seller_invoice_main where invoice_code = ?", String.class, code));
        JSONObject oa = received("/oa/redrush", "RD8").getJSONObject("got").getJSONObject("jsonData");
        assertEquals("红字信息表不存在", oa.getString("resultMsg"));
    }

    @Test
    public void deposeEventWritesInvoiceMessage() throws Exception {
        String code = "D" + System.nanoTime() % 1000000000;
        invoice(code, settlement("02", "01", "150"), "150", "02");
        // For a depose event the invoice is named in the headers and the body is empty. The -1
        // message must land on the invoice row.
        push("settlementResult", others("eventType", "invoiceMDResult", "operationType", "invoiceDepose", "invoiceCode", code,
                "invoiceNo", code + "N", "result", "-1", "resultMsg", "已认证不能作废"), "{\"settlementResult\":{}}");
        expect("已认证不能作废", "select result_msg from t_seller_invoice_main where invoice_code = ?", code);
    }
}
