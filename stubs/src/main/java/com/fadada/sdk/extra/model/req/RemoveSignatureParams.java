package com.fadada.sdk.extra.model.req;

import com.fadada.sdk.FddParams;

/**
 * 法大大SDK替身：请求参数，只有 FddUtils 调用的 setter
 */
public class RemoveSignatureParams extends FddParams {

	public void setCustomerId(String value) {
		values.put("customer_id", value);
	}

	public void setSignatureId(String value) {
		values.put("signature_id", value);
	}

}
