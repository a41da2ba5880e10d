package com.fadada.sdk.base.model.req;

import com.fadada.sdk.FddParams;

/**
 * 法大大SDK替身：请求参数，只有 FddUtils 调用的 setter
 */
public class ContractFillingParams extends FddParams {

	public void setContractId(String value) {
		values.put("contract_id", value);
	}

}
