/*
 * Turns server date strings into relative or remaining-time texts and into epoch milliseconds. A
 * null date returns an empty result before MyTime or the parser is ever reached.
 */
package com.braneza.BeeFramework.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Time texts for server dates, written like "2015/06/01 10:00:00 +0800" (MyTime's format), against
 * the server time.
 */
public class TimeUtil {

	/**
	 * "刚刚", "5分钟前", ... for a past date; "" when it can't be parsed.
	 */
	public static String timeAgo(String date) {
		return date == null ? "" : MyTime.timeAgo(date);
	}

	/**
	 * Time left until endDate, e.g. "1天1小时1分1秒"; "" once it is past or can't be parsed.
	 */
	public static String timeLeft(String endDate) {
		// A missing leftTime key in the object MyTime.timeLeft returns falls back to the empty
		// string.
		return endDate == null ? "" : MyTime.timeLeft(endDate).optString("leftTime", "");
	}

	/**
	 * Milliseconds of the date; 0 when it can't be parsed.
	 */
	public static long fromTimeStr(String date) {
		try {
			// A new SimpleDateFormat per call keeps calls on different threads apart, as the class
			// holds parse state; the Z pattern reads an offset such as +0800.
			return date == null ? 0 : new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z").parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
