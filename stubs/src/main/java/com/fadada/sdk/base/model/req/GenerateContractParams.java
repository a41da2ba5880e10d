package com.fadada.sdk.base.model.req;

import com.fadada.sdk.FddParams;

/**
 * 法大大SDK替身：请求参数，只有 FddUtils 调用的 setter
 */
public class GenerateContractParams extends FddParams {

	public void setDocTitle(String value) {
		values.put("doc_title", value);
	}

	public void setContractId(String value) {
		values.put("contract_id", value);
	}

	public void setTemplateId(String value) {
		values.put("template_id", value);
	}

	public void setParameterMap(String value) {
		values.put("parameter_map", value);
	}

}
