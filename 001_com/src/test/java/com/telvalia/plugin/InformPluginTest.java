/*
 * Runs InformPlugin against the spring-001 host on an in-memory H2 database and a local
 * NotificationCloud server that holds messages by notifier row id. inform groups pending tasks by
 * user and activity, writes one t_notifier row per pair and sends a matching cloud message;
 * calling it again rewrites the existing rows. confirm deletes one row and drops its cloud message
 * through the static removeInformUrl, so that field is set in setup before any test runs.
 */
package com.telvalia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.telvalia.entity.EntityServer;
import com.telvalia.host.Host;
import com.telvalia.sql.SqlServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import outside.NotificationCloud;

public class InformPluginTest {

	private static Host host;
	private static NotificationCloud cloud;
	private static SqlServer sql;

	@BeforeClass
	public static void start() throws Exception {
		// Each test class names its own H2 memory database and sets it before Host.start;
		// DB_CLOSE_DELAY=-1 keeps the data alive while no connection is open.
		System.setProperty("db.url", "jdbc:h2:mem:inform001;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE");
		host = Host.start("spring-001.xml", 0);
		cloud = (NotificationCloud) new NotificationCloud().start(0);
		sql = host.context.getBean(SqlServer.class);
		// The first user has a cloud GUID in f_name; the second has none.
		sql.runSQL("insert into t_user (name, f_name) values ('zhang', 'guid-zhang'), ('li', null)");
		InformPlugin.removeInformUrl = "http://127.0.0.1:" + cloud.port() + "/WebSiteWarm/API/Del/DropMessage";
	}

	@AfterClass
	public static void stop() throws Exception {
		cloud.stop();
		host.stop();
	}

	/**
	 * Builds one pending task in the shape inform reads: an id, defname as the activity, and an
	 * actor holding the group id and an f_person list of userid entries.
	 */
	private static JSONObject undo(int id, String activity, String group, String... users) {
		JSONArray persons = new JSONArray();
		for (String user : users) {
			persons.put(new JSONObject().put("userid", user));
		}
		return new JSONObject().put("id", id).put("defname", activity).put("actor", new JSONObject().put("id", group).put("f_person", persons));
	}

	@Test
	public void informCountsPerUserAndActivityThenConfirm() throws Exception {
		String api = "http://127.0.0.1:" + cloud.port() + "/WebSiteWarm/API/";
		// activities maps an activity name to the notice title; urls, corUrls and modules are
		// looked up by actor group, with the fallback key used for groups not listed, so g1 gets
		// /go/g1 and 维修 while g2 gets 客服.
		JSONObject params = new JSONObject().put("addNotifierUrl", api + "Add/AddMessage").put("updateNotifierUrl", api + "Update/UpdateMessage")
				.put("activities", new JSONObject().put("报修派单", "待派单").put("投诉处理", "待处理投诉"))
				.put("urls", new JSONObject().put("fallback", "/go").put("g1", "/go/g1"))
				.put("corUrls", new JSONObject().put("fallback", "/cor"))
				.put("modules", new JSONObject().put("fallback", "客服").put("g1", "维修"));
		// The first user's two 报修派单 tasks in g1 become one row with count 2, the 投诉处理 task a
		// second row, and task 14's unlisted activity none; the call still answers "14", the last
		// id in the batch.
		JSONArray undos = new JSONArray().put(undo(11, "报修派单", "g1", "zhang", "li")).put(undo(12, "报修派单", "g1", "zhang"))
				.put(undo(13, "投诉处理", "g2", "zhang")).put(undo(14, "其他", "g1", "zhang"));
		InformPlugin plugin = new InformPlugin();
		EntityServer entity = host.context.getBean(EntityServer.class);

		assertEquals("14", plugin.inform(params, undos, sql, entity));
		// 没有云平台ID的用户（li）不通知
		JSONArray rows = sql.query("select * from t_notifier order by id");
		assertEquals(2, rows.length());
		JSONObject repair = rows.getJSONObject(0);
		assertEquals("zhang", repair.getString("f_user_id"));
		assertEquals("待派单", repair.getString("f_title"));
		assertEquals(2, repair.getInt("f_msg_cnt"));
		assertEquals("待派单个数: 2", repair.getString("f_content"));
		// The stored redirect carries type=monitor only; the cloud message appends &notifId with
		// the row id, and its cosurl uses type=station.
		assertEquals("/go/g1?type=monitor", repair.getString("f_redirect_url"));
		String repairId = repair.getInt("id") + "";
		JSONObject message = cloud.messages.get(repairId);
		assertEquals("guid-zhang", message.getString("userguid"));
		assertEquals("/go/g1?type=monitor&notifId=" + repairId, message.getString("httpurl"));
		assertEquals("/cor?type=station&notifId=" + repairId, message.getString("cosurl"));
		assertEquals("维修", message.getString("wintitle"));
		String complaintId = rows.getJSONObject(1).getInt("id") + "";
		assertEquals("客服", cloud.messages.get(complaintId).getString("wintitle"));

		// 再次通知：更新已有的通知而不新增
		plugin.inform(params, new JSONArray().put(undo(15, "报修派单", "g1", "zhang")), sql, entity);
		rows = sql.query("select * from t_notifier order by id");
		assertEquals(2, rows.length());
		// Only task 15 is pending now, so the same row drops to count 1 and the cloud message
		// under the same id is updated.
		assertEquals(1, rows.getJSONObject(0).getInt("f_msg_cnt"));
		assertEquals("待派单个数: 1", rows.getJSONObject(0).getString("f_content"));
		assertEquals("/go/g1?type=monitor", rows.getJSONObject(0).getString("f_redirect_url"));
		assertEquals("待派单个数: 1", cloud.messages.get(repairId).getString("contentstr"));

		// 无人可通知时不返回
		assertEquals(null, plugin.inform(params, new JSONArray().put(undo(16, "其他", "g1", "zhang")), sql, entity));

		// Only the repair notice goes; the complaint row and its message stay, hence one of each.
		plugin.confirm(new JSONObject().put("notifId", repairId), sql);
		assertEquals(1, sql.query("select * from t_notifier").length());
		assertFalse(cloud.messages.containsKey(repairId));
		assertEquals(1, cloud.messages.size());
	}
}
