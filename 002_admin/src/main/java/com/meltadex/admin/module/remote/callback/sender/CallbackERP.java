/*
 * Sends invoice outcome callbacks to the ERP as SOAP requests. It takes SfyResult items from a
 * shared blocking queue on its own thread. run passes each item to handle, which builds the
 * envelope with requestParam, posts it up to three times, checks each reply with resultParam, and
 * then records the outcome with updateCallbackStatus. requestParam builds the body and also sets
 * the callback URL on the result from the operation type, so handle must call it before reading
 * that URL. Invoice and settlement rows are read through the mappers held by CallbackBase.
 */
package com.meltadex.admin.module.remote.callback.sender;

import com.alibaba.fastjson.JSONObject;
import com.meltadex.admin.common.constan.OptTypeEnum;
import com.meltadex.admin.common.constan.SettlementEnum;
import com.meltadex.admin.common.utils.HttpClientUtils;
import com.meltadex.admin.common.utils.XmlUtils;
import com.meltadex.admin.module.remote.domain.Result;
import com.meltadex.admin.module.remote.domain.SfyResult;
import com.meltadex.admin.module.seller.domain.SellerInvoiceMain;
import com.meltadex.admin.module.seller.mapper.SellerInvoiceMapper;
import com.meltadex.admin.module.seller.mapper.SettlementMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.DocumentException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Callback ERP
 */
public class CallbackERP extends CallbackBase implements Runnable {
	private static Logger logger = LoggerFactory.getLogger(CallbackERP.class);
	
	/**
	 * Shared with the producers; take blocks this thread until an item arrives, so run never spins
	 * on an empty queue.
	 */
	private LinkedBlockingQueue<SfyResult> queue;
	
	public CallbackERP(LinkedBlockingQueue<SfyResult> queue, SellerInvoiceMapper sellerInvoiceMapper, SettlementMapper settlementMapper) {
		super(sellerInvoiceMapper, settlementMapper);
		this.queue = queue;
	}

	/**
	 * Loops forever: an exception for one item is logged and the loop moves to the next, so one
	 * bad callback does not stop the consumer thread.
	 */
	public void run() {
		while (true) {
			SfyResult result = null;
			try {
				result = queue.take();
				if (result == null) {
					continue;
				}
				handle(result);
			} catch (Exception e) {
				logger.error("result：{}", result.toJson(), e);
			}
		}
	}
	
	public void handle(SfyResult result) {
		// sendCount counts attempts from 1, and the loop runs while it is at most 3, giving three
		// tries. Setting it to 4 on success ends the loop early; for example, success on try 2
		// skips try 3. The attempts run back to back with no wait between them.
		int sendCount = 1;
		boolean isSucc = false;
		// Built once before the loop, so every retry posts the same body; this call also sets
		// result's callback URL, which the log line and the POST below read.
		String soapParam = requestParam(result).toString();
		// the request carries the ERP password, mask it before logging
		logger.info("url："+ result.getCallbackUrl() +"------{}Request：{}", SettlementEnum.DataSource.getName(result.getDataSource()), StringUtils.replace(soapParam, CallbackConf.erpCallbackPassword, "******"));
		while (sendCount <= 3) {
			try {
				Map<String, String> header = new HashMap<>();
				header.put("Content-Type", "text/xml");
				// A transport-level success is not enough: the reply body must also pass
				// resultParam before the attempt counts as a success.
				Result<String> rsp = HttpClientUtils.doPost(result.getCallbackUrl(), soapParam, header);
				logger.info("第" + sendCount + "次------{}Response：{}", SettlementEnum.DataSource.getName(result.getDataSource()), JSONObject.toJSONString(rsp));
				if (rsp.isSucc()) {// send success
					if (resultParam(rsp.getData()).isSucc()) {
						logger.info("第{}次------{}Callback success", sendCount, SettlementEnum.DataSource.getName(result.getDataSource()));
						sendCount = 4;// ok
						isSucc = true;// ok
						continue;
					}
					sendCount ++;
					continue;
				}
				sendCount ++;// send failed
			} catch (Exception e) {
				logger.error("orderNo：{}", result.getOrderNo(), e);
				sendCount ++;// error
			}
		}
		// Runs once after the loop, with isSucc still false if none of the three tries passed.
		updateCallbackStatus(result, isSucc);
	}
	
