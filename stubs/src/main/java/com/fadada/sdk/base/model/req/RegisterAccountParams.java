package com.fadada.sdk.base.model.req;

import com.fadada.sdk.FddParams;

/**
 * 法大大SDK替身：请求参数，只有 FddUtils 调用的 setter
 */
public class RegisterAccountParams extends FddParams {

	public void setAccountType(String value) {
		values.put("account_type", value);
	}

	public void setOpenId(String value) {
		values.put("open_id", value);
	}

}
