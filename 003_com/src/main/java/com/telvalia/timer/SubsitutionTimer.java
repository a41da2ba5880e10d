/*
 * Each sendWorkTimer call passes the revenue address, set through setRevenueurl, to the
 * substitutionAddUser logic inside a data object.
 */
package com.telvalia.timer;

import com.telvalia.rs.LogicService;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 置换系统定时器逻辑
 */
public class SubsitutionTimer {

	private static final Logger log = Logger.getLogger(SubsitutionTimer.class);

	/*
	 * 设置营收nginx接口地址
	 */
	private String revenueurl;

	public void setRevenueurl(String revenueurl) {
		this.revenueurl = revenueurl;
	}

	@Autowired
	private LogicService logicService;

	public void setLogicService(LogicService logicService) {
		this.logicService = logicService;
	}

	/**
	 * 置换系统定时器建档
	 */

	public void sendWorkTimer() {
		try {
			log.debug("开始执行置换系统定时器建档逻辑,转发到营收接口的nginx地址配置的为:" + this.revenueurl);
			// A null or empty address ends the run after logging an error, so the logic is never
			// called without an address.
			if (this.revenueurl == null || ("").equals(this.revenueurl)) {
				log.error("未设置置换系统转发到营收系统的nginx地址：设置地址如：127.0.0.1:8400 不加http:// 不加斜线");
				return;
			}
			logicService.xtSave("substitutionAddUser", "{data:{revenueurl:'" + this.revenueurl + "'}}");
			log.debug("执行置换系统定时器建档逻辑结束");
		} catch (Exception e) {
			log.error("置换系统定时器建档，执行错误，错误原因：\n", e);
			e.printStackTrace();
		}
	}
}
