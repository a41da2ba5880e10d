package com.telvalia.host;

import org.apache.log4j.Logger;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.servlet.ServletContainer;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * 平台替身：宿主。用 host.xml 加上部分自己的 Spring XML 建上下文，
 * 在 Jetty 上以 /rs/* 提供 Jersey（com.telvalia.rs、multipart、@Component 资源取自 Spring）。
 * 设置：系统属性 port（默认 8080）、db.url、db.user、db.password。
 */
public class Host {

	private static Logger log = Logger.getLogger(Host.class);

	public final XmlWebApplicationContext context = new XmlWebApplicationContext();

	private final Server server;

	public static void main(String[] args) throws Exception {
		start(args[0], Integer.getInteger("port", 8080)).server.join();
	}

	public static Host start(String partXml, int port) throws Exception {
		return new Host(partXml, port);
	}

	private Host(String partXml, int port) throws Exception {
		ServletContextHandler handler = new ServletContextHandler();
		context.setConfigLocations("classpath:host.xml", "classpath:" + partXml);
		context.setServletContext(handler.getServletContext());
		context.refresh();
		handler.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		ResourceConfig rc = new ResourceConfig().packages("com.telvalia.rs").register(MultiPartFeature.class);
		handler.addServlet(new ServletHolder(new ServletContainer(rc)), "/rs/*");
		server = new Server(port);
		server.setHandler(handler);
		server.start();
		log.info("已启动 " + partXml + "，端口 " + port());
	}

	public int port() {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public void stop() throws Exception {
		server.stop();
		context.close();
	}
}
