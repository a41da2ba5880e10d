package com.fadada.sdk;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 法大大SDK替身：三个客户端共用的内存存储与应答。
 * 账号按 open_id，模版按编号（文件须存在），合同由已知模版生成，签章按客户；页面地址由请求拼成。
 */
public abstract class FddClient {

	// open_id -> customer_id
	protected static final Map<String, String> accounts = new ConcurrentHashMap<>();
	// template_id -> 文件
	protected static final Map<String, File> templates = new ConcurrentHashMap<>();
	// contract_id -> template_id
	protected static final Map<String, String> contracts = new ConcurrentHashMap<>();
	// customer_id -> (signature_id -> 是否默认)
	protected static final Map<String, Map<String, Boolean>> signatures = new ConcurrentHashMap<>();

	/**
	 * This stub never contacts a server and answers from static in-memory maps shared by all
	 * clients; url only prefixes the page addresses it builds. The SDK's clients send each request
	 * to the remote service.
	 */
	private String url = "";

	public void setUrl(String url) {
		this.url = url;
	}

	protected static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	protected static boolean customer(FddParams params) {
		return accounts.containsValue(params.get("customer_id"));
	}

	protected static boolean file(FddParams params) {
		return params.values.get("file") instanceof File && ((File) params.values.get("file")).isFile();
	}

	protected static JSONObject ok() {
		return new JSONObject().put("result", "success").put("code", "1000").put("msg", "success");
	}

	protected static String fail(String msg) {
		return new JSONObject().put("result", "error").put("code", "2001").put("msg", msg).toString();
	}

	// 由请求拼出页面地址
	protected String page(String name, FddParams params) {
		StringBuilder sb = new StringBuilder(url + "/" + name + "?");
		params.values.forEach((k, v) -> sb.append(k).append('=').append(URLEncoder.encode(v + "", StandardCharsets.UTF_8)).append('&'));
		return sb.substring(0, sb.length() - 1);
	}
}
