package com.telvalia.rs;

import com.telvalia.logic.LogicServer;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 平台替身：业务逻辑服务，也以 POST /rs/logic/{logic} 提供
 */
@Path("logic")
@Component
public class LogicService {

	@Autowired
	private LogicServer logicServer;

	@POST
	@Path("{logic}")
	public String xtSave(@PathParam("logic") String logic, String values) {
		return logicServer.run(logic, values);
	}
}
