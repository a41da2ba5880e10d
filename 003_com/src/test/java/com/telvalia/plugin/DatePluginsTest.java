/*
 * Pins the JVM default time zone to UTC so formatted times don't depend on the machine, then
 * checks DatePlugin and TelDatePlugin turning epoch milliseconds into yyyy-MM-dd HH:mm:ss text and
 * ReportPlugin.div turning a ratio into a percentage string.
 */
package com.telvalia.plugin;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

public class DatePluginsTest {

	// 2026-12-10 08:00:00 UTC
	private static final long TIME = 1796889600000L;

	@BeforeClass
	public static void utc() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@Test
	public void datePlugin() {
		DatePlugin plugin = new DatePlugin();
		assertEquals("2026-12-10 08:00:00", plugin.getDateInfo(TIME));
		// A zero time gives an empty string rather than the epoch.
		assertEquals("", plugin.getDateInfo(0L));
		// The second argument is seconds: 90 moves the time forward by one minute thirty.
		assertEquals("2026-12-10 08:01:30", plugin.getDateBetween(TIME, 90));
		assertEquals("2026-12-10 08:00:00", plugin.getDateBetween(TIME, 0));
		assertEquals("", plugin.getDateBetween(0L, 90));
	}

	@Test
	public void telDatePlugin() {
		TelDatePlugin plugin = new TelDatePlugin();
		// updateData turns numeric fields into their decimal strings, so a 0 queueTime becomes
		// "0", and leaves string fields as they are.
		JSONObject call = plugin.updateData(new JSONObject().put("beginTime", TIME).put("ivrAnwerTime", TIME + 1000)
				.put("queueTime", 0).put("ringTime", TIME + 5000).put("caller", "13800000000"));
		assertEquals(String.valueOf(TIME), call.get("beginTime"));
		assertEquals("0", call.get("queueTime"));
		assertEquals("13800000000", call.get("caller"));

		assertEquals("2026-12-10 08:00:00", plugin.getDateInfo(String.valueOf(TIME)));
		assertEquals("", plugin.getDateInfo("0"));
		assertEquals("2026-12-10 09:00:00", plugin.getDateBetween(String.valueOf(TIME), 3600));
		assertEquals("2026-12-10 08:00:00", plugin.getDateBetween(String.valueOf(TIME), 0));
		assertEquals("", plugin.getDateBetween("0", 10));
	}

	@Test
	public void reportPlugin() throws Exception {
		// Percent rounded to two places with trailing zeros dropped: 1/3 gives 33.33, 1/2 gives
		// 50; a zero divisor gives 0.
		assertEquals("33.33", ReportPlugin.div(new BigDecimal(1), new BigDecimal(3)));
		assertEquals("50", ReportPlugin.div(new BigDecimal(1), new BigDecimal(2)));
		assertEquals("0", ReportPlugin.div(new BigDecimal(5), BigDecimal.ZERO));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// main prints its result, so stdout is swapped for a buffer and restored in finally even
		// if main throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			ReportPlugin.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("33.33", printed.toString("UTF-8").trim());
	}
}
