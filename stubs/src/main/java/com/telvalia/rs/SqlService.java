package com.telvalia.rs;

import com.telvalia.sql.SqlServer;

import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 平台替身：分页执行命名SQL，参数取 body 的 data，返回JSON数组字符串
 */
public class SqlService {

	@Autowired
	private SqlServer sqlServer;

	public String txExecute(String name, int pageNo, int pageSize, String body) throws Exception {
		String sql = sqlServer.call(name, new JSONObject(body).getJSONObject("data"));
		return sqlServer.query(sql + " limit " + pageSize + " offset " + (pageNo - 1) * pageSize).toString();
	}
}
