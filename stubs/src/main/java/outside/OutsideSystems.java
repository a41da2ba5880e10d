package outside;

/**
 * 在本机启动全部外部系统替身。设置：hotline.port（20052）、hotline.orders（工单JSON文件）、
 * adapter.port（30025）、cloud.port（8090）、callcenter.port（8091）
 */
public class OutsideSystems {

	public static void main(String[] args) throws Exception {
		new Hotline12345(System.getProperty("hotline.orders", "stubs/orders.json")).start(Integer.getInteger("hotline.port", 20052));
		new Adapter12345().start(Integer.getInteger("adapter.port", 30025));
		new NotificationCloud().start(Integer.getInteger("cloud.port", 8090));
		new CallCentre().start(Integer.getInteger("callcenter.port", 8091));
	}
}
