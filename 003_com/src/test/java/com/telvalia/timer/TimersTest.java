/*
 * Boots a Host from spring-003.xml on an in-memory H2 database, then runs timer beans by hand and
 * checks what LogicServer logged. Each test gets a fresh log writer, so its assertions see only
 * the calls that test made. The host and database are shared by the whole class, so rows inserted
 * in one test remain for the others.
 */
package com.telvalia.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telvalia.host.Host;
import com.telvalia.logic.LogicServer;
import com.telvalia.plugin.UserFilesAdd;
import com.telvalia.sql.SqlServer;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TimersTest {

	private static Host host;
	private static StringWriter logged;

	@BeforeClass
	public static void start() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after its last connection
		// closes. Both properties are set before Host.start is called.
		System.setProperty("db.url", "jdbc:h2:mem:timers003;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE");
		System.setProperty("timer.initialDelay", "3600000");
		host = Host.start("spring-003.xml", 0);
	}

	@AfterClass
	public static void stop() throws Exception {
		host.stop();
	}

	// 记下平台逻辑引擎收到的调用
	@Before
	public void listen() {
		logged = new StringWriter();
		// Removing all existing appenders first means the logger writes only to the new writer.
		Logger.getLogger(LogicServer.class).removeAllAppenders();
		Logger.getLogger(LogicServer.class).addAppender(new WriterAppender(new SimpleLayout(), logged));
	}

	@Test
	public void checkTimerHandsOpenOrdersToLogic() throws Exception {
		// Only U1 and U2 have no f_completed value and a non-null f_ordertype. The assertions
		// below expect exactly those two rows to reach the logic.
		host.context.getBean(SqlServer.class).runSQL("insert into t_order_center (f_ordertype, f_completed, f_userinfoid) values "
				+ "('安检', null, 'U1'), ('维修', null, 'U2'), ('安检', '是', 'U3'), (null, null, 'U4')");
		host.context.getBean(CheckTimer.class).startCheck();
		String calls = logged.toString();
		// Occurrences are counted by splitting on the marker: two calls give three pieces, so
		// length minus one is 2.
		assertEquals(2, calls.split("调用逻辑：startCheckTimer").length - 1);
		assertTrue(calls, calls.contains("\"f_userinfoid\":\"U1\"") && calls.contains("\"f_userinfoid\":\"U2\""));
		assertTrue(calls, !calls.contains("U3") && !calls.contains("U4\""));
	}

	@Test
	public void messageAndIgnitionTimers() throws Exception {
		host.context.getBean(HanZhongMsgTimer.class).startSend();
		host.context.getBean(IgnitionTelephoneSynchronizationTimer.class).sendWorkTimer();
		assertTrue(logged.toString().contains("调用逻辑：SendMsg，参数：{}"));
		assertTrue(logged.toString().contains("调用逻辑：workorderignitionsynchronization，参数：{data:{}}"));
	}

	@Test
	public void subsitutionTimerNeedsRevenueUrl() {
		SubsitutionTimer timer = host.context.getBean(SubsitutionTimer.class);
		timer.sendWorkTimer();
		// With no revenue URL set, the timer makes no logic call, so nothing is logged.
		assertEquals("", logged.toString());
		timer.setRevenueurl("127.0.0.1:8400");
		timer.sendWorkTimer();
		assertTrue(logged.toString().contains("调用逻辑：substitutionAddUser，参数：{data:{revenueurl:'127.0.0.1:8400'}}"));
	}

	@Test
	public void userFilesAddPostsToLogic() throws Exception {
		UserFilesAdd timer = host.context.getBean(UserFilesAdd.class);
		// The logic path points at this host's own port, so userfileadd posts over HTTP back into
		// the running host.
		timer.setLogicPath("http://127.0.0.1:" + host.port() + "/rs/logic/");
		timer.userfileadd();
		assertTrue(logged.toString().contains("调用逻辑：userFilesAdd，参数：{\"data\":{\"op\":\"上传置换信息/安装信息 UserFilesAdd ok\"}}"));
		timer.setLogicPath("http://127.0.0.1:" + host.port() + "/rs/nosuch/");
		// The unknown path answers 404, and userfileadd is expected to raise that as a
		// RuntimeException naming the logic and the status.
		try {
			timer.userfileadd();
			fail();
		} catch (RuntimeException e) {
			assertEquals("业务逻辑logic：userFilesAdd-返回值错误：404", e.getMessage());
		}
	}
}
