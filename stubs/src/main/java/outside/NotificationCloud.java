package outside;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 外部系统替身：通知云平台 /WebSiteWarm/API/...（Add/AddMessage、Update/UpdateMessage、Del/DropMessage）。
 * 请求体 {"str":"{...}"}，按 bussinesid 保存消息，完成答 "1"，否则答 "0"
 */
public class NotificationCloud extends StubServer {

	// bussinesid -> 消息
	public final Map<String, JSONObject> messages = new ConcurrentHashMap<>();

	@Override
	protected String answer(String path, String body) {
		if (!path.startsWith("/WebSiteWarm/API/")) {
			return null;
		}
		JSONObject message = new JSONObject(new JSONObject(body).getString("str"));
		String id = message.getString("bussinesid");
		boolean done;
		if (path.endsWith("/Add/AddMessage")) {
			done = messages.putIfAbsent(id, message) == null;
		} else if (path.endsWith("/Update/UpdateMessage")) {
			done = messages.replace(id, message) != null;
		} else if (path.endsWith("/Del/DropMessage")) {
			done = messages.remove(id) != null;
		} else {
			return null;
		}
		return done ? "\"1\"" : "\"0\"";
	}
}
