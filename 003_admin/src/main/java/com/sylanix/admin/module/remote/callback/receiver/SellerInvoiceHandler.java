/*
 * Handles an asynchronous invoice push whose payload is a JSON string with a sellerInvoiceMain
 * object and an optional sellerInvoiceDetails array. handle maps the main record and drops
 * messages that have no main record or no invoice number. It reuses the stored id of an invoice
 * with the same code and number, then calls updateInvoiceAndSettlementStatus through the Spring
 * bean so the method's transaction applies. That method saves the invoice, sets the settlement to
 * status 05 or 04 from the amount sums, replaces the detail rows, and for status "1" with an
 * origin invoice flags that blue invoice. handle ends by sending a receipt and passing a MyjResult
 * to Callback.invoiceCallback.
 */
package com.sylanix.admin.module.remote.callback.receiver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sylanix.admin.common.utils.CxtUtil;
import com.sylanix.admin.module.remote.callback.sender.Callback;
import com.sylanix.admin.module.remote.domain.MyjResult;
import com.sylanix.admin.module.remote.domain.Result;
import com.sylanix.admin.module.seller.domain.SellerInvoiceDetail;
import com.sylanix.admin.module.seller.domain.SellerInvoiceMain;
import com.sylanix.admin.module.seller.domain.Settlement;
import com.sylanix.admin.module.seller.mapper.SettlementMapper;
import com.sylanix.admin.module.seller.service.SellerInvoiceDetailService;
import com.sylanix.admin.module.seller.service.SellerInvoiceService;
import com.calnelor.apollo.client.netty.MCFactory;
import com.calnelor.apollo.client.utils.SealedMessageBuilder;
import com.calnelor.apollo.msg.SealedMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class SellerInvoiceHandler {
	private static final Logger log = LoggerFactory.getLogger(SellerInvoiceHandler.class);

	/**
	 * Top-level keys of the pushed JSON.
	 */
	private static final String JSON_INVOICE_MAIN = "sellerInvoiceMain";
	private static final String JSON_INVOICE_DETAILS = "sellerInvoiceDetails";


	@Autowired
	private SellerInvoiceDetailService sellerInvoiceDetailService;
	@Autowired
	private SellerInvoiceService sellerInvoiceService;

	@Autowired
	private SettlementMapper settlementMapper;

	@Autowired
	private Callback callback;


	@Async("resultAsync")
	public Result<String> handle(SealedMessage sealedMessage){
		Object obj = sealedMessage.getPayload().getObj();
		log.info("receive message header :{}", JSON.toJSONString(sealedMessage.getHeader()));
		log.info("receive message body :{}", JSON.toJSONString(obj));
		// The payload must be a String; this parsed object is read both here and in
		// updateInvoiceAndSettlementStatus.
		JSONObject jsonObjectObj = JSONObject.parseObject((String) obj);
		SellerInvoiceMain sellerInvoiceMain =
				jsonObjectObj.getObject(JSON_INVOICE_MAIN, SellerInvoiceMain.class);
		if(sellerInvoiceMain == null){
			log.info("receive sellerInvoicePush data , but sellerInvoiceMain empty or conversion failed");
			return null;
		}

		// Copies fields that arrive under other names: invoicerName to invoiceName, tenantCode to
		// groupFlag, and settlementNo to orderNo. orderNo later keys the settlement update and the
		// detail rows.
		sellerInvoiceMain.setInvoiceName(sellerInvoiceMain.getInvoicerName());
		sellerInvoiceMain.setGroupFlag(jsonObjectObj.getJSONObject(JSON_INVOICE_MAIN).getString("tenantCode"));
		sellerInvoiceMain.setOrderNo(jsonObjectObj.getJSONObject(JSON_INVOICE_MAIN).getString("settlementNo"));

		if(StringUtils.isBlank(sellerInvoiceMain.getInvoiceNo())){
			log.info("receive sellerInvoicePush data , but sellerInvoiceMain empty or conversion failed");
			return null;
		}

		// Status "0" takes the message header's creation time as the invalid date.
		if("0".equals(sellerInvoiceMain.getStatus())){

			sellerInvoiceMain.setInvoiceInvalidDate(sealedMessage.getHeader().getCreateTime());
		}

		SellerInvoiceMain dbMain = sellerInvoiceService.selectByInvoiceNoAndCode(sellerInvoiceMain.getInvoiceCode(),sellerInvoiceMain.getInvoiceNo());
		// A non-zero stored tsimId is carried over, so the save and the detail rows below use the
		// stored invoice's id.
		if (dbMain != null && dbMain.getTsimId() != null && dbMain.getTsimId() != 0) {
			sellerInvoiceMain.setTsimId(dbMain.getTsimId());
		}
		sellerInvoiceMain.setResponseTime(new Date());


		// through the bean's proxy, so that @Transactional applies
		CxtUtil.getBean("sellerInvoiceHandler", SellerInvoiceHandler.class).updateInvoiceAndSettlementStatus(jsonObjectObj, sellerInvoiceMain);


		MyjResult result = new MyjResult().setInvoiceCode(sellerInvoiceMain.getInvoiceCode());
		result.setInvoiceNo(sellerInvoiceMain.getInvoiceNo());
		result.setXfStatus(sellerInvoiceMain.getStatus());
		result.setResult(MyjResult.SUCC);
		result.setResultMsg("");
		result.setOrderNo(sellerInvoiceMain.getOrderNo());
		result.setMsgId(sealedMessage.getHeader().getMsgId());
		result.setRequestName(sealedMessage.getHeader().getRequestName());
		result.setSourceUserId(sealedMessage.getHeader().getUserId());

		// A failed receipt send is printed and does not stop the callback.
		try {
			MCFactory.getInstance().sendMessage(SealedMessageBuilder.buildReceiptMessage(sealedMessage,true,
					"消息已接收"));
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		callback.invoiceCallback(result);


		return null;

	}

	@Transactional
	public synchronized void updateInvoiceAndSettlementStatus(JSONObject jsonObjectObj, SellerInvoiceMain sellerInvoiceMain) {
		boolean succ = sellerInvoiceService.saveOrUpdate(sellerInvoiceMain);
		Settlement dbSett = new Settlement();
		Settlement settlement = settlementMapper.sumAmount(sellerInvoiceMain.getOrderNo());

		// partially invoiced while the settlement amount exceeds the invoiced sum
		if (settlement != null && settlement.getAmountWithTax().compareTo(settlement.getAmountWithTaxSum()) > 0){
            // For example, a settlement amount of 100 with 60 summed gives 05; 100 with 100
            // summed, or no settlement row, gives 04.
            dbSett.setSettlementStatus("05");
        }else {
            dbSett.setSettlementStatus("04");
        }
		dbSett.setOrderNo(sellerInvoiceMain.getOrderNo());
		settlementMapper.updateBySettlementNo(dbSett);
		
		JSONArray invoiceDetails = jsonObjectObj.getJSONArray(JSON_INVOICE_DETAILS);
		// A missing details array becomes an empty list, so the loop below never runs on null.
		List<SellerInvoiceDetail> invoiceDetailList = invoiceDetails == null ? new ArrayList<>() :
				JSONArray.parseArray(invoiceDetails.toJSONString(),
						SellerInvoiceDetail.class);
		invoiceDetailList.stream().forEach(item ->{
			item.setOrderNo(sellerInvoiceMain.getOrderNo());
			item.setTsimId(sellerInvoiceMain.getTsimId());
		});
		// Old details are deleted by tsimId only when the save succeeded and new details exist;
		// otherwise the existing rows stay as they are.
		if (succ && invoiceDetailList != null && invoiceDetailList.size() > 0) {
			sellerInvoiceDetailService.deleteByMainID(sellerInvoiceMain.getTsimId());
			sellerInvoiceDetailService.saveBatch(invoiceDetailList);
		} else {
			log.info("receive sellerInvoicePush but sellerInvoiceDetail is empty .");
		}


		// A status "1" invoice that names both an origin code and number sets isRedrush "0" on
		// that blue invoice; if either origin field is blank, or no such invoice exists, no update
		// happens.
		if ("1".equals(sellerInvoiceMain.getStatus())) {
			if (StringUtils.isNotBlank(sellerInvoiceMain.getOriginInvoiceNo()) &&
					StringUtils.isNotBlank(sellerInvoiceMain.getOriginInvoiceCode())) {
				SellerInvoiceMain blueInvoice = sellerInvoiceService.selectByInvoiceNoAndCode(
						sellerInvoiceMain.getOriginInvoiceCode(), sellerInvoiceMain.getOriginInvoiceNo());
				if (blueInvoice != null) {
					blueInvoice.setIsRedrush("0");
					sellerInvoiceService.updateByInvoiceNoAndCode(blueInvoice);
				}
			}
		}

	}
}
