package com.af.plugins;

import java.util.Base64;

/**
 * 平台插件替身：Base64 编码
 */
public class Base64Utils {

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
