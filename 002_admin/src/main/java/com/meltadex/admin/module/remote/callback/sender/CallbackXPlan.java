/*
 * Sends invoice outcome callbacks to X-plan as signed JSON rather than SOAP. run takes SfyResult
 * items from a shared blocking queue and passes each to the inherited handle. requestParam picks
 * the payload and callback URL by operation type, and fillRequestParam adds a timestamp and token
 * to every payload. resultParam accepts a reply when it parses as a JSON object.
 */
package com.meltadex.admin.module.remote.callback.sender;

import com.alibaba.fastjson.JSONObject;
import com.meltadex.admin.common.constan.OptTypeEnum;
import com.meltadex.admin.common.utils.Md5Utils;
import com.meltadex.admin.module.remote.domain.Result;
import com.meltadex.admin.module.remote.domain.SfyResult;
import com.meltadex.admin.module.seller.domain.SellerInvoiceMain;
import com.meltadex.admin.module.seller.domain.Settlement;
import com.meltadex.admin.module.seller.mapper.SellerInvoiceMapper;
import com.meltadex.admin.module.seller.mapper.SettlementMapper;

import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * X-plan
 */
public class CallbackXPlan extends CallbackBase implements Runnable {
	private static Logger logger = LoggerFactory.getLogger(CallbackXPlan.class);
	
	private LinkedBlockingQueue<SfyResult> queue;
	
	public CallbackXPlan(LinkedBlockingQueue<SfyResult> queue, SellerInvoiceMapper sellerInvoiceMapper, SettlementMapper settlementMapper) {
		super(sellerInvoiceMapper, settlementMapper);
		this.queue = queue;
	}
	/**
	 * Runs forever; an exception for one item is logged and the next item is taken.
	 */
	public void run() {
		while(true) {
			SfyResult result = null;
			try {
				result = queue.take();
				if(result == null){
					continue;
				}
				handle(result);
			}catch(Exception e) {
				logger.error("result：{}", result.toJson(), e);
			}
		}
	}
	
