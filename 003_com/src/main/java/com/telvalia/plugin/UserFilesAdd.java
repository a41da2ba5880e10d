/*
 * Scheduled job that triggers a server-side business logic by posting a fixed JSON body to
 * logicPath followed by logicName. logicPath and logicName are set through setters before
 * userfileadd is called. userfileadd discards the response text that runlogic returns.
 */
package com.telvalia.plugin;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 置换通气/安装上传档案信息定时
 * 
 * 
 */
public class UserFilesAdd {
	// 业务逻辑名称
	private String logicName;
	// 业务逻辑所在位置
	private String logicPath;
	// 服务器地址
	private String httpurl;

	public String getLogicPath() {
		return logicPath;
	}

	public String getLogicName() {
		return logicName;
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

	public void userfileadd() throws Exception {
		System.out.println("置换通气/安装上传档案信息定时开始");
		runlogic();
	}

	/**
	 * The two parts are joined with no separator, so logicPath must end with whatever separator
	 * logicName needs.
	 */
	private String runlogic() throws Exception {
		// 业务逻辑地址
		String path = ("" + logicPath + logicName);
		// 业务逻辑参数
		String body = "{\"data\":{\"op\":\"上传置换信息/安装信息" + " UserFilesAdd" + " ok\""
				+ "}}";
		HttpPost postMethod = new HttpPost(path);
		StringEntity se = new StringEntity(body, "UTF-8");
		postMethod.setEntity(se);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(postMethod);
			int code = response.getStatusLine().getStatusCode();
			// Only status 200 returns the body; any other code throws a RuntimeException naming
			// the logic and the code, and the client is shut down in both cases.
			if (code == 200)
				return EntityUtils.toString(response.getEntity(), "UTF-8");
			else {
				throw new RuntimeException("业务逻辑logic：" + logicName + "-返回值错误：" + code);
			}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
