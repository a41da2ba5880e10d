/*
 * Formats epoch-millisecond timestamps as yyyy-MM-dd HH:mm:ss text in the default time zone,
 * either as given or after adding a duration in seconds; both methods print and return the text,
 * and a zero timestamp returns an empty string.
 */
package com.telvalia.plugin;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePlugin {
    /**
     * 将毫秒时间戳格式化为时间字符串
     */
    public String getDateInfo(Long date) {
        if (date ==0) {
            return "";
        }
        Date newDate = new Date(date);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = sdf.format(newDate);
        System.out.println("转换后时间为：");
        System.out.println(formattedDate);
        return formattedDate;
    }

    /**
     * 计算开始时间和耗时（秒）后的结束时间。
     */
    public String getDateBetween(Long date, Integer duration) {
        if (date ==0) {
            return "";
        }
        // A zero duration skips the calendar step and formats the start time directly.
        if (duration==0){
            return getDateInfo(date);
        }
        Date newDate = new Date(date);
        //耗时之后的时间。
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(newDate);
        // Seconds become milliseconds, e.g. 90 becomes 90000, moving 10:00:00 to 10:01:30.
        Integer drt = duration * 1000;
        calendar.add(Calendar.MILLISECOND, drt);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = sdf.format(calendar.getTime());
        System.out.println("转换后时间为：");
        System.out.println(formattedDate);
        return formattedDate;
    }

}
