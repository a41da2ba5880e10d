package com.af.plugins;

import org.json.JSONObject;

/**
 * 平台插件替身：字符串转 JSONObject
 */
public class JsonTools {

	public static JSONObject convertToJson(String text) {
		return new JSONObject(text);
	}
}
