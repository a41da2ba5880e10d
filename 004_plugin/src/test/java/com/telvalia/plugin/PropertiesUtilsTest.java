/*
 * Checks that config.properties values are found both by key alone and by an explicit file path.
 * It also checks that a missing key gives null and that main's printed output begins with the
 * app.authNotifyUrl value.
 */
package com.telvalia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class PropertiesUtilsTest {

	@Test
	public void readsConfigProperties() throws Exception {
		assertEquals("400001", PropertiesUtils.getKeyValue("fdd.app_id"));
		assertEquals("400001", PropertiesUtils.getFileNameKeyValue("/config.properties", "fdd.app_id"));
		assertNull(PropertiesUtils.getKeyValue("no.such.key"));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			PropertiesUtils.main(new String[0]);
		} finally {
			// Restoring System.out in finally sends later output to the original stream even if
			// main throws.
			System.setOut(out);
		}
		assertTrue(printed.toString("UTF-8").startsWith(PropertiesUtils.getKeyValue("app.authNotifyUrl")));
	}
}
