package com.fadada.sdk.verify.model.req;

/**
 * 法大大SDK替身：请求参数，只有 FddUtils 调用的 setter
 */
public class PersonVerifyUrlParams extends CompanyVerifyUrlParams {

	public void setVerifiedWay(String value) {
		values.put("verified_way", value);
	}

}
