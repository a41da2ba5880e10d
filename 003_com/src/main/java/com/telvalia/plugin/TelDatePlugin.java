/*
 * Turns epoch-millisecond call times into text. updateData replaces four numeric JSON fields with
 * their decimal strings. The other two methods format a millisecond string as yyyy-MM-dd HH:mm:ss
 * in the default time zone, and one of them first adds a duration given in seconds.
 */
package com.telvalia.plugin;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class TelDatePlugin {
	//将json中的时间字段转换为字符串
	public JSONObject updateData(JSONObject data) {
		// All four fields are read before any is removed, so a missing key throws while the record
		// is still unchanged.
		long beginTime = data.getLong("beginTime");
		long ivrAnwerTime = data.getLong("ivrAnwerTime");
		long queueTime = data.getLong("queueTime");
		long ringTime = data.getLong("ringTime");
		//去掉之前的date，新建string
		data.remove("beginTime");
		data.put("beginTime", Long.toString(beginTime));
		data.remove("ivrAnwerTime");
		data.put("ivrAnwerTime", Long.toString(ivrAnwerTime));
		data.remove("queueTime");
		data.put("queueTime", Long.toString(queueTime));
		data.remove("ringTime");
		data.put("ringTime", Long.toString(ringTime));
		return data;
	}
	
	//获取时间，返回string类型
	public String getDateInfo(String datestr){
		String formattedDate;
		Long date = Long.parseLong(datestr);		
		// A value of zero means no time and gives an empty string.
		if(date == 0){
			return "";
		}
		System.out.println("111111111");
		Date newDate = new Date(date);		
		System.out.println("222222222");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		System.out.println("333333333");
		formattedDate = sdf.format(newDate);
		System.out.println("转换后时间为：");
		System.out.println(formattedDate);
		
		return formattedDate;
		
	}
	
	//获取时间，返回string类型，加上时长
	public String getDateBetween(String dateStr,Integer duration){			
		Long date = Long.parseLong(dateStr);
		if(date == 0){
			return "";
		}	
		// A duration of zero reuses getDateInfo; 30 adds 30000 ms before formatting.
		if(duration == 0){
			return getDateInfo(dateStr);
		}		
		Date newDate = new Date(date);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(newDate);
		Integer drt = duration * 1000;
		calendar.add(Calendar.MILLISECOND, drt);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String formattedDate = sdf.format(calendar.getTime());
		System.out.println("转换后时间为：");
		System.out.println(formattedDate);
		return formattedDate;	
	}
	
}
