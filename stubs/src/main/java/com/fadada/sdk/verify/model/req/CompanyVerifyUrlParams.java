package com.fadada.sdk.verify.model.req;

import com.fadada.sdk.FddParams;

/**
 * 法大大SDK替身：请求参数，只有 FddUtils 调用的 setter
 */
public class CompanyVerifyUrlParams extends FddParams {

	public void setCustomerId(String value) {
		values.put("customer_id", value);
	}

	public void setPageModify(String value) {
		values.put("page_modify", value);
	}

	public void setNotifyUrl(String value) {
		values.put("notify_url", value);
	}

	public void setReturnUrl(String value) {
		values.put("return_url", value);
	}

	public void setCertFlag(String value) {
		values.put("cert_flag", value);
	}

}
