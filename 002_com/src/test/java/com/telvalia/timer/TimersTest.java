/*
 * Starts Hotline12345, which serves and updates orders read from a temp JSON file, and
 * Adapter12345, which keeps each pushed item by key, then points the spring-002 host at both
 * through system properties and runs three timer jobs by direct call. Each test reads the
 * LogicServer log, captured into a fresh StringWriter before every test, to count the logic calls
 * a timer made, and also checks H2 tables and the two servers' recorded state.
 */
package com.telvalia.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.telvalia.host.Host;
import com.telvalia.logic.LogicServer;
import com.telvalia.plugin.UserFilesAdd;
import com.telvalia.sql.SqlServer;
import com.telvalia.timer.docking.WorkOrderPullTimer;
import com.telvalia.timer.docking.WorkOrderPushTimer;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import outside.Adapter12345;
import outside.Hotline12345;

public class TimersTest {

	private static Host host;
	private static Hotline12345 hotline;
	private static Adapter12345 adapter;
	private static SqlServer sql;
	private static StringWriter logged;

	@BeforeClass
	public static void start() throws Exception {
		// Five orders: C1 and C2 at task 10091, C3 and C4 at 10008, C9 at 10010; the pull test
		// checks how signing moves them on.
		File orders = File.createTempFile("orders", ".json");
		orders.deleteOnExit();
		Files.write(orders.toPath(), ("[{caseCode: 'C1', mainId: 'M1', taskId: '10091', title: '漏气'}, {caseCode: 'C2', mainId: 'M2', taskId: '10091'},"
				+ " {caseCode: 'C3', mainId: 'M3', taskId: '10008'}, {caseCode: 'C4', mainId: 'M4', taskId: '10008'},"
				+ " {caseCode: 'C9', mainId: 'M9', taskId: '10010'}]").getBytes("UTF-8"));
		// Both servers start before the properties are set, since their URLs need the ports they
		// report.
		hotline = (Hotline12345) new Hotline12345(orders.getPath()).start(0);
		adapter = (Adapter12345) new Adapter12345().start(0);
		System.setProperty("db.url", "jdbc:h2:mem:timers002;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE");
		// 3600000 is an hour in milliseconds; every timer run in these tests is a direct call.
		System.setProperty("timer.initialDelay", "3600000");
		System.setProperty("hotline.url", "http://127.0.0.1:" + hotline.port());
		System.setProperty("adapter.url", "http://127.0.0.1:" + adapter.port());
		// The host starts only after every property is in place, so the context sees the database
		// URL and both server URLs.
		host = Host.start("spring-002.xml", 0);
		sql = host.context.getBean(SqlServer.class);
	}

	@AfterClass
	public static void stop() throws Exception {
		host.stop();
		hotline.stop();
		adapter.stop();
	}

	// 记下平台逻辑引擎收到的调用
	@Before
	public void listen() {
		logged = new StringWriter();
		// Dropping earlier appenders means only this test's writer collects LogicServer output.
		Logger.getLogger(LogicServer.class).removeAllAppenders();
		Logger.getLogger(LogicServer.class).addAppender(new WriterAppender(new SimpleLayout(), logged));
	}

	/**
	 * Looks up an order's current taskId in the hotline server's live list, or null when no order
	 * has that caseCode.
	 */
	private static String taskOf(String caseCode) {
		for (Object o : hotline.orders) {
			if (((JSONObject) o).getString("caseCode").equals(caseCode)) {
				return ((JSONObject) o).getString("taskId");
			}
		}
		return null;
	}

	@Test
	public void userFilesAddPostsToLogic() throws Exception {
		UserFilesAdd timer = host.context.getBean(UserFilesAdd.class);
		// Points the timer at the host's own logic endpoint so its call lands in the captured log.
		timer.setLogicPath("http://127.0.0.1:" + host.port() + "/rs/logic/");
		timer.userfileadd();
		assertTrue(logged.toString().contains("调用逻辑：userFilesAdd，参数：{\"data\":{\"op\":\"上传置换信息 UserFilesAdd ok\"}}"));
		// An unknown logic name gets a 404, which userfileadd turns into a RuntimeException naming
		// the logic and the status.
		timer.setLogicName("nosuch/path");
		try {
			timer.userfileadd();
			fail();
		} catch (RuntimeException e) {
			assertEquals("业务逻辑logic：nosuch/path-返回值错误：404", e.getMessage());
		}
	}

