/*
 * Sends invoice outcome callbacks to the OA system as SOAP requests whose body is one escaped JSON
 * string. run takes SfyResult items from a shared blocking queue and passes each to the inherited
 * handle. requestParam picks the payload and callback URL by operation type, and resultParam
 * judges the reply. Success payloads are the SfyResult itself, filled in from the invoice and
 * settlement rows. Failure payloads are small JSON objects with result, orderNo and resultMsg.
 */
package com.meltadex.admin.module.remote.callback.sender;

import com.alibaba.fastjson.JSONObject;
import com.meltadex.admin.common.constan.OptTypeEnum;
import com.meltadex.admin.common.utils.XmlUtils;
import com.meltadex.admin.module.remote.domain.Result;
import com.meltadex.admin.module.remote.domain.SfyResult;
import com.meltadex.admin.module.seller.domain.SellerInvoiceMain;
import com.meltadex.admin.module.seller.domain.Settlement;
import com.meltadex.admin.module.seller.mapper.SellerInvoiceMapper;
import com.meltadex.admin.module.seller.mapper.SettlementMapper;

import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.DocumentException;

/**
 * 回调OA
 */
public class CallbackOA extends CallbackBase implements Runnable {
	
	private LinkedBlockingQueue<SfyResult> queue;

	public CallbackOA(LinkedBlockingQueue<SfyResult> queue, SellerInvoiceMapper sellerInvoiceMapper, SettlementMapper settlementMapper) {
		super(sellerInvoiceMapper, settlementMapper);
		this.queue = queue;
	}
	
