/*
 * Static display helpers: phone numbers spaced or masked, prices with a yuan sign and trailing
 * zeros trimmed, epoch seconds as formatted time, and number parsing that falls back to a given
 * default instead of throwing.
 */
package com.cyveto.yjs.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 常用工具类
 * 
 *
 */
public class Util {
	
	/**
	 * 手机号码分段显示，以空格分隔  前3 中4 余下
	 * */
	public static String formatPhone(String phone){
		// Null or up to three chars come back unchanged; otherwise a space goes after char 3, and
		// another after char 8 once the string is longer than 8: 13812345678 gives 138 1234 5678,
		// while four to seven digits get one space.
		if(phone != null && phone.length() > 3){
			phone = phone.substring(0, 3) + " " + phone.substring(3);
			
			if(phone.length() > 8){
				phone = phone.substring(0, 8) + " " + phone.substring(8);
			}
		}
		return phone;
	}
	
	/**
	 * 字符串转为整数，无法转换时返回默认值
	 * @param value
	 * @param fallvalue
	 * @return
	 */
	public static int string2Int(String value, int fallvalue) {
		// parseInt throws on null, spaces, decimals or values past int range, such as 12.5 or
		// 3000000000, and each leaves fallvalue.
		int ret = fallvalue;
		try {
			ret = Integer.parseInt(value);
		} catch (Exception e) {
		}
		return ret;
	}
	
	public static double string2Double(String value, double fallvalue) {
		double ret = fallvalue;
		try {
			ret = Double.parseDouble(value);
		} catch (Exception e) {
		}
		return ret;
	}
	
	public static String formatePrice(float price){
		String priceF = String.format("%.2f", price);
		// Drops one trailing zero, then removes ".0": 12.50 gives 12.5 and 12.00 gives 12.0 and
		// then 12, while 12.05 stays.
		if(priceF.endsWith("0")){
			priceF = priceF.substring(0, priceF.length() - 1).replace(".0", "");
		}
		return "￥" + priceF;
	}
	
	public static String formatePrice(double price){
		String priceF = String.format("%.2f", price);
		if(priceF.endsWith("0")){
			priceF = priceF.substring(0, priceF.length() - 1).replace(".0", "");
		}
		return "￥" + priceF;
	}
	
	/**
	 * Null or unparsable text counts as 0, which prints as ￥0.
	 */
	public static String formatePrice(String price){
		double p = 0;
		try {
			p = Double.parseDouble(price);
		} catch (Exception e) {}
		
		return formatePrice(p);
	}
	
	/**
	 * 隐藏手机号码  保留前3后3
	 * */
	public static String formateMobile(String mobile){
		// Five stars sit between the first and last three chars whatever the length, so
		// 13812345678 gives 138*****678 and 1234 gives 123*****234.
		if(mobile != null && mobile.length() > 3){
			return mobile.substring(0, 3) + "*****" + mobile.substring(mobile.length() - 3);
		}
		return mobile;
	}
	
	/**
	 * 按指定格式时间显示
	 * @param timeSec
	 * @param format
	 * @return
	 */
	public static String formatTime(long timeSec, String format){
		String ret = "";
		try{
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			// timeSec is in seconds, scaled here to milliseconds; the device's default time zone
			// applies, and a bad or null pattern yields "".
			ret = sdf.format(new Date(timeSec*1000));
		} catch (Exception e) {
		}
		return ret;
	}
	
	
	public static boolean isNullOrEmptyString(String s){
		return s == null || s.length() == 0;
	}
}
