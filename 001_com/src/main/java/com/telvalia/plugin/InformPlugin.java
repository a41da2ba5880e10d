/*
 * Pushes per-user counts of pending tasks to a remote notification service and mirrors each
 * notification as a row in the local t_notifier table. inform walks the undo list twice: first to
 * collect distinct executor user ids and the highest task id, then, after mapping user ids to
 * platform ids through t_user, to count tasks per task type and user. For each counted pair it
 * reuses a matching local row or creates one, then posts an update or add request with the row id
 * appended to both jump URLs. confirm removes every notification sharing a given one's actor and
 * activity, first remotely and then locally.
 */
package com.telvalia.plugin;

import com.telvalia.entity.EntityServer;
import com.telvalia.sql.SqlServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 执行提示消息推送接口
 */
public class InformPlugin {
	// 日志记录器
	private static Logger log = Logger.getLogger(InformPlugin.class);

	/**
	 * Removal endpoint used by confirm; it is not read from the aggregation config the way the add
	 * and update URLs are.
	 */
	public static String removeInformUrl = "http://192.168.2.54/WebSiteWarm/API/Del/DropMessage";

	/**
	 * Aggregate for one task type and one user: the platform id, the number of matching undos, and
	 * the actor group id taken from the first undo that counted the user.
	 */
	private class Stat {
		public String guid;
		public int cnt;
		public String actor;
	}

	/**
	 * aggregation must carry "notifId". Each related row is removed remotely before its local
	 * delete, so if a remote call throws, the loop stops and that row and all later rows stay in
	 * t_notifier.
	 */
	public void confirm(JSONObject aggregation , SqlServer sql) throws Exception {
		JSONArray notifiers = getAllNotifierRelated(aggregation.getString("notifId"), sql);
		
		for (int i = 0; i < notifiers.length(); i++) {
			JSONObject notifier = notifiers.getJSONObject(i);
			String id = notifier.getInt("id") + "";
			// 从云平台移除对应通知
			removeNotifier(removeInformUrl, id);

			// 从本地移除对应通知
			sql.runSQL("delete from t_notifier where id=" + id);
		}
	}

