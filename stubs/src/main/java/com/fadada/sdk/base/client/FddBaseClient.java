package com.fadada.sdk.base.client;

import com.fadada.sdk.FddClient;
import com.fadada.sdk.base.model.req.AddSignatureParams;
import com.fadada.sdk.base.model.req.BeforeAuthSignParams;
import com.fadada.sdk.base.model.req.ContractFillingParams;
import com.fadada.sdk.base.model.req.ExtSignAutoParams;
import com.fadada.sdk.base.model.req.ExtSignParams;
import com.fadada.sdk.base.model.req.GenerateContractParams;
import com.fadada.sdk.base.model.req.RegisterAccountParams;
import com.fadada.sdk.base.model.req.UploadTemplateParams;

import java.io.File;
import java.util.LinkedHashMap;

/**
 * 法大大SDK替身：基础客户端（账号、模版上传、合同、签署、签章）
 */
public class FddBaseClient extends FddClient {

	public String invokeRegisterAccount(RegisterAccountParams params) {
		String type = params.get("account_type");
		String openId = params.get("open_id");
		if (!"1".equals(type) && !"2".equals(type)) {
			return fail("账号类型错误");
		}
		if (openId.isEmpty()) {
			return fail("open_id不能为空");
		}
		return ok().put("data", accounts.computeIfAbsent(openId, k -> newId())).toString();
	}

	public String invokeUploadTemplate(UploadTemplateParams params) {
		if (params.get("template_id").isEmpty() || !file(params)) {
			return fail("模板文件不存在");
		}
		templates.put(params.get("template_id"), (File) params.values.get("file"));
		return ok().toString();
	}

	public String invokeGenerateContract(GenerateContractParams params) {
		if (!templates.containsKey(params.get("template_id"))) {
			return fail("模板不存在：" + params.get("template_id"));
		}
		contracts.put(params.get("contract_id"), params.get("template_id"));
		return ok().put("download_url", page("downLoadContract", params)).put("viewpdf_url", page("viewContract", params)).toString();
	}

	public String invokeContractFilling(ContractFillingParams params) {
		if (!contracts.containsKey(params.get("contract_id"))) {
			return fail("合同不存在：" + params.get("contract_id"));
		}
		return ok().toString();
	}

	public String invokeExtSignAuto(ExtSignAutoParams params) {
		if (!contracts.containsKey(params.get("contract_id"))) {
			return fail("合同不存在：" + params.get("contract_id"));
		}
		if (!customer(params)) {
			return fail("客户不存在：" + params.get("customer_id"));
		}
		return ok().put("download_url", page("downLoadContract", params)).put("viewpdf_url", page("viewContract", params)).toString();
	}

	public String invokeExtSign(ExtSignParams params) {
		return page("extsign", params);
	}

	public String invokeBeforeAuthSign(BeforeAuthSignParams params) {
		return page("before_authsign", params);
	}

	public String invokeAddSignature(AddSignatureParams params) {
		if (!customer(params) || !file(params)) {
			return fail("客户或签章文件不存在");
		}
		String id = newId();
		signatures.computeIfAbsent(params.get("customer_id"), k -> new LinkedHashMap<>()).put(id, false);
		return ok().put("data", new org.json.JSONObject().put("signature_id", id)).toString();
	}
}
