package com.fadada.sdk.base.model.req;

import com.fadada.sdk.FddParams;

/**
 * 法大大SDK替身：请求参数，只有 FddUtils 调用的 setter
 */
public class BeforeAuthSignParams extends FddParams {

	public void setTransactionId(String value) {
		values.put("transaction_id", value);
	}

	public void setContractId(String value) {
		values.put("contract_id", value);
	}

	public void setAuthType(String value) {
		values.put("auth_type", value);
	}

	public void setCustomerId(String value) {
		values.put("customer_id", value);
	}

	public void setNotifyUrl(String value) {
		values.put("notify_url", value);
	}

	public void setReturnUrl(String value) {
		values.put("return_url", value);
	}

}
