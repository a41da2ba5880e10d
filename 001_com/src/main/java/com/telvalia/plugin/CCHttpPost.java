/*
 * Sends HTTP POST requests with a string body and returns the response text, and every public
 * entry point funnels into post1. The two login-out variants build a JSON body from a channel and
 * a module parsed as integers plus a fixed or given operator name, then post it without extra
 * headers.
 */
package com.telvalia.plugin;

import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * http post请求
 * 
 * url:请求的url
 * data:数据
 * headers: {key : value}
 */
public class CCHttpPost {
		public String post(String furl, String data) {
			return post1(furl,data,null);
		}
		public String post(String furl, String channel, String module) {
			JSONObject data = new JSONObject();
			data.put("aId",  "99999999");
			data.put("aChannel",  toInt(channel));
			data.put("aModule", toInt(module));
			data.put("aName", "话务员");
			data.put("aBzType","loginout");
			data.put("RoleId", "话务员");
			 
			return post1(furl,data.toString(),null);
		}
		public String postplus(String furl, String channel, String module,String hwname) {
			JSONObject data = new JSONObject();
			data.put("aId",  "99999999");
			data.put("aChannel",  toInt(channel));
			data.put("aModule", toInt(module));
			data.put("aName", hwname);
			data.put("aBzType","loginout");
			data.put("RoleId", "话务员");
			 
			return post1(furl,data.toString(),null);
		}
		/**
		 * Throws NumberFormatException on null or non-numeric input, which aborts the post before
		 * any request is sent.
		 */
		public int toInt(String in){
			return Integer.parseInt(in);
		}
		public String post1(String furl, String data, String headers) {
			HttpClient httpClient = new DefaultHttpClient();
			try {
				furl="http://"+furl;
				HttpPost postMethod = new HttpPost(furl);
				StringEntity se = new StringEntity(data, "UTF-8");
				postMethod.setEntity(se);
	
				if (headers != null && !headers.equals("")) {
					// 如果有报文头，设置报文头
					JSONObject  jsonObject = new JSONObject(headers);
					Iterator<String> keys = jsonObject.keys();  
			        while( keys.hasNext() ){  
			            String key = keys.next();
			            String val = jsonObject.getString(key);  
						postMethod.setHeader(key, val);
			        }
				}
				HttpResponse resp = httpClient.execute(postMethod);
				int sc = resp.getStatusLine().getStatusCode();
				// Only status 200 returns the body; any other status yields text such as {status:
				// 404, data: 'Not Found'} instead of an exception.
				if(sc==200){
					return EntityUtils.toString(resp.getEntity(), "UTF8");
				} else {
					String msg = resp.getStatusLine().getReasonPhrase();
					return "{status: " + sc + ", data: '" + msg + "'}";
				}
			} catch (Exception e) {
				// Network and header-parsing failures reach the caller as an unchecked
				// RuntimeException wrapping the cause.
				throw new RuntimeException(e);
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}

}
