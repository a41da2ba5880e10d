/*
 * Starts one CallCentre server for the whole class and drives CCHttpPost against it. A raw JSON
 * body comes back unchanged, the two- and three-string forms build login requests whose numeric
 * strings arrive as JSON integers, and an unknown path yields a 404 answer string.
 */
package com.telvalia.plugin;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import outside.CallCentre;
import outside.StubServer;

public class CCHttpPostTest {

	private static StubServer callCentre;
	private static String url;

	@BeforeClass
	public static void start() throws Exception {
		callCentre = new CallCentre().start(0);
		// The address has host, port and path but no scheme, and CCHttpPost is given it in that
		// form.
		url = "127.0.0.1:" + callCentre.port() + "/callcenter/login";
	}

	@AfterClass
	public static void stop() {
		callCentre.stop();
	}

	@Test
	public void posts() {
		CCHttpPost post = new CCHttpPost();
		assertEquals("{\"op\":\"签入\"}", post.post(url, "{\"op\":\"签入\"}"));

		JSONObject login = new JSONObject(post.post(url, "12", "3"));
		assertEquals(12, login.getInt("aChannel"));
		assertEquals(3, login.getInt("aModule"));
		assertEquals("话务员", login.getString("aName"));
		assertEquals("loginout", login.getString("aBzType"));

		JSONObject plus = new JSONObject(post.postplus(url, "7", "1", "李四"));
		assertEquals("李四", plus.getString("aName"));
		assertEquals(7, plus.getInt("aChannel"));
	}

	@Test
	public void notFoundAnswer() {
		String answer = new CCHttpPost().post("127.0.0.1:" + callCentre.port() + "/nosuch", "{}");
		// The unquoted key and single quotes make this lenient JSON, which org.json still parses,
		// as the next assertion relies on.
		assertEquals("{status: 404, data: 'Not Found'}", answer);
		assertEquals(404, new JSONObject(answer).getInt("status"));
	}
}