	/**
	 * Maps the operation type to a return type code and URL: open gives 01, cancel gives 03 plus
	 * the invalidation date, and red-rush gives 02. Any other type throws before the settlement
	 * lookup. The invoice is found by code and number, and the settlement through
	 * Callback.findSettlementNo.
	 */
	public Object requestParam(SfyResult result) {
		String returnType = "";
		String invoiceInvalidDate = "";
		SellerInvoiceMain invoice = sellerInvoiceMapper.selectByInvoiceNoAndCode(result.getInvoiceCode(), result.getInvoiceNo()); 
		if(OptTypeEnum.OPEN_CALLBACK.getCode().equals(result.getOptType())) {
			returnType = "01";
			result.setCallbackUrl(CallbackConf.erpOpenCallbackUrl);
		}else if(OptTypeEnum.CANCEL_CALLBACK.getCode().equals(result.getOptType())) {
			returnType = "03";
			result.setCallbackUrl(CallbackConf.erpCancelCallbackUrl);
			// Only cancels carry an invalidation date. The text before the first space is kept, so
			// a stored date-time becomes its date part, and a blank value leaves the element
			// empty.
			if(StringUtils.isNotBlank(invoice.getInvoiceInvalidDate())) {
				invoiceInvalidDate = invoice.getInvoiceInvalidDate().split(" ")[0];
			}
		}else if(OptTypeEnum.REDRUSH_CALLBACK.getCode().equals(result.getOptType())) {
			returnType = "02";
			result.setCallbackUrl(CallbackConf.erpRedrushCallbackUrl);
		}else {
			throw new RuntimeException("操作类型不正确," + result.toJson());
		}

		Map<String, Object> sett = settlementMapper.selectSettlement(Callback.findSettlementNo(invoice));
		StringBuffer buff = new StringBuffer();
		buff.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:sfy=\"http://xmlns.oracle.com/apps/cux/soaprovider/plsql/sfy_inf_invoices_pyt_pkg/\" xmlns:ins=\"http://xmlns.oracle.com/apps/cux/soaprovider/plsql/sfy_inf_invoices_pyt_pkg/insert_invoices_msg/\">");
		buff.append("<soapenv:Header>");
		buff.append("<sfy:SOAHeader>");
		buff.append("<sfy:Responsibility>APPLICATION_DEVELOPER</sfy:Responsibility>");
		buff.append("<sfy:RespApplication>FND</sfy:RespApplication>");
		buff.append("<sfy:SecurityGroup>STANDARD</sfy:SecurityGroup>");
		buff.append("<sfy:NLSLanguage>SIMPLIFIED CHINESE</sfy:NLSLanguage>");
		buff.append("<sfy:Org_Id></sfy:Org_Id>");
		buff.append("</sfy:SOAHeader>");
		buff.append("<wsse:Security xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\" mustUnderstand=\"1\">");
		buff.append("<wsse:UsernameToken>");
		buff.append("<wsse:Username>OA2ERP</wsse:Username>");
		// The configured password is inserted without escaping; handle masks this same value
		// before logging.
		buff.append("<wsse:Password Type=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText\">" + CallbackConf.erpCallbackPassword + "</wsse:Password>");
		buff.append("</wsse:UsernameToken>");
		buff.append("</wsse:Security>");
		buff.append("</soapenv:Header>");
		buff.append("<soapenv:Body>");
		buff.append("<ins:InputParameters>");
		buff.append("<ins:P_INVOICES_TBL_TYPE>");
		buff.append("<ins:P_INVOICES_TBL_TYPE_ITEM>");
		// Every data value goes through escapeXml, so characters such as & or < in invoice fields
		// cannot break the envelope.
		buff.append("<ins:SELLERCODE>" + escapeXml(invoice.getSellerNo()) + "</ins:SELLERCODE>");
		// The settlement is read as a column map; a missing customer_code or tax_rate is sent as
		// an empty element rather than the text null.
		buff.append("<ins:CUSTOMERCODE>" + escapeXml(sett.get("customer_code") == null ? "" : sett.get("customer_code")) + "</ins:CUSTOMERCODE>");
		buff.append("<ins:ACCOUNTCODE>" + escapeXml(invoice.getAccountCode()) + "</ins:ACCOUNTCODE>");
		buff.append("<ins:PURCHASERTAXNO>" + escapeXml(invoice.getPurchaserTaxNo()) + "</ins:PURCHASERTAXNO>");
		buff.append("<ins:INVOICETYPE>" + escapeXml(invoice.getInvoiceType()) + "</ins:INVOICETYPE>");
		buff.append("<ins:INVOICECODE>" + escapeXml(invoice.getInvoiceCode()) + "</ins:INVOICECODE>");
		buff.append("<ins:INVOICENO>" + escapeXml(invoice.getInvoiceNo()) + "</ins:INVOICENO>");
		buff.append("<ins:AMOUNTWITHTAX>" + escapeXml(invoice.getAmountWithTax()) + "</ins:AMOUNTWITHTAX>");
		buff.append("<ins:PAPERDREWDATE>" + escapeXml(changeDate(invoice.getPaperDrewDate())) + "</ins:PAPERDREWDATE>");
		buff.append("<ins:INVOICEINVALIDDATE>" + escapeXml(invoiceInvalidDate) + "</ins:INVOICEINVALIDDATE>");
		buff.append("<ins:ORIGININVOICECODE>" + escapeXml(invoice.getOriginInvoiceCode() == null ? "" : invoice.getOriginInvoiceCode()) + "</ins:ORIGININVOICECODE>");
		buff.append("<ins:ORIGININVOICENO>" + escapeXml(invoice.getOriginInvoiceNo() == null ? "" : invoice.getOriginInvoiceNo()) + "</ins:ORIGININVOICENO>");
		buff.append("<ins:SOURSETYPE>PYT</ins:SOURSETYPE>");
		buff.append("<ins:RETURNTYPE>" + returnType + "</ins:RETURNTYPE>");
		buff.append("<ins:TAXRATE>" + escapeXml(sett.get("tax_rate") == null ? "" : sett.get("tax_rate")) + "</ins:TAXRATE>");
		buff.append("<ins:PURCHASERNAME>" + escapeXml(invoice.getPurchaserName()) + "</ins:PURCHASERNAME>");
		buff.append("</ins:P_INVOICES_TBL_TYPE_ITEM>");
		buff.append("</ins:P_INVOICES_TBL_TYPE>");
		buff.append("</ins:InputParameters>");
		buff.append("</soapenv:Body>");
		buff.append("</soapenv:Envelope>");
		return buff;
	}

	/**
	 * Converts the value with String.valueOf, so a null field becomes the literal text null, then
	 * replaces the five XML special characters in one pass. replaceEach does not rescan its own
	 * output, so A&<B becomes A&amp;&lt;B with no double escaping.
	 */
	private static String escapeXml(Object value) {
		return StringUtils.replaceEach(String.valueOf(value),
				new String[] {"&", "<", ">", "\"", "'"},
				new String[] {"&amp;", "&lt;", "&gt;", "&quot;", "&apos;"});
	}
	
	/**
	 * Treats any reply that parses as XML into a non-null map as a success, without looking at the
	 * map's content. A parse error returns a failure carrying the parser's message.
	 */
	public Result<Object> resultParam(Object param) {
		Result<Object> result = new Result<>();

		try {
			Map<String, Object> map = XmlUtils.parseXmlMessage(param.toString());
			if (map != null) {
				return result.ok();
			}
		} catch (DocumentException e) {
			logger.error("",e);
			return result.fail(e.getMessage());
		}
		return result.fail("");
	}

}
