/*
 * Sends a URL-encoded form POST with UTF-8 values through Apache HttpClient and returns the
 * response body as a UTF-8 string.
 */
package com.telvalia.timer.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * http 请求工具
 */
public class HttpUtil {

	// 表单方式POST，返回响应体
	public static String doPostForm(String url, Map<String, String> params) throws Exception {
		List<NameValuePair> form = new ArrayList<>();
		for (Map.Entry<String, String> param : params.entrySet()) {
			form.add(new BasicNameValuePair(param.getKey(), param.getValue()));
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		// A new client is built per call and closed once the body has been read; the body is
		// returned whatever the status code.
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			return EntityUtils.toString(client.execute(post).getEntity(), "UTF-8");
		}
	}
}
