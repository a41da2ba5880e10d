package outside;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 外部系统替身：12345 适配器（JSON）。按 WPID（知识库按 KLID）保存收到的数据，缺少时答 code 0 和原因
 */
public class Adapter12345 extends StubServer {

	// "种类/编号" -> 收到的数据
	public final Map<String, JSONObject> kept = new ConcurrentHashMap<>();

	@Override
	protected String answer(String path, String body) {
		String kind = path.substring(path.lastIndexOf('/') + 1);
		if (!path.startsWith("/LuYinAdapter/basedata/order/")
				|| !kind.matches("process|phone|result|knowledge|knowledgeUpdate")) {
			return null;
		}
		JSONObject data = new JSONObject(body);
		String key = kind.startsWith("knowledge") ? "KLID" : "WPID";
		if (data.optString(key).isEmpty()) {
			return new JSONObject().put("code", "0").put("message", "缺少" + key).toString();
		}
		kept.put(kind + "/" + data.getString(key), data);
		return new JSONObject().put("code", "1").put("message", "接收成功").toString();
	}
}
