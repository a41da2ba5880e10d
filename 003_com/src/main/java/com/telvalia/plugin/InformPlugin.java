/*
 * Pushes counts of pending work items to an external message service over HTTP and keeps a
 * matching row for each push in t_notifier. inform reads the undo items twice. The first pass
 * collects the user ids for the configured activities and looks up their guids in t_user. The
 * second pass counts items per activity and user, then each pair's t_notifier row is inserted or
 * updated before the add or update endpoint is called with URLs that carry its notifId. confirm
 * removes the given notifier and every row sharing its actor and activity, first remotely and then
 * locally.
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

public class InformPlugin {

	private static Logger log = Logger.getLogger(InformPlugin.class);

	/**
	 * Endpoint used only by confirm; inform takes its add and update endpoints from its params.
	 */
	public static String removeInformUrl = "http://192.168.2.54/WebSiteWarm/API/Del/DropMessage";

	/**
	 * Tally for one user within one activity: the guid from t_user, the number of undo items, and
	 * the actor group id taken from the first item counted.
	 */
	private class Stat {
		public String guid;
		public int cnt;
		public String actor;
	}

	/*
	 * 信息确认
	 */
	public void confirm(JSONObject params, SqlServer sql) throws Exception {
		// The result includes the given notifier itself; each row is removed remotely before it is
		// deleted locally, so an exception from the HTTP call stops the loop and leaves that row
		// and the ones after it.
		JSONArray rows = getAllNotifierRelated(params.getString("notifId"), sql);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			String id = row.getInt("id") + "";
			this.removeNotifier(removeInformUrl, id);
			sql.runSQL("delete from t_notifier where id=" + id);
		}
	}

	/**
	 * Returns the highest undo id as a string, or null when undos is empty or when any exception
	 * is thrown and printed. params must hold addNotifierUrl, updateNotifierUrl and the
	 * activities, urls, corUrls and modules objects.
	 */
	public String inform(JSONObject params, JSONArray undos, SqlServer sql, EntityServer entity) {
		try {
			if (undos.length() == 0) {
				return null;
			}
			String addNotifierUrl = params.getString("addNotifierUrl");
			String updateNotifierUrl = params.getString("updateNotifierUrl");
			JSONObject activities = params.getJSONObject("activities");
			JSONObject urls = params.getJSONObject("urls");
			JSONObject corUrls = params.getJSONObject("corUrls");
			JSONObject modules = params.getJSONObject("modules");
			// 要通知的执行者信息，key: 用户名，value：用户guid
			HashMap<String, String> guids = new HashMap<String, String>();
			String strids = "";
			// 最大的从信息代办中获取的ID
			int maxId = 0;
			HashMap<String, String> hints = new HashMap<String, String>();
			// 需要通知的活动的通知积累情况，第一层key ：act名称， 第二层key：用户id值
			HashMap<String, HashMap<String, Stat>> activityUserStatMap = new HashMap<String, HashMap<String, Stat>>();
			// 记录要通知的活动及其提示名称
			Iterator<String> itr = activities.keys();
			// Each key is a defname to notify; its value becomes the title, the stored activity
			// and the prefix of the message content.
			while (itr.hasNext()) {
				String key = itr.next();
				String value = activities.getString(key);
				hints.put(key, value);
				activityUserStatMap.put(key, new HashMap<String, Stat>());
			}
			// 第一遍遍历undos，找到需要通知到的信息，组装guids map
			for (int i = 0; i < undos.length(); i++) {
				// 找到当前undo item
				JSONObject undo = undos.getJSONObject(i);
				// 从item中获取id和act
				int id = undo.getInt("id");
				// 如果id大于maxId，更新maxId
				maxId = maxId < id ? id : maxId;
				String activity = undo.getString("defname");
				// 如果activity在要通知的list中，并且有执行者信息
				if (hints.containsKey(activity) && undo.has("actor")) {
					// 找到执行者信息
					JSONObject group = undo.getJSONObject("actor");
					// 如果执行者信息中有个人列表，遍历之
					if (group.has("f_person")) {
						JSONArray executors = group.getJSONArray("f_person");
						for (int j = 0; j < executors.length(); j++) {
							// 找到当前遍历到的operator
							JSONObject operator = executors.getJSONObject(j);
							// 如果该operator还没有记录，记录之
							String userid = operator.getString("userid");
							// The guids map doubles as a seen-set, so each userid appears only
							// once in the IN list.
							if (!guids.containsKey(userid)) {
								// 记录待查询guid的用户
								guids.put(userid, null);
								// Users a and b give "'a' ,'b' ,", and the trailing comma is cut
								// before the query.
								strids += ("'" + escapeSql(userid) + "'" + " ,");
							}
						}
					}
				}
			}
			// Only the map's values change here; a user with no t_user row keeps a null guid.
			findAndFillGuids(guids, strids.substring(0, strids.length() - 1), sql);
			// 第二遍遍历undos，获取各个人在各个act里的事务个数
			for (int i = 0; i < undos.length(); i++) {
				// 找到当前undo item
				JSONObject undo = undos.getJSONObject(i);

				String activity = undo.getString("defname");
				// 如果activity在要通知的list中，并且有执行者信息
				if (hints.containsKey(activity) && undo.has("actor")) {
					// 找到执行者信息
					JSONObject group = undo.getJSONObject("actor");
					// 如果执行者信息中有个人列表，遍历之
					if (group.has("f_person")) {
						JSONArray executors = group.getJSONArray("f_person");
						for (int j = 0; j < executors.length(); j++) {
							// 找到当前遍历到的operator
							JSONObject operator = executors.getJSONObject(j);
							// 取得该operator的guid
							String userid = operator.getString("userid");
							String guid = guids.get(userid);
							// Users whose guid is still null get no notification.
							if (guid != null) {
								// 累计该用户在该活动中的事务个数
								HashMap<String, Stat> aus = activityUserStatMap.get(activity);
								// The first item creates the Stat with cnt 1 and fixes its actor;
								// later items only increment, so three items of one activity for
								// user a give cnt 3.
								if (!aus.containsKey(userid)) {
									Stat stat = new Stat();
									stat.guid = guid;
									stat.cnt = 1;
									stat.actor = group.getString("id");
									aus.put(userid, stat);
								} else {
									Stat stat = aus.get(userid);
									stat.cnt++;
									aus.put(userid, stat);
								}
							}
						}

					}
				}
			}

			// 获取所有需要发送信息的Activity：
			String url, corUrl, module;
			Set<String> msgTypes = activityUserStatMap.keySet();
			for (String msgType : msgTypes) {
				HashMap<String, Stat> userMap = activityUserStatMap.get(msgType);
				Set<String> users = userMap.keySet();
				for (String user : users) {
					Stat stat = userMap.get(user);
					String guid = stat.guid;
					int cnt = stat.cnt;
					String actor = stat.actor;
					String title = hints.get(msgType);
					// 拿到在t_notifier里的id，如果为空，插入新行
					String notifierId = getNotifierId(actor, title, user, guid, sql);
					// Fallback URLs get type=station, and a per-actor override switches to
					// type=monitor; for actor g1 present in urls only, url uses g1 with monitor
					// while corUrl and module stay on fallback.
					corUrl = corUrls.getString("fallback") + "?type=station";
					url = urls.getString("fallback") + "?type=station";
					module = modules.getString("fallback");
					if (corUrls.has(actor)) {
						corUrl = corUrls.getString(actor) + "?type=monitor";
					}
					if (urls.has(actor)) {
						url = urls.getString(actor) + "?type=monitor";
					}
					if (modules.has(actor)) {
						module = modules.getString(actor);
					}
					if (notifierId == null) {
						addBothNotifier(addNotifierUrl, title, actor, user, guid, cnt, url, corUrl, module, sql, entity);
					} else {
						updateBothNotifier(updateNotifierUrl, notifierId, title, actor, user, guid, cnt, url, corUrl, module, sql, entity);
					}
				}
			}
			return maxId + "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Passing the existing id makes partialSave update that row; the content for title X and count
	 * 4 is "X个数: 4".
	 */
	private void updateBothNotifier(String url, String notifierId, String msgType, String actor, String user, String guid, int cnt, String redirect, String corUrl, String module, SqlServer sql, EntityServer entity) throws Exception {
		JSONObject jo = new JSONObject();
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
		
		// notifId is appended after the save, so the stored redirect URL lacks it.
		corUrl += "&notifId=" + notifierId;
		redirect += "&notifId=" + notifierId;
		this.updateNotifier(url, guid, notifierId, msgType, content, redirect, corUrl, "placeholder", module);

	}

	/**
	 * The new id is read from partialSave's JSON reply, and it must be known before both URLs can
	 * carry notifId.
	 */
	private void addBothNotifier(String url, String msgType, String actor, String user, String guid, int cnt, String redirect, String corUrl, String module, SqlServer sql, EntityServer entity) throws Exception {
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
		String id = new JSONObject(entity.partialSave("t_notifier", jo)).getString("id");
		corUrl = corUrl + "&notifId=" + id;
		redirect = redirect + "&notifId=" + id;
		this.addNotifier(url, guid, id, msgType, content, redirect, corUrl, "placeholder", module);
	}

	/**
	 * Returns the first matching id as a string, or null. msgType is checked against both f_title
	 * and activity because both are written from the same title.
	 */
	private String getNotifierId(String actor, String msgType, String user, String guid, SqlServer sql) throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("items", "id");
		jo.put("tablename", "t_notifier");
		jo.put("condition", "f_user_id='" + escapeSql(user) + "'" + " and f_title = '" + escapeSql(msgType) + "'" + " and actor = '" + escapeSql(actor) + "'" + " and activity = '" + escapeSql(msgType)
				+ "'" + " and f_user_guid='" + escapeSql(guid) + "'");
		JSONArray rows = sql.query("querySingleTable", jo);
		if (rows.length() == 0) {
			return null;
		}
		return rows.getJSONObject(0).getInt("id") + "";
	}

	/**
	 * Doubling single quotes keeps a value inside its quoted SQL literal; null passes through
	 * unchanged.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * parseLong throws NumberFormatException on a non-numeric id before any SQL is built; the
	 * self-join returns every row sharing b's actor and activity.
	 */
	private JSONArray getAllNotifierRelated(String id, SqlServer sql) throws Exception {
		// 只接受数字id，避免拼接SQL时被注入
		long notifierId = Long.parseLong(id);
		JSONObject jo = new JSONObject();
		jo.put("items", "a.id");
		jo.put("tablename", "t_notifier a, (select * from t_notifier where id=" + notifierId + ") b");
		jo.put("condition", "a.actor = b.actor and a.activity = b.activity");
		return sql.query("querySingleTable", jo);
	}

	/**
	 * Fills only names that are already keys in the map; a user whose f_name is null gets the
	 * fixed default guid.
	 */
	private void findAndFillGuids(HashMap<String, String> guids, String strids, SqlServer sql) throws Exception {
		JSONObject jo = new JSONObject();
		jo.put("items", "name, f_name");
		jo.put("tablename", "t_user");
		jo.put("condition", "name in (" + strids + ")");
		JSONArray users = sql.query("querySingleTable", jo);
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			String name = user.getString("name");
			if (guids.containsKey(name)) {
				if (user.isNull("f_name")) {
					guids.put(name, "282d0196-108a-4c6b-99fa-5ce91e4999cb");
				} else {
					guids.put(name, user.getString("f_name"));
				}
			}
		}
	}

	public boolean addNotifier(String addNotifierUrl, String userGuid, String notifierId, String title, String content, String redirectUrl, String corUrl,
			String status, String module) throws Exception {
		// The JSON body wraps a single-quoted object in its str field; msgtype is always "2" and
		// bussinesid is the t_notifier id.
		String body = "{str:\"{'userguid':'%s','msgtype':'%s','status':'%s','httpurl':'%s', 'cosurl':'%s', 'title':'%s','contentstr':'%s','bussinesid': '%s', 'wintitle':'%s'}\"}";
		HttpPost httpPost = new HttpPost(addNotifierUrl);
		body = String.format(body, userGuid, "2", status, redirectUrl, corUrl, title, content, notifierId, module);
		httpPost.setHeader("Content-Type", "application/json");
		httpPost.setEntity(new StringEntity(body, "UTF-8"));
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(httpPost);
			// A non-200 status throws; a 200 status returns true only when the body is exactly the
			// quoted string "1".
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException();
			}
			String s = EntityUtils.toString(response.getEntity(), "UTF8");
			return s.equals("\"1\"");
		} finally {
			// Each call builds its own client, and it is shut down whether the request succeeds or
			// fails.
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Uses the same payload as an add, sent to a different endpoint.
	 */
	public boolean updateNotifier(String updateNotifierUrl, String userGuid, String notifierId, String title, String content, String redirectUrl, String corUrl,
			String status, String module) throws Exception {
		return addNotifier(updateNotifierUrl, userGuid, notifierId, title, content, redirectUrl, corUrl, status, module);
	}

	public boolean removeNotifier(String removeNotifierUrl, String notifierId) throws Exception {
		String body = "{str:\"{'msgtype':'%s','bussinesid': '%s'}\"}";
		HttpPost httpPost = new HttpPost(removeNotifierUrl);
		body = String.format(body, "2", notifierId);
		httpPost.setHeader("Content-Type", "application/json");
		httpPost.setEntity(new StringEntity(body, "UTF-8"));
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(httpPost);
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new IOException();
			}
			String s = EntityUtils.toString(response.getEntity(), "UTF8");
			return s.equals("\"1\"");
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
