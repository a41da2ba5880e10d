package com.fadada.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 法大大SDK替身：请求参数的公共部分，setter 把值记入 values
 */
public abstract class FddParams {

	public final Map<String, Object> values = new LinkedHashMap<>();

	public String get(String key) {
		Object value = values.get(key);
		return value == null ? "" : value.toString();
	}
}
