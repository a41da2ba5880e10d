package com.fadada.sdk.verify.client;

import com.fadada.sdk.FddClient;
import com.fadada.sdk.FddParams;
import com.fadada.sdk.verify.model.req.CancelExtsignAutoPageParams;
import com.fadada.sdk.verify.model.req.CompanyVerifyUrlParams;
import com.fadada.sdk.verify.model.req.PersonVerifyUrlParams;

import org.json.JSONObject;

/**
 * 法大大SDK替身：实名认证客户端（认证地址、取消自动签授权地址）
 */
public class FddVerifyClient extends FddClient {

	public String invokePersonVerifyUrl(PersonVerifyUrlParams params) {
		return verifyUrl("person_verify", params);
	}

	public String invokeCompanyVerifyUrl(CompanyVerifyUrlParams params) {
		return verifyUrl("company_verify", params);
	}

	public String invokeCancelExtsignAutoPage(CancelExtsignAutoPageParams params) {
		return page("cancel_extsign_auto", params);
	}

	private String verifyUrl(String name, FddParams params) {
		if (!customer(params)) {
			return fail("客户不存在：" + params.get("customer_id"));
		}
		return ok().put("data", new JSONObject().put("transactionNo", newId()).put("url", page(name, params))).toString();
	}
}
