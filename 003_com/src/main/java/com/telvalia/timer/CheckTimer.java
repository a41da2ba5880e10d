/*
 * Queries order-center rows that have an order type but no completion value through the
 * querySingleLogic logic, parses the reply as a JSON array, and hands each row to the
 * startCheckTimer logic in turn.
 */
package com.telvalia.timer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.telvalia.logic.LogicServer;
import com.telvalia.rs.LogicService;
import com.telvalia.rs.SqlService;
import com.telvalia.sql.SqlServer;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class CheckTimer {

	static Logger log = Logger.getLogger(CheckTimer.class);
	@Autowired
	private LogicService logicService;
	@Autowired
	private LogicServer logicServer;
	@Autowired
	private SqlServer sqlServer;
	@Autowired
	SqlService sqlService;

	public void startCheck() throws Exception {
		String sqlStr = "{data: {sql: 'select * from t_order_center where f_completed is null and f_ordertype is not null'}}";
		String taskStr = logicService.xtSave("querySingleLogic", sqlStr);
		JSONArray taskArray = (JSONArray) JSON.parse(taskStr);
		taskArray.forEach(task -> {
			try {
				// A failing row is only logged, and the loop goes on with the rest; errors from
				// the query or parse reach the caller.
				logicService.xtSave("startCheckTimer", task.toString());
			} catch (Exception e) {
				log.error(e);
			}
		});
	}
}
