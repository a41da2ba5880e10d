package com.telvalia.logic;

import com.telvalia.sql.SqlServer;

import org.apache.log4j.Logger;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 平台替身：业务逻辑引擎。逻辑脚本属于平台，这里不执行脚本：
 * 记录每次调用；数据中带 sql 的逻辑（querySingleLogic）返回该查询的行，其余原样返回传入的参数。
 */
public class LogicServer {

	private static Logger log = Logger.getLogger(LogicServer.class);

	@Autowired
	private SqlServer sqlServer;

	public String run(String logic, String values) {
		log.info("调用逻辑：" + logic + "，参数：" + values);
		JSONObject data = new JSONObject(values).optJSONObject("data");
		if (data != null && data.has("sql")) {
			return sqlServer.query(data.getString("sql")).toString();
		}
		return values;
	}
}
