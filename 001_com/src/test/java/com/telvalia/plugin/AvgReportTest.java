/*
 * Checks that AvgReport.avgreport renders its first argument over its second as a one-decimal
 * percentage: 5 over 2 gives 250.0%.
 */
package com.telvalia.plugin;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AvgReportTest {

	@Test
	public void percentage() {
		assertEquals("50.0%", AvgReport.avgreport(1, 2));
		assertEquals("250.0%", AvgReport.avgreport(5, 2));
		assertEquals("0.0%", AvgReport.avgreport(0, 2));
		// 分母为0时按100%
		assertEquals("100.0%", AvgReport.avgreport(3, 0));
	}
}
