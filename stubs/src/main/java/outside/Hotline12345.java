package outside;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 外部系统替身：12345 热线（表单POST）。工单从设置 hotline.orders 指定的JSON文件读入；
 * 列表按 taskId 返回工单，签收、办结把已知工单推进到下一环节，未知工单答 false。
 */
public class Hotline12345 extends StubServer {

	public final JSONArray orders;

	public Hotline12345(String ordersFile) throws Exception {
		orders = new JSONArray(new String(Files.readAllBytes(Paths.get(ordersFile)), "UTF-8"));
	}

	@Override
	protected String answer(String path, String body) {
		Map<String, String> params = form(body);
		JSONObject result = new JSONObject().put("response", true);
		if (path.endsWith("/queryservice/getOrderList.json")) {
			JSONArray data = new JSONArray();
			for (Object o : orders) {
				if (((JSONObject) o).optString("taskId").equals(params.get("taskId"))) {
					data.put(o);
				}
			}
			return result.put("data", data).toString();
		}
		String next = path.endsWith("/dealservice/orderSign.json") ? "10010"
				: path.endsWith("/dealservice/doneOrder.json") ? "办结" : null;
		if (next == null) {
			return null;
		}
		for (Object o : orders) {
			JSONObject order = (JSONObject) o;
			if (order.optString("caseCode").equals(params.get("caseCode"))) {
				order.put("taskId", next).put("opinion", params.get("opinion"));
				return result.toString();
			}
		}
		return result.put("response", false).put("responseMessage", "工单不存在：" + params.get("caseCode")).toString();
	}
}