	/**
	 * Returns the highest undo id as text, or null when undos is empty, when no configured task
	 * type names any executor, or on any exception.
	 */
	public String inform(JSONObject aggregation, JSONArray undos,
			SqlServer sql, EntityServer entity) {
		try {
			if (undos.length() == 0) {
				return null;
			}

			String addNotifierUrl = aggregation.getString("addNotifierUrl");
			String updateNotifierUrl = aggregation
					.getString("updateNotifierUrl");

			// 任务名对应提示语
			JSONObject activities = aggregation.getJSONObject("activities");
			// 默认go促办界面
			JSONObject urls = aggregation.getJSONObject("urls");
			// 待处理界面
			JSONObject corUrls = aggregation.getJSONObject("corUrls");
			// 执行组对应wintitle，用于消息推送
			JSONObject modules = aggregation.getJSONObject("modules");

			// 用户名对应云平台ID
			HashMap<String, String> guids = new HashMap<String, String>();
			// Builds the SQL IN list; users a and b give "'a' ,'b' ,", and the trailing comma is
			// cut before the query.
			String strids = "";
			
			int maxId = 0;
			// 任务名对应提示语
			HashMap<String, String> hints = new HashMap<String, String>();
			// 任务名称 -> 人员统计的映射
			HashMap<String, HashMap<String, Stat>> activityUserStatMap = new HashMap<String, HashMap<String, Stat>>();

			// Only task types listed in "activities" are tracked; each gets its hint text and an
			// empty per-user map, and undos with any other defname are skipped in both passes.
			Iterator<String> itr = activities.keys();
			while (itr.hasNext()) {
				String key = itr.next();
				String value = activities.getString(key);
				hints.put(key, value);
				activityUserStatMap.put(key, new HashMap<String, Stat>());
			}

			// 收集所有执行人用户名，并记录最大任务id
			for (int i = 0; i < undos.length(); i++) {
				JSONObject undo = undos.getJSONObject(i);
				int id = undo.getInt("id");
				// The maximum covers every undo, matched or not; ids 5, 12 and 7 give 12.
				maxId = maxId < id ? id : maxId;
				String activity = undo.getString("defname");
				if (hints.containsKey(activity)) {
					if (undo.has("actor")) {
						JSONObject group = undo.getJSONObject("actor");
						if (group.has("f_person")) {
							JSONArray executors = group.getJSONArray("f_person");
							for (int j = 0; j < executors.length(); j++) {
								JSONObject operator = executors.getJSONObject(j);
								String userid = operator.getString("userid");
								// Each user id is added once, keyed with a null platform id that
								// findAndFillGuids fills in later.
								if (!guids.containsKey(userid)) {
									guids.put(userid, null);
									strids += "'" + escapeSql(userid) + "' ,";
								}
							}
						}
					}
				}
			}
			// Returns null without pushing anything when no tracked undo names an executor, even
			// if undos exist.
			if (strids.length() == 0) {
				return null;
			}

			// 查找每个用户名对应的调度云平台ID
			this.findAndFillGuids(guids, strids.substring(0, strids.length() - 1), sql);

			// 每个任务，统计每个人的剩余任务数
			for (int i = 0; i < undos.length(); i++) {
				JSONObject undo = undos.getJSONObject(i);
				String activity = undo.getString("defname");
				if (hints.containsKey(activity)) {
					if (undo.has("actor")) {
						JSONObject group = undo.getJSONObject("actor");
						if (group.has("f_person")) {
							JSONArray executors = group.getJSONArray("f_person");
							for (int j = 0; j < executors.length(); j++) {
								JSONObject operator = executors.getJSONObject(j);
								String userid = operator.getString("userid");
								String guid = guids.get(userid);
								// Users whose platform id stayed null, because they have no t_user
								// row or their f_name is null, get no notification.
								if (guid != null) {
									HashMap<String, Stat> aus = activityUserStatMap.get(activity);
									// Two undos of the same type that both list user a give a Stat
									// with cnt 2; the actor stays the group id of the first undo,
									// even when the second names another group.
									if (!aus.containsKey(userid)) {
										Stat stat = new Stat();
										stat.guid = guid;
										stat.cnt = 1;
										stat.actor = group.getString("id");
										aus.put(userid, stat);
									} else {
										Stat stat = aus.get(userid);
										stat.cnt ++;
										aus.put(userid, stat);
									}
								}
							}
						}
					}
				}
			}

			// 推送通知
			Set<String> msgTypes = activityUserStatMap.keySet();
			for (String msgType : msgTypes) {
				HashMap<String, Stat> userMap = activityUserStatMap.get(msgType);
				Set<String> users = userMap.keySet();
				for (String user : users) {
					Stat stat = userMap.get(user);
					String guid = stat.guid;
					if (guid == null) {
						continue;
					}
					int cnt = stat.cnt;

					String actor = stat.actor;
					String mt = hints.get(msgType);
					// 查找本地是否已有该用户的同类通知
					String notifierId = getNotifierId(actor, mt, user, guid, sql);
					
					// 按actor选择跳转地址和模块，没有配置时用fallback
					String cosUrl = corUrls.getString("fallback") + "?type=station";
					String url = urls.getString("fallback") + "?type=station";
					String module = modules.getString("fallback");
					if (corUrls.has(actor)) {
						cosUrl = corUrls.getString(actor) + "?type=monitor";
					}
					if (urls.has(actor)) {
						url = urls.getString(actor) + "?type=monitor";
					}
					if (modules.has(actor)) {
						module = modules.getString(actor);
					}
					// A matching local row means an update of both the local row and the remote
					// message; otherwise both are created.
					if (notifierId == null) {
						addBothNotifier(addNotifierUrl, mt, actor, user, guid, cnt, url, cosUrl, module, sql, entity);
					} else {
						updateBothNotifier(updateNotifierUrl, notifierId, mt, actor, user, guid, cnt, url, cosUrl, module, sql, entity);
					}
				}
			}
			return maxId + "";
		} catch (Exception e) {
			// Catching here ends the run with null, but rows and remote messages pushed before the
			// failure stay in place.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Passing "id" makes partialSave update the existing t_notifier row instead of inserting one.
	 */
	private void updateBothNotifier(String url, String notifierId,
			String msgType, String actor, String user, String guid, int cnt,
			String redirect, String corUrl, String module, SqlServer sql, EntityServer entity) throws Exception {
		JSONObject jo = new JSONObject();
		// Content reads as the task type followed by the count, e.g. type X with count 3 gives
		// "X个数: 3".
		String content = msgType + "个数: " + cnt;
		jo.put("id", Integer.parseInt(notifierId));
		jo.put("activity", msgType);
		jo.put("actor", actor);
		jo.put("f_user_guid", guid);
		jo.put("f_user_id", user);
		jo.put("f_msg_cnt", cnt);
		jo.put("f_title", msgType);
		jo.put("f_content", content);
		jo.put("f_redirect_url", redirect);
		jo.put("f_status", "placeholder");
		entity.partialSave("t_notifier", jo);
		
		// 地址已带有?type=参数
		corUrl += "&notifId=" + notifierId;
		redirect += "&notifId=" + notifierId;
		updateNotifier(url, guid, notifierId , msgType, content, redirect, corUrl , "placeholder", module);
	}

	private void addBothNotifier(String url, String msgType, String actor,
			String user, String guid, int cnt, String redirect, String corUrl,
			String module, SqlServer sql, EntityServer entity) throws Exception {
		JSONObject jo = new JSONObject();
		String content = msgType + "个数: " + cnt;
		jo.put("activity", msgType);
		jo.put("actor", actor);
		jo.put("f_user_guid", guid);
		jo.put("f_user_id", user);
		jo.put("f_msg_cnt", cnt);
		jo.put("f_title", msgType);
		jo.put("f_content", content);
		jo.put("f_redirect_url", redirect);
		jo.put("f_status", "placeholder");
		// partialSave without an id inserts the row; its JSON result supplies the new id, which
		// then becomes the remote bussinesid and the notifId query value.
		String id = new JSONObject(entity.partialSave("t_notifier", jo)).getString("id");
		
		corUrl += "&notifId=" + id;
		redirect += "&notifId=" + id;
		addNotifier(url, guid, id, msgType, content, redirect, corUrl , "placeholder", module);
	}

	private String getNotifierId(String actor,String msgType,
			String user, String guid, SqlServer sql) throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("items", "id");
		jo.put("tablename", "t_notifier");
		// f_title and activity are both matched against msgType because both columns are saved
		// from it; when several rows match, the first row's id is used.
		jo.put("condition", ("f_user_id='" + escapeSql(user) + "'" + " and f_title = '" + escapeSql(msgType) + "'" + " and actor = '" + escapeSql(actor) + "'"  + " and activity = '" + escapeSql(msgType) + "'"
				+ " and f_user_guid='" + escapeSql(guid) + "'"));
		JSONArray rows = sql.query("querySingleTable", jo);
		if (rows.length() == 0) {
			return null;
		} else {
			return rows.getJSONObject(0).getInt("id") + "";
		}
	}

	// 转义SQL字符串中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote so values stay inside SQL string literals, e.g. O'Neil becomes
		// O''Neil.
		return value == null ? null : value.replace("'", "''");
	}

