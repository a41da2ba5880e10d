/*
 * Checks the spring-003 setup of InformPlugin against an in-memory H2 database and a local
 * NotificationCloud. Two tasks of one activity for a two-person actor group yield one notice per
 * person with count 2, a user without a cloud id still gets one, the page URL carries
 * type=station, and a later inform with fewer tasks rewrites the count in both the row and the
 * cloud message.
 */
package com.telvalia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("db.url", "jdbc:h2:mem:inform003;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE");
		host = Host.start("spring-003.xml", 0);
		cloud = (NotificationCloud) new NotificationCloud().start(0);
		InformPlugin.removeInformUrl = "http://127.0.0.1:" + cloud.port() + "/WebSiteWarm/API/Del/DropMessage";
	}

	@AfterClass
	public static void stop() throws Exception {
		cloud.stop();
		host.stop();
	}

	@Test
	public void usersWithoutCloudIdGetTheDefaultOne() throws Exception {
		SqlServer sql = host.context.getBean(SqlServer.class);
		// The second user has no cloud id in f_name.
		sql.runSQL("insert into t_user (name, f_name) values ('zhao', 'guid-zhao'), ('qian', null)");
		String api = "http://127.0.0.1:" + cloud.port() + "/WebSiteWarm/API/";
		JSONObject params = new JSONObject().put("addNotifierUrl", api + "Add/AddMessage").put("updateNotifierUrl", api + "Update/UpdateMessage")
				.put("activities", new JSONObject().put("抄表", "待抄表")).put("urls", new JSONObject().put("fallback", "/go"))
				.put("corUrls", new JSONObject().put("fallback", "/cor")).put("modules", new JSONObject().put("fallback", "抄表"));
		JSONObject actor = new JSONObject().put("id", "g9").put("f_person", new JSONArray()
				.put(new JSONObject().put("userid", "zhao")).put(new JSONObject().put("userid", "qian")));
		JSONArray undos = new JSONArray().put(new JSONObject().put("id", 7).put("defname", "抄表").put("actor", actor))
				.put(new JSONObject().put("id", 9).put("defname", "抄表").put("actor", actor));
		InformPlugin plugin = new InformPlugin();
		EntityServer entity = host.context.getBean(EntityServer.class);

		// "9" is the last task id in the batch.
		assertEquals("9", plugin.inform(params, undos, sql, entity));
		// Ordered by user id, the user without a cloud id sorts first, so row 0 shows the GUID
		// given in its place.
		JSONArray rows = sql.query("select * from t_notifier order by f_user_id");
		assertEquals(2, rows.length());
		assertEquals("282d0196-108a-4c6b-99fa-5ce91e4999cb", rows.getJSONObject(0).getString("f_user_guid"));
		assertEquals("待抄表个数: 2", rows.getJSONObject(1).getString("f_content"));
		assertEquals(2, cloud.messages.size());
		String id = rows.getJSONObject(1).getInt("id") + "";
		// The row's own id is appended as notifId to the page URL.
		assertEquals("/go?type=station&notifId=" + id, cloud.messages.get(id).getString("httpurl"));

		// Only task 7 remains, so the count falls to 1.
		plugin.inform(params, new JSONArray().put(undos.get(0)), sql, entity);
		assertEquals("待抄表个数: 1", sql.query("select * from t_notifier where id = " + id).getJSONObject(0).getString("f_content"));
		assertEquals("待抄表个数: 1", cloud.messages.get(id).getString("contentstr"));

		// 确认后同一执行组、同一任务的通知全部移除
		plugin.confirm(new JSONObject().put("notifId", id), sql);
		assertEquals(0, sql.query("select * from t_notifier").length());
		assertTrue(cloud.messages.isEmpty());
	}
}
