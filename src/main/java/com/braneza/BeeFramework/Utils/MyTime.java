/*
 * Converts a date string or timestamp into a Chinese relative-time label or a countdown, measured
 * against an estimate of the server's clock. Each computation reads "now" through
 * getCurrentServiceTime, so all results depend on the shared static serviceTimeOffset that callers
 * set. The string methods expect the pattern "yyyy/MM/dd HH:mm:ss Z", and timeLeft(String) parses
 * its input and then delegates to timeLeft(long).
 */
package com.braneza.BeeFramework.Utils;

import com.external.activeandroid.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

//计算时间差的;
public class MyTime {

	/**
	 * Milliseconds added to System.currentTimeMillis(); while it stays 0, server time is simply
	 * the device clock.
	 */
	public static long  serviceTimeOffset = 0;//服务器时间与客户端时间的差
	
	//当前的服务器时间
	public static  long getCurrentServiceTime(){
		return System.currentTimeMillis() + serviceTimeOffset;
	}
	
	// 计算时间差
	public static String timeAgo(String createDate) {
		SimpleDateFormat sdf = null;
		sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z");
		Date startTime;
		String result = "";
		try {
			// An unparseable input makes the method return an empty string instead of throwing.
			startTime = sdf.parse(createDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return result;
		}
	

		long start_timestamps = startTime.getTime();// 起始时间的时间戳
		long now = MyTime.getCurrentServiceTime();// 现在的时间戳

		// Whole seconds elapsed; a future createDate gives a negative value, which falls into the
		// first branch as "刚刚".
		long duration = (now - start_timestamps) / 1000;
		long minute = Math.abs(duration / 60);
		long hour = Math.abs(minute / 60);
		long day = Math.abs(hour / 24);

		if (duration <= 15) { // 15s以内，显示--刚刚
			result = "刚刚";
		} else if (duration < 60) { // 60s以内，显示--%秒前
			result = duration + "秒前";
		} else if (duration < 120) { // 2分钟以内，显示--1分钟前
			result = "1分钟前";
		} else if (minute < 60) { // 1小时以内，显示--%分钟前
			result = minute + "分钟前";
		} else if (minute < 120) { // 2小时以内，显示--1小时前
			result = "一小时前";
		} else if (hour < 24) { // 24小时以内，显示--%小时前
			result = hour + "小时前";
		} else if (hour < 48) { // 48小时以内，显示--一天前
			result = "一天前";
		} else if (day < 30) { // 30天以内显示X天前
			result = day + "天前";
		} else { // 显示日期
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
			result = formatter.format(startTime);
		}

		return result;
	}

	// 计算剩余时间
	public static JSONObject timeLeft(String createDate) {
		JSONObject jo = new JSONObject();
		SimpleDateFormat sdf = null;
		sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z");
		Date startTime;
		try {
			Log.e("time", createDate);
			startTime = sdf.parse(createDate);
		} catch (ParseException e) {
			e.printStackTrace();
			return jo;
		}
		
		long start_timestamps = startTime.getTime();// 目标时间的时间戳
		jo =  timeLeft(start_timestamps);
		return jo;
		
	}

	public static JSONObject timeLeft(long stamps) {
		JSONObject jo = new JSONObject();
		long start_timestamps = stamps;// 目标时间的时间戳
		long now = MyTime.getCurrentServiceTime();// 现在的时间戳

		// A target already in the past returns an empty JSONObject with no keys.
		long total_seconds = (start_timestamps - now) / 1000;
		if (total_seconds < 0)
			return jo;
		// Example: 90061 s splits into 1 day (86400 s), and the remaining 3661 s become 1 h, 1 min
		// and 1 s, giving "1天1小时1分1秒".
		long day = Math.abs(total_seconds / (24 * 60 * 60));
		long hour = Math
				.abs((total_seconds - day * 24 * 60 * 60) / (60 * 60));

		long minute = Math.abs((total_seconds - day * 24 * 60 * 60 - hour * 60
				* 60)
				/ 60);
		long second = Math.abs(total_seconds - day * 24 * 60 * 60 - hour * 60
				* 60 - minute * 60);

		String res = "";
		if (day > 0) {
			res = day + "天" + hour + "小时" + minute + "分" + second + "秒";
		} else if (hour > 0) {
			res = hour + "小时" + minute + "分" + second + "秒";
		} else if (minute > 0) {
			res = minute + "分" + second + "秒";
		} else if (second > 0) {
			res = second + "秒";
		} else {
			res = "0秒";
		}

		try {
			// The numeric fields hold only the remainder after whole days; the day count appears
			// only inside the leftTime string.
			jo.put("leftTime", res);
			jo.put("hour", hour);
			jo.put("minute", minute);
			jo.put("second", second);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jo;
		
	}
}