	public Object requestParam(SfyResult result) {
		if(OptTypeEnum.OPEN_CALLBACK.getCode().equals(result.getOptType())) {
			SellerInvoiceMain invoice = sellerInvoiceMapper.selectByInvoiceNoAndCode(result.getInvoiceCode(), result.getInvoiceNo());
			Settlement sett = settlementMapper.selectBySettlementNo(invoice.getSettlementNo());
			if(sett != null){
				result.setEmail(sett.getEmail());
			}
			result.setPaperDrewDate(invoice.getPaperDrewDate()).setOrderNo(invoice.getOpenNo());
			// The paper date is copied from the invoice and then passed through changeDate, so
			// X-plan receives the converted form rather than the stored one.
			result.setPaperDrewDate(changeDate(result.getPaperDrewDate())).setCallbackUrl(CallbackConf.xplanOpenCallbackUrl);
			result.setAmountWithTax(invoice.getAmountWithTax()).setFdpUrl(invoice.getPdfUrl()).setResultMsg("");
			
			return fillRequestParam(result.toJson());
		}else if(OptTypeEnum.CANCEL_FAIL_CALLBACK.getCode().equals(result.getOptType())){
			SellerInvoiceMain invoice = sellerInvoiceMapper.selectByInvoiceNoAndCode(result.getInvoiceCode(), result.getInvoiceNo());
			result.setCallbackUrl(CallbackConf.xplanCancelCallbackUrl);
			JSONObject json = new JSONObject();
			json.put("result", SfyResult.FAIL);
			json.put("orderNo", invoice.getCancelNo());
			json.put("resultMsg", result.getResultMsg());
			return fillRequestParam(json.toJSONString());
		}else if(OptTypeEnum.REDRUSH_FAIL_CALLBACK.getCode().equals(result.getOptType())){
			SellerInvoiceMain invoice = sellerInvoiceMapper.selectByInvoiceNoAndCode(result.getInvoiceCode(), result.getInvoiceNo());
			result.setCallbackUrl(CallbackConf.xplanRedrushCallbackUrl);
			JSONObject json = new JSONObject();
			json.put("result", SfyResult.FAIL);
			json.put("orderNo", invoice.getRedrushNo());
			json.put("resultMsg", result.getResultMsg());
			return fillRequestParam(json.toJSONString());
		}else if (OptTypeEnum.UPLOAD_FAIL_CALLBACK.getCode().equals(result.getOptType())){
			result.setCallbackUrl(CallbackConf.xplanOpenCallbackUrl);
			Settlement settlement = settlementMapper.selectBySettlementNo(result.getSettlementNo());
			JSONObject json = new JSONObject();
			json.put("result", SfyResult.FAIL);
			json.put("orderNo", settlement.getOrderNo());
			json.put("resultMsg", settlement.getResultMsg());
			return fillRequestParam(json.toJSONString());
		}else if(OptTypeEnum.CANCEL_CALLBACK.getCode().equals(result.getOptType())) {
			SellerInvoiceMain invoice = sellerInvoiceMapper.selectByInvoiceNoAndCode(result.getInvoiceCode(), result.getInvoiceNo());
			result.setCallbackUrl(CallbackConf.xplanCancelCallbackUrl).setOrderNo(invoice.getCancelNo());
			// Only a non-empty invalidation date is sent, cut at the first space to drop any time
			// part.
			if (StringUtils.isNoneEmpty(invoice.getInvoiceInvalidDate())) {
				result.setInvoiceInvalidDate(invoice.getInvoiceInvalidDate().split(" ")[0]);
			}
			return fillRequestParam(result.toJson());
		}else if(OptTypeEnum.REDRUSH_CALLBACK.getCode().equals(result.getOptType())) {
			SellerInvoiceMain invoice = sellerInvoiceMapper.selectByInvoiceNoAndCode(result.getInvoiceCode(), result.getInvoiceNo());

			result.setCallbackUrl(CallbackConf.xplanRedrushCallbackUrl).setOrderNo(invoice.getOpenNo());
			// yyyyMMdd -> yyyy-MM-dd 00:00:00
			String redTime = invoice.getPaperDrewDate();
			// Needs a paper date of at least eight characters; a shorter value throws
			// StringIndexOutOfBoundsException, and a null one throws NullPointerException.
			redTime = redTime.substring(0, 4) + "-" + redTime.substring(4, 6) + "-" + redTime.substring(6, 8) + " 00:00:00";
			result.setRedTime(redTime);
			return fillRequestParam(result.toJson());
		}
		
		throw new RuntimeException("操作类型不正确," + result.toJson());
	}
	
	/**
	 * Adds timeMillis, which holds whole seconds since the epoch, and a token computed by
	 * Md5Utils.encrypt over orderNo, those seconds and the shared secret joined together. For
	 * orderNo A1 at second 100, the input is A1100 followed by the key. A missing orderNo is
	 * joined as the text null.
	 */
	private String fillRequestParam(String jsonStr) {
		JSONObject jsonParam = JSONObject.parseObject(jsonStr);
		jsonParam.put("timeMillis", System.currentTimeMillis()/1000);
		jsonParam.put("token", Md5Utils.encrypt(jsonParam.getString("orderNo") + jsonParam.getLongValue("timeMillis") + CallbackConf.xplanSecretKey));
		return jsonParam.toJSONString();
	}
	
	/**
	 * Success only means the reply parsed into a non-null JSON object; its fields are not checked.
	 * Any parsing exception becomes a failure carrying its message.
	 */
	public Result<Object> resultParam(Object param) {
		Result<Object> result = new Result<Object>();
		try {
			JSONObject map = JSONObject.parseObject(param + "");
			if (map != null) {
				return result.ok();
			}
		} catch (Exception e) {
			logger.error("",e);
			return result.fail(e.getMessage());
		}
		return result.fail("");
	}
}
