package com.fadada.sdk.extra.client;

import com.fadada.sdk.FddClient;
import com.fadada.sdk.extra.model.req.DefaultSignatureParams;
import com.fadada.sdk.extra.model.req.QuerySignatureParams;
import com.fadada.sdk.extra.model.req.RemoveSignatureParams;
import com.fadada.sdk.extra.model.req.TemplateDeleteParams;
import com.fadada.sdk.extra.model.req.ViewTemplateParams;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 法大大SDK替身：扩展客户端（签章查询、默认、删除，模版查看、删除）
 */
public class FddExtraClient extends FddClient {

	public String invokeQuerySignature(QuerySignatureParams params) {
		if (!customer(params)) {
			return fail("客户不存在：" + params.get("customer_id"));
		}
		JSONArray data = new JSONArray();
		signatures.getOrDefault(params.get("customer_id"), Map.of()).forEach((id, isDefault) ->
				data.put(new JSONObject().put("signature_id", id).put("is_default", isDefault ? "1" : "0")));
		return ok().put("data", data).toString();
	}

	public String invokeDefaultSignature(DefaultSignatureParams params) {
		Map<String, Boolean> own = signatures.get(params.get("customer_id"));
		if (own == null || !own.containsKey(params.get("signature_id"))) {
			return fail("签章不存在：" + params.get("signature_id"));
		}
		own.replaceAll((id, isDefault) -> id.equals(params.get("signature_id")));
		return ok().toString();
	}

	public String invokeRemoveSignature(RemoveSignatureParams params) {
		Map<String, Boolean> own = signatures.get(params.get("customer_id"));
		if (own == null || own.remove(params.get("signature_id")) == null) {
			return fail("签章不存在：" + params.get("signature_id"));
		}
		return ok().toString();
	}

	public String invokeViewTemplate(ViewTemplateParams params) {
		if (!templates.containsKey(params.get("template_id"))) {
			return fail("模板不存在：" + params.get("template_id"));
		}
		return page("view_template", params);
	}

	public String invokeTemplateDelete(TemplateDeleteParams params) {
		if (templates.remove(params.get("template_id")) == null) {
			return fail("模板不存在：" + params.get("template_id"));
		}
		return ok().toString();
	}
}
