package com.fadada.sdk.base.model.req;

import java.io.File;

import com.fadada.sdk.FddParams;

/**
 * 法大大SDK替身：请求参数，只有 FddUtils 调用的 setter
 */
public class AddSignatureParams extends FddParams {

	public void setCustomerId(String value) {
		values.put("customer_id", value);
	}

	public void setFile(File value) {
		values.put("file", value);
	}

}
