package com.telvalia.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 平台替身：读取类路径资源（路径可带或不带前导 /）
 */
public class ResourceHelper {

	public static InputStream getStream(String path) {
		String name = path.startsWith("/") ? path.substring(1) : path;
		InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(name);
		if (in == null) {
			throw new IllegalArgumentException("资源不存在：" + path);
		}
		return in;
	}

	public static String getString(String path) throws IOException {
		try (InputStream in = getStream(path)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
