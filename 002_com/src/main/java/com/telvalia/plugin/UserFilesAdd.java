/*
 * Sends a fixed JSON body by HTTP POST to the URL made by joining logicPath and logicName. If the
 * status is 200, the response text is returned. The setters must run before userfileadd, which
 * prints a start message, calls runlogic and discards its result.
 */
package com.telvalia.plugin;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 调用业务逻辑上传置换通气档案信息
 */
public class UserFilesAdd {
	
	// 逻辑路径
	private String logicPath;
	
	// 逻辑名称
	private String logicName;
	
	private String httpurl;
	

	public String getLogicPath() {
		return this.logicPath;
	}
	
	public String getLogicName() {
		return this.logicName;
	}
	
	public void setLogicPath(String logicPath) {
		this.logicPath = logicPath;
	}
	
	public void setLogicName(String logicName) {
		this.logicName = logicName;
	}

	public String getHttpurl() {
		return httpurl;
	}

	public void setHttpurl(String httpurl) {
		this.httpurl = httpurl;
	}
	
	public void userfileadd () throws Exception{
		System.out.println("置换通气上传档案信息定是开始");
		runlogic();
	}
	

	/**
	 * 运行逻辑
	 */
	private String runlogic() throws Exception {
		// Plain concatenation, so logicPath must end with a separator; a null field becomes the
		// text null.
		String path = "" + logicPath + logicName ;
		String body = "{\"data\":{\"op\":\""+"上传置换信息 UserFilesAdd ok"+"\"}}";
		HttpPost postMethod = new HttpPost(path);
		StringEntity se = new StringEntity(body, "UTF-8");
		postMethod.setEntity(se);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(postMethod);
			// 返回值处理
			int code = response.getStatusLine().getStatusCode();
			// 不是200错误
			if (code != 200) {
				// Any status other than 200, even another 2xx code, fails with the logic name and
				// the code.
				throw new RuntimeException("业务逻辑logic："+ logicName + "-返回值错误：" + code);
			}
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} finally {
			// Runs on success and on failure alike, releasing the connections of this one-off
			// client.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
}
