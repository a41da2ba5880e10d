/*
 * Each sendWorkTimer call runs the workorderignitionsynchronization logic with an empty data
 * object.
 */
package com.telvalia.timer;

import com.telvalia.rs.LogicService;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 呼叫系统定时器点火信息同步
 */
public class IgnitionTelephoneSynchronizationTimer {

	private static final Logger log = Logger.getLogger(IgnitionTelephoneSynchronizationTimer.class);

	@Autowired
	private LogicService logicService;

	/**
	 * 呼叫系统定时器点火信息同步
	 */

	public void sendWorkTimer() {
		// Exceptions are logged and printed but not rethrown, so the caller never sees a failed
		// run.
		try {
			logicService.xtSave("workorderignitionsynchronization", "{data:{}}");
			log.debug("执行呼叫系统定时器点火信息同步逻辑结束");
		} catch (Exception e) {
			log.error("呼叫系统定时器点火信息同步，执行错误，错误原因：\n", e);
			e.printStackTrace();
		}
	}
}