	@Test
	public void pullSignAndReply() throws Exception {
		// C4 is already received locally without a service id; C9 is signed and linked to service
		// order S9.
		sql.runSQL("insert into t_hotline_docking (casecode, mainid, f_state, f_service_id) values ('C4', 'M4', '已接收', null), ('C9', 'M9', '已签收', 'S9')");
		sql.runSQL("insert into t_serviceworkorder (f_service_id) values ('S9')");
		// S9's visit is finished with a service idea, so the reply opinion becomes 整改完成 followed
		// by that idea: 整改完成更换阀门.
		sql.runSQL("insert into t_servicework (f_workorder_id, f_order_man, f_date_come, f_result_status, f_service_idea, f_remarks) "
				+ "select id, '王师傅', '2026-12-01 10:00:00', '已完成', '更换阀门', '' from t_serviceworkorder where f_service_id = 'S9'");
		host.context.getBean(WorkOrderPullTimer.class).sendWorkTimer();

		JSONArray rows = sql.query("select casecode || ':' || f_state s, title from t_hotline_docking order by id");
		StringBuilder states = new StringBuilder();
		rows.forEach(row -> states.append(((JSONObject) row).getString("s")).append(' '));
		// The two seeded rows keep the lowest ids; the pull then adds rows for C1 to C4, and the
		// seeded C4 ends up 热线退单 beside a new 已签收 C4.
		assertEquals("C4:热线退单 C9:已签收 C1:已接收 C2:已接收 C3:已接收 C4:已签收 ", states.toString());
		assertEquals("漏气", rows.getJSONObject(2).getString("title"));
		// 签收后的工单进入下一环节，已签收的 C4 不再签收
		assertEquals("10010", taskOf("C1"));
		assertEquals("10010", taskOf("C3"));
		assertEquals("10008", taskOf("C4"));
		String calls = logged.toString();
		assertEquals(3, calls.split("调用逻辑：orderSignToLocal").length - 1);
		// 已完成的结果答复热线方
		assertEquals("办结", taskOf("C9"));
		assertEquals("整改完成更换阀门", hotline.orders.getJSONObject(4).getString("opinion"));
		assertTrue(calls, calls.contains("调用逻辑：updateHanderWorkOrder") && calls.contains("\"casecode\":\"C9\"")
				&& calls.contains("\"resoption\":\"整改完成更换阀门\""));

		// 热线方不认识的工单：答复失败，不再标记
		sql.runSQL("insert into t_hotline_docking (casecode, mainid, f_state, f_service_id) values ('CX', 'MX', '已签收', 'SX')");
		sql.runSQL("insert into t_serviceworkorder (f_service_id) values ('SX')");
		// An unfinished visit with a reason and a remark gives CX a reply to send.
		sql.runSQL("insert into t_servicework (f_workorder_id, f_result_status, f_reason, f_remarks) "
				+ "select id, '未完成', '用户不在家', '改约' from t_serviceworkorder where f_service_id = 'SX'");
		// Resets the log so the next assertion only sees the second run.
		listen();
		host.context.getBean(WorkOrderPullTimer.class).sendWorkTimer();
		assertFalse(logged.toString().contains("\"casecode\":\"CX\""));
	}

