package com.fadada.sdk.base.model.req;

/**
 * 法大大SDK替身：请求参数，只有 FddUtils 调用的 setter
 */
public class ExtSignParams extends ExtSignAutoParams {

	public void setMobileSignType(String value) {
		values.put("mobile_sign_type", value);
	}

	public void setWritingTrack(String value) {
		values.put("writing_track", value);
	}

	public void setReturnUrl(String value) {
		values.put("return_url", value);
	}

	public void setReadTime(String value) {
		values.put("read_time", value);
	}

}
