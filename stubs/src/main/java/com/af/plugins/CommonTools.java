package com.af.plugins;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 平台插件替身：MD5（小写十六进制）
 */
public class CommonTools {

	public static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