	@Test
	public void pushToAdapter() throws Exception {
		// Order 100's creation time lacks a clock part, 101 has a failure list, 102 has no service
		// id, 103 and 104 await results with and without visit details, and 105 to 107 are a
		// closed complaint, a closed consult and a revoked order.
		sql.runSQL("insert into t_serviceworkorder (id, f_service_id, f_user_name, f_created_date, f_phone, f_workorder_type, failure, f_is_to_push, "
				+ "f_isaudit, f_order_state, f_operator_name) values "
				+ "(100, 'W0', '王五', '2026-12-01', '137', '报修', null, null, null, null, null),"
				+ "(101, 'W1', '张三', '2026-12-01 09:00:00', '138', '报修', '[{\"f_failure_type\":\"漏气\",\"failurecase\":[\"阀门\"]}]', null, null, null, null),"
				+ "(102, null, '李四', '2026-12-01 09:30:00', '139', '报修', null, null, null, null, null),"
				+ "(103, 'W3', null, '2026-12-01 10:00:00', null, '报修', null, '工单已推送', '通过', null, null),"
				+ "(104, 'W4', null, '2026-12-01 10:00:00', null, '报修', null, '工单已推送', '通过', null, null),"
				+ "(105, 'W5', null, '2026-12-01 11:00:00', null, '投诉', null, '工单已推送', null, '已完成', '客服甲'),"
				+ "(106, 'W6', null, '2026-12-01 11:00:00', null, '咨询', null, '工单已推送', null, '已完成', null),"
				+ "(107, 'W7', null, '2026-12-01 12:00:00', null, '报修', null, '工单已推送', null, '已撤销', '客服乙')");
		// Order 103's new-failure list holds two objects around a bare number; order 104's visit
		// has no detail.
		sql.runSQL("insert into t_servicework (f_workorder_id, f_order_man, f_new_failure) values (103, '王师傅', "
				+ "'[{\"f_failure_type\":\"漏气\",\"f_failure_name\":\"表前阀\",\"failurecase\":[\"松动\",\"老化\"]}, 5, {\"f_failure_type\":\"其他\"}]'), (104, null, null)");
		// Record 201 uses number 138, the phone of order 101, and its entry is kept under W1.
		sql.runSQL("insert into t_records (id, telnum, savetime, teltype, starttime, endtime) values "
				+ "(201, '138', '2026-12-01 09:00:00', '呼入', '2026-12-01 08:58:00', '2026-12-01 09:00:30')");
		sql.runSQL("insert into t_klcatalog (id, name, content, nodetype, f_is_to_push) values (301, '停气', '停气通知', 'file', null), (302, '缴费', '缴费方式', 'file', '已修改'), (303, '目录', null, 'dir', null)");
		host.context.getBean(WorkOrderPushTimer.class).sendWorkTimer();

		JSONObject order = adapter.kept.get("process/W1");
		// Failure type and case join into the summary; the deadline is the creation time plus one
		// day.
		assertEquals("漏气阀门；诉求备注：已接单", order.getString("SUMMARY"));
		assertEquals("2026-12-02 09:00:00", order.getString("TIME_BOUNDRY"));
		JSONObject phone = adapter.kept.get("phone/W1");
		assertEquals("138", phone.getString("PHONE_NUMBER"));
		// 150 is the two and a half minutes between start and end, in seconds.
		assertEquals(150, phone.getInt("PHONE_CALL_TIME"));
		assertEquals("0", phone.getString("PHONE_TYPE"));
		// Each object gives type:name:cases with empty parts kept and the bare number skipped, so
		// the second object adds 其他::.
		assertEquals("漏气:表前阀:松动老化其他::", adapter.kept.get("result/W3").getString("MESSAGE"));
		assertEquals("明细：无", adapter.kept.get("result/W4").getString("MESSAGE"));
		assertEquals("客服甲", adapter.kept.get("result/W5").getString("OPERATORNO"));
		assertEquals("已完成此单", adapter.kept.get("result/W6").getString("MESSAGE"));
		assertEquals("工单撤销", adapter.kept.get("result/W7").getString("MESSAGE"));
		assertEquals("停气通知", adapter.kept.get("knowledge/301").getString("CONTENT"));
		assertEquals("缴费", adapter.kept.get("knowledgeUpdate/302").getString("TITLE"));
		// Seven order and phone entries plus two knowledge entries; orders 100 and 102 and
		// directory 303 leave nothing.
		assertEquals(9, adapter.kept.size());

		// 适配器拒收（无 WPID）的工单不标记
		String calls = logged.toString();
		// One status update per kept item: order 101, record 201, orders 103 to 107 and knowledge
		// 301 and 302.
		assertEquals(9, calls.split("调用逻辑：updateServiceWorkIsToPush").length - 1);
		assertTrue(calls.contains("{data:{id:101,from:workorder,status: 工单已推送}}"));
		assertTrue(calls.contains("{data:{id:201,from:records,status: 呼叫记录已推送}}"));
		assertTrue(calls.contains("{data:{id:302,from:klcatalog,status: 已推送}}"));
		assertFalse(calls.contains("id:102"));
		// 日期不对的工单推送出错，不影响其余数据
		assertFalse(calls.contains("id:100"));
	}
}
