/*
 * Each startSend call runs the SendMsg logic with an empty JSON object, and any exception goes to
 * the caller.
 */
package com.telvalia.timer;

import com.telvalia.rs.LogicService;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

public class HanZhongMsgTimer {

	static Logger log = Logger.getLogger(HanZhongMsgTimer.class);
	@Autowired
	private LogicService logicService;

	public void startSend() throws Exception {
		logicService.xtSave("SendMsg","{}");
	}
}
