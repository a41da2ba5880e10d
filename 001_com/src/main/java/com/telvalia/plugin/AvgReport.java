/*
 * Formats a divided by b as a percentage string, giving 100.0% when b≤0.
 */
package com.telvalia.plugin;

public class AvgReport {
	public static String avgreport(int a,int b) {
		Double avg = b>0?a*1.0/b:1.0;
		String result = (avg*100)+"%";
		return result;
	}
}
