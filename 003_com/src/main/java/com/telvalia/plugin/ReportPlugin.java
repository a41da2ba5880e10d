/*
 * Formats n1 as a percentage of n2, rounded half-up to two decimals with trailing zeros dropped; 1
 * and 3 give 33.33, and a zero n2 gives "0".
 */
package com.telvalia.plugin;

import java.math.BigDecimal;

public class ReportPlugin {
	// 计算n1占n2的百分比，保留两位小数并返回字符串
	public static String div(BigDecimal n1, BigDecimal n2) {
		if (n2.compareTo(new BigDecimal(0)) == 0) {
			return "0";
		}
		BigDecimal res = n1.multiply(new BigDecimal(100)).divide(n2, 2, BigDecimal.ROUND_HALF_UP);
		return res.stripTrailingZeros().toPlainString();
	}
	
	public static void main(String[] args) {
		System.out.println(div(new BigDecimal(1), new BigDecimal(3)));
	}
}
