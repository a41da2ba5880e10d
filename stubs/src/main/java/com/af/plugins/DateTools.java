package com.af.plugins;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 平台插件替身：当前时间 yyyy-MM-dd HH:mm:ss
 */
public class DateTools {

	public static String getNow2() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
