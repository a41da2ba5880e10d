package com.fadada.sdk.base.model.req;

import com.fadada.sdk.FddParams;

/**
 * 法大大SDK替身：请求参数，只有 FddUtils 调用的 setter
 */
public class ExtSignAutoParams extends FddParams {

	public void setTransactionId(String value) {
		values.put("transaction_id", value);
	}

	public void setContractId(String value) {
		values.put("contract_id", value);
	}

	public void setCustomerId(String value) {
		values.put("customer_id", value);
	}

	public void setDocTitle(String value) {
		values.put("doc_title", value);
	}

	public void setPositionType(String value) {
		values.put("position_type", value);
	}

	public void setSignKeyword(String value) {
		values.put("sign_keyword", value);
	}

	public void setKeywordStrategy(String value) {
		values.put("keyword_strategy", value);
	}

	public void setKeyx(String value) {
		values.put("keyx", value);
	}

	public void setKeyy(String value) {
		values.put("keyy", value);
	}

	public void setNotifyUrl(String value) {
		values.put("notify_url", value);
	}

}
