/*
 * Holds application-wide constants plus static settings that Spring fills from configuration.
 * Final fields are fixed. The non-final settings with setters below are written when the
 * GlobalConstant bean is created, so before that they hold null or their initial value. No
 * placeholder has a default, so a missing property stops startup with an unresolved-placeholder
 * error.
 */
package com.meltadex.admin.common.constan;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * @Description 全局常量类
 */
@Component
public class GlobalConstant {


	/**
	 * Only a key name; the mdcAsync executor copies the whole MDC map, so any entry stored under
	 * this key reaches its tasks.
	 */
	public static final String MDC_NETTY_MSG = "MDC_NETTY_MSG";
	/**
	 * 生成验证码SESSION KEY
	 */
	public static final String SESSION_VCODE_KEY = "captcha";


	/**
	 * 请求头中的TOKEN
	 */
	public static final String TOKEN_ID = "YYToken";



	/**
	 * 放入到请求的Authorization
	 */
	public static final String AUTHORIZATION_ACCESS_TOKEN = "X-Access-Token";



	/**
	 * X-验真的前缀
	 */
	public final static String X_VERIFY_PREFIX = "YY-VER-";

	/**
	 * 发票识别前缀
	 */
	public final static String X_RECOGNITION_PREFIX = "YY-OCR-";

	/**
	 * 发票验真对外的前缀
	 */
	public final static String X_SETTLEMENT_UPLOAD_PREFIX = "YY-SUPLOAD-";


	/**
	 * 红蓝字归并
	 */
	public final static String INVOICE_COMBINE = "1";

	/**
	 * 红蓝字相抵
	 */
	public final static String INVOICE_DEDUCTION = "2";

	public final static String INVOICE_TYPE_SPECIAL = "s";

	/**
	 * apollo client tcp
	 */
	public static String APOLLO_PROTOCOL_TCP = "TCP";

	/**
	 * apollo client http
	 */
	public static String APOLLO_PROTOCOL_HTTP = "HTTP";

	/**
	 * 用于发票关联验真的单据类型 AR
	 */
	public  final static  String BILL_TYPE_AR = "AR";

	/**
	 * 用于发票关联验真的单据类型 AP
	 */
	public  final static  String BILL_TYPE_AP = "AP";

	/**
	 * Apollo团队标识
	 */
	public static String APOLLO_GROUP_FLAG = "YY";

	/**
	 * apollo client app key
	 */
	public static String APOLLO_APP_KEY;


	/**
	 * apollo client sso
	 */
	public static String X_SSO_URL;


	/**
	 * X-SSO-TOKEN
	 */
	public static String X_SSO_TOKEN;

	/**
	 * X-SSO-PUBLIC-KEY
	 */
	public static String X_SSO_PUBLIC_KEY;
	/**
	 * X-SSO-PRIVATE-KEY
	 */
	public static String X_SSO_PRIVATE_KEY;

	/**
	 * 客户编码
	 */
	public static String APOLLO_CUSTOMER_NO;

	/**
	 * 协议类型
	 */
	public static String APOLLO_PROTOCOL = "TCP";

	/**
	 * 正式URL
	 */
	public static String APOLLO_HTTP_URL;

	/**
	 * 验真URL
	 */
	public static String APOLLO_HTTP_URL_VERIFY;

	/**
	 * apollo client Version
	 */
	public static String SYSTEM_VERSION;

	/**
	 * X-SSO-SIMI-TOKEN
	 */
	public static String X_SSO_SIMI_TOKEN;

	/**
	 * X-SSO-SIMI-PUBLIC-KEY
	 */
	public static String X_SSO_SIMI_PUBLIC_KEY;
	/**
	 * X-SSO-SIMI-PRIVATE-KEY
	 */
	public static String X_SSO_SIMI_PRIVATE_KEY;
	/**
	 * 具备权限的公司id需打印图片
	 */
	public static String ASSIGN_COMPANY_IDS;

	/**
	 * Overwrites the "TCP" initial value of APOLLO_PROTOCOL with the configured protocol;
	 * APOLLO_PROTOCOL_TCP and APOLLO_PROTOCOL_HTTP hold the two protocol names this class
	 * declares.
	 */
	@Value("${calnelor.apollo.protocol}")
	public void setApolloProtocol(String apolloProtocol) {
		GlobalConstant.APOLLO_PROTOCOL = apolloProtocol;
	}


	/**
	 * The app key comes from the netty section of the apollo settings.
	 */
	@Value("${calnelor.apollo.netty.appkey}")
	public void setApolloAppKey(String apolloAppKey) {
		GlobalConstant.APOLLO_APP_KEY = apolloAppKey;
	}

	/**
	 * The customer number is read from the netty clientUserId key, not from a key named after the
	 * customer number.
	 */
	@Value("${calnelor.apollo.netty.clientUserId}")
	public void setApolloCustomerNo(String apolloCustomerNo) {
		GlobalConstant.APOLLO_CUSTOMER_NO = apolloCustomerNo;
	}

	/**
	 * APOLLO_HTTP_URL takes the http.host property, and the next setter takes http.verify for the
	 * verify URL.
	 */
	@Value("${calnelor.apollo.http.host}")
	public void setApolloHttpUrl(String apolloHttpUrl) {
		GlobalConstant.APOLLO_HTTP_URL = apolloHttpUrl;
	}

	@Value("${calnelor.apollo.http.verify}")
	public void setApolloHttpUrlVerify(String apolloHttpUrlVerify) {
		GlobalConstant.APOLLO_HTTP_URL_VERIFY = apolloHttpUrlVerify;
	}


	/**
	 * The plain SSO setters here and the SIMI ones below read sibling keys under calnelor.sso, so
	 * the two credential sets stay in separate fields.
	 */
	@Value("${calnelor.sso.url}")
	public void setxSsoUrl(String xSsoUrl) {
		GlobalConstant.X_SSO_URL = xSsoUrl;
	}


	@Value("${calnelor.sso.publicKey}")
	public void setxSsoPublicKey(String xSsoPublicKey) {
		GlobalConstant.X_SSO_PUBLIC_KEY = xSsoPublicKey;
	}


	@Value("${calnelor.sso.token}")
	public void setxSsoToken(String xSsoToken) {
		GlobalConstant.X_SSO_TOKEN = xSsoToken;
	}

	@Value("${calnelor.sso.privateKey}")
	public void setxSsoPrivateKey(String xSsoPrivateKey) {
		GlobalConstant.X_SSO_PRIVATE_KEY = xSsoPrivateKey;
	}


	/**
	 * Each SIMI setter writes its own SIMI_* field.
	 */
	@Value("${calnelor.sso.simiToken}")
	public void setxSsoSimiToken(String xSsoSimiToken) {
		GlobalConstant.X_SSO_SIMI_TOKEN = xSsoSimiToken;
	}


	@Value("${calnelor.sso.simiPublicKey}")
	public void setxSsoSimiPublicKey(String xSsoSimiPublicKey) {
		GlobalConstant.X_SSO_SIMI_PUBLIC_KEY = xSsoSimiPublicKey;
	}


	@Value("${calnelor.sso.simiPrivateKey}")
	public void setxSsoSimiPrivateKey(String xSsoSimiPrivateKey) {
		GlobalConstant.X_SSO_SIMI_PRIVATE_KEY = xSsoSimiPrivateKey;
	}

	/**
	 * Kept as one raw configured string, not parsed here.
	 */
	@Value("${meltadex.assignCompanyIds}")
	public void setAssignCompanyIds(String assignCompanyIds) {
		GlobalConstant.ASSIGN_COMPANY_IDS = assignCompanyIds;
	}
}
