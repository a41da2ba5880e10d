/*
 * Boots the spring-001 host on an in-memory H2 database and calls its REST endpoints over HTTP.
 * callcenter/{kind}/{action} answers with the matching JSON resource file, and status 500 for an
 * unknown kind or action; getImg/readBlob returns a t_blob row's bytes, an empty body for an
 * unknown id, and gives back its database connection even when the read fails.
 */
package com.telvalia.rs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.telvalia.host.Host;
import com.telvalia.util.ResourceHelper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

public class RestTest {

	private static Host host;

	@BeforeClass
	public static void start() throws Exception {
		System.setProperty("db.url", "jdbc:h2:mem:rest001;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE");
		host = Host.start("spring-001.xml", 0);
	}

	@AfterClass
	public static void stop() throws Exception {
		host.stop();
	}

	/**
	 * Keeps the body as raw bytes so binary content compares exactly; callers check the status
	 * themselves.
	 */
	private static HttpResponse<byte[]> get(String path) throws Exception {
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + host.port() + path)).build(),
				HttpResponse.BodyHandlers.ofByteArray());
	}

	@Test
	public void callCenterLogic() throws Exception {
		assertEquals(ResourceHelper.getString("callcenter/repairAccept.json"), new String(get("/rs/callcenter/repair/accept").body(), "UTF-8"));
		assertEquals(ResourceHelper.getString("callcenter/consultAccept.json"), new String(get("/rs/callcenter/consult/accept").body(), "UTF-8"));
		assertEquals(500, get("/rs/callcenter/nosuch/accept").statusCode());
		assertEquals(500, get("/rs/callcenter/repair/nosuch").statusCode());
	}

	@Test
	public void readBlob() throws Exception {
		// Mixed high bytes and a zero, so the body has to match byte for byte.
		byte[] image = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 0, 4};
		new JdbcTemplate(host.context.getBean(DataSource.class))
				.update("insert into t_blob (id, filename, blob) values (?, ?, ?)", "img1", "a.jpg", image);
		assertArrayEquals(image, get("/rs/getImg/readBlob?id=img1").body());
		assertEquals(0, get("/rs/getImg/readBlob?id=none").body().length);
		// 读取出错时连接照样关闭
		JdbcTemplate jdbc = new JdbcTemplate(host.context.getBean(DataSource.class));
		// Leaving blob unset gives readBlob a row it cannot read.
		jdbc.update("insert into t_blob (id, filename) values ('img2', 'b.jpg')");
		String sessions = "select count(*) from information_schema.sessions";
		// Counting H2 sessions before and after the request shows whether the endpoint released
		// its connection.
		int open = jdbc.queryForObject(sessions, Integer.class);
		get("/rs/getImg/readBlob?id=img2");
		assertEquals(open, (int) jdbc.queryForObject(sessions, Integer.class));
	}
}