	/**
	 * Never returns; an exception for one item is logged and the loop takes the next, which keeps
	 * the consumer thread alive.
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
	
	/**
	 * Each branch sets the callback URL on result before returning the envelope. An operation type
	 * that matches no branch falls through to the exception at the end.
	 */
	public Object requestParam(SfyResult result) {
		if(OptTypeEnum.OPEN_CALLBACK.getCode().equals(result.getOptType())) {
			SellerInvoiceMain invoice = sellerInvoiceMapper.selectByInvoiceNoAndCode(result.getInvoiceCode(), result.getInvoiceNo());
			result.setAccountCode(invoice.getAccountCode()).setPaperDrewDate(invoice.getPaperDrewDate());
			result.setAmountWithTax(invoice.getAmountWithTax()).setFdpUrl(invoice.getPdfUrl()).setResultMsg("");
			// The order number starts as the invoice's open number. It is replaced below by
			// selectCancelOrRedOrderNo when the settlement exists and that query returns a
			// non-blank value.
			result.setCallbackUrl(CallbackConf.oaOpenCallbackUrl).setOrderNo(invoice.getOpenNo());
			Settlement sett = settlementMapper.selectBySettlementNo(invoice.getSettlementNo());
			if(sett != null){
				result.setEmail(sett.getEmail());
				result.setIsReopen(sett.getIsReopen());
				String orderNo = sellerInvoiceMapper.selectCancelOrRedOrderNo(sett.getOrderNo(),invoice.getTsimId());
				if(StringUtils.isNotBlank(orderNo)){
					result.setOrderNo(orderNo);
				}
			}

			// Serialises result after the setters above, so OA receives the filled-in fields and
			// the emptied resultMsg.
			return fillSoapXmlParam(result.toJson()).toString();
		}else if(OptTypeEnum.CANCEL_FAIL_CALLBACK.getCode().equals(result.getOptType())){
			SellerInvoiceMain invoice = sellerInvoiceMapper.selectByInvoiceNoAndCode(result.getInvoiceCode(), result.getInvoiceNo());
			result.setCallbackUrl(CallbackConf.oaCancelCallbackUrl);
			JSONObject json = new JSONObject();
			json.put("result", SfyResult.FAIL);
			// Cancel failures report the cancel number, and red-rush failures below report the
			// red-rush number; both pass the incoming resultMsg through.
			json.put("orderNo", invoice.getCancelNo());
			json.put("resultMsg", result.getResultMsg());
			return fillSoapXmlParam(json.toJSONString()).toString();
		}else if(OptTypeEnum.REDRUSH_FAIL_CALLBACK.getCode().equals(result.getOptType())){
			SellerInvoiceMain invoice = sellerInvoiceMapper.selectByInvoiceNoAndCode(result.getInvoiceCode(), result.getInvoiceNo());
			result.setCallbackUrl(CallbackConf.oaRedrushCallbackUrl);
			JSONObject json = new JSONObject();
			json.put("result", SfyResult.FAIL);
			json.put("orderNo", invoice.getRedrushNo());
			json.put("resultMsg", result.getResultMsg());
			return fillSoapXmlParam(json.toJSONString()).toString();
		}else if (OptTypeEnum.UPLOAD_FAIL_CALLBACK.getCode().equals(result.getOptType())){
			result.setCallbackUrl(CallbackConf.oaOpenCallbackUrl);
			Settlement settlement = settlementMapper.selectBySettlementNo(result.getSettlementNo());
			JSONObject json = new JSONObject();
			json.put("result", SfyResult.FAIL);
			json.put("orderNo", settlement.getOrderNo());
			json.put("resultMsg", settlement.getResultMsg());
			json.put("accountCode", settlement.getProjectCode());
			return fillSoapXmlParam(json.toJSONString());
		}else if(OptTypeEnum.CANCEL_CALLBACK.getCode().equals(result.getOptType())) {
			SellerInvoiceMain invoice = sellerInvoiceMapper.selectByInvoiceNoAndCode(result.getInvoiceCode(), result.getInvoiceNo());
			result.setPaperDrewDate(invoice.getPaperDrewDate()).setCallbackUrl(CallbackConf.oaCancelCallbackUrl).setOrderNo(invoice.getCancelNo()).setResultMsg("");
			// isNoneEmpty is true only for a non-empty date; the text before the first space is
			// kept, which drops any time part.
			if (StringUtils.isNoneEmpty(invoice.getInvoiceInvalidDate())) {
				result.setInvoiceInvalidDate(invoice.getInvoiceInvalidDate().split(" ")[0]);
			}
			return fillSoapXmlParam(result.toJson()).toString();
		}else if(OptTypeEnum.REDRUSH_CALLBACK.getCode().equals(result.getOptType())) {
			SellerInvoiceMain invoice = sellerInvoiceMapper.selectByInvoiceNoAndCode(result.getInvoiceCode(), result.getInvoiceNo());
			result.setPaperDrewDate(invoice.getPaperDrewDate()).setCallbackUrl(CallbackConf.oaRedrushCallbackUrl).setOrderNo(invoice.getOpenNo()).setResultMsg("");
			return fillSoapXmlParam(result.toJson()).toString();
		}
		throw new RuntimeException("操作类型不正确," + result.toJson());
	}
	
	/**
	 * Escapes the JSON for XML and places it as jsonData text, so quotes become &quot; and {"a":1}
	 * is sent as {&quot;a&quot;:1}.
	 */
	private StringBuffer fillSoapXmlParam(String result) {
		StringBuffer buff=new StringBuffer();
		buff.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:inv=\"http://www.primeton.com/invoiceApplicationReceiptInterfaceService\">");
		buff.append("<soapenv:Header/>");
		buff.append("<soapenv:Body>");
		buff.append("<inv:invoiceApplicationReceiptInterface>");
		buff.append("<inv:jsonData>");
		buff.append(StringUtils.replaceEach(String.valueOf(result),
				new String[] {"&", "<", ">", "\"", "'"},
				new String[] {"&amp;", "&lt;", "&gt;", "&quot;", "&apos;"}));
		buff.append("</inv:jsonData>");
		buff.append("</inv:invoiceApplicationReceiptInterface>");
		buff.append("</soapenv:Body>");
		buff.append("</soapenv:Envelope>");
		return buff;
	}
	
	/**
	 * Any reply that parses into a non-null map counts as a success, without checking the map's
	 * contents. A parse error returns a failure with the parser's message.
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
