package outside;

/**
 * 外部系统替身：呼叫中心。/callcenter/ 下的 POST 原样答复收到的内容，其他路径 404
 */
public class CallCentre extends StubServer {

	@Override
	protected String answer(String path, String body) {
		return path.startsWith("/callcenter/") ? body : null;
	}
}