	// 获取所有同任务、同执行组的任务通知
	private JSONArray getAllNotifierRelated(String id, SqlServer sql) throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("items", "a.id");
		// Self-join: b is the single row with the given id, and a is every row sharing its actor
		// and activity, including that row. Integer.parseInt throws on a non-numeric id before any
		// query runs.
		jo.put("tablename", "t_notifier a, (select * from t_notifier where id=" + Integer.parseInt(id)
				+ ") b");
		jo.put("condition", "a.actor = b.actor and a.activity = b.activity");
		return sql.query("querySingleTable", jo);
	}

	/**
	 * Fills guids in place from t_user: name is the user id, and f_name is the platform id. Only
	 * names already present as keys are updated, and a null f_name leaves the entry null.
	 */
	private void findAndFillGuids(HashMap<String, String> guids, String strids,
			SqlServer sql) throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("items", "name, f_name");
		jo.put("tablename", "t_user");
		jo.put("condition", "name in (" + strids + ")");
		JSONArray users = sql.query("querySingleTable", jo);
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			String name = user.getString("name");
			if (guids.containsKey(name)) {
				if (user.isNull("f_name") ){
					log.debug("未查找到金建用户" + name);
				} else {
					log.debug("查找到金建用户" + name + ", id:" + user.getString("f_name"));
					guids.put(name, user.getString("f_name"));
				}
			}
		}
	}

	/**
	 * @userguid 云平台用户
	 * @msgtype 提示类型
	 * @status 状态
	 * @httpurl web端跳转地址
	 * @cosurl 待处理界面地址
	 * @bussinesid 本地通知id
	 * @contentstr 内容
	 * @wintitle 模块
	 */
	public boolean addNotifier(String addNotifierUrl, String userGuid, String notifierId,
			String title, String content, String redirectUrl, String corUrl,
			String status, String module) throws Exception {
		// The outer JSON holds one "str" field whose value is a single-quoted object text. Values
		// are inserted by String.format as given, and msgtype is fixed to "2".
		String body = "{\"str\":\"{'userguid':'%s','msgtype':'%s','status':'%s','httpurl':'%s', 'cosurl':'%s', 'title':'%s','contentstr':'%s','bussinesid': '%s', 'wintitle':'%s'}\"}";
		HttpPost httpPost = new HttpPost(addNotifierUrl);
		body = String.format(body, userGuid, "2", status, redirectUrl, corUrl, title, content, notifierId , module);
		log.debug("添加通知请求：" + addNotifierUrl + "\n请求体：" + body);
		httpPost.setHeader("Content-Type", "application/json");
		httpPost.setEntity(new StringEntity(body, "UTF-8"));

		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(httpPost);
			int sc = response.getStatusLine().getStatusCode();
			// A status other than 200 throws an IOException with no message, so in inform it ends
			// the whole run.
			if (sc != 200) {
				log.debug("状态码：" + sc);
				throw new IOException();
			}

			String s = EntityUtils.toString(response.getEntity(), "UTF8");
			// Success means the body is exactly "1" with its JSON quotes; any other body returns
			// false without throwing.
			return s.equals("\"1\"");
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	public boolean updateNotifier(String updateNotifierUrl, String userGuid, String notifierId,
			String title, String content, String redirectUrl, String corUrl,
			String status, String module) throws Exception {
		// Sends the same body through the same path as addNotifier, differing only in the target
		// URL.
		return addNotifier(updateNotifierUrl, userGuid, notifierId, title, content, redirectUrl, corUrl , status , module);
	}

	public boolean removeNotifier(String removeNotifierUrl, String notifierId) throws Exception {
		// Only msgtype and the local id are sent, so the remote side must identify the message by
		// that pair.
		String body = "{\"str\":\"{'msgtype':'%s','bussinesid': '%s'}\"}";
		HttpPost httpPost = new HttpPost(removeNotifierUrl);
		body = String.format(body, "2", notifierId);
		log.debug("移除通知请求：" + removeNotifierUrl + "\n请求体：" + body);
		httpPost.setHeader("Content-Type", "application/json");
		httpPost.setEntity(new StringEntity(body, "UTF-8"));

		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(httpPost);
			int sc = response.getStatusLine().getStatusCode();
			if (sc != 200) {
				log.debug("状态码：" + sc);
				throw new IOException();
			}

			String s = EntityUtils.toString(response.getEntity(), "UTF8");
			// As with adding, only a body of exactly "1" with its JSON quotes counts as success.
			return s.equals("\"1\"");
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
