/*
 * Converts "yyyy-MM-dd HH:mm:ss" strings either to epoch milliseconds or to a "yyyy-MM-dd" string.
 * Both go through one shared parse step that returns null instead of throwing.
 */
package com.ralsavo.logistics.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期字符串转换
 */
public class DateUtil {

	private static final String FULL = "yyyy-MM-dd HH:mm:ss";
	private static final String DAY = "yyyy-MM-dd";

	/**
	 * "yyyy-MM-dd HH:mm:ss"转毫秒，为空或格式不对返回0
	 */
	public static long strToLong(String str) {
		Date date = parse(str);
		return date == null ? 0 : date.getTime();
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss"转"yyyy-MM-dd"，格式不对原样返回
	 */
	public static String strToDateStr2(String str) {
		Date date = parse(str);
		if (date == null) {
			return str;
		}
		return new SimpleDateFormat(DAY, Locale.CHINA).format(date);
	}

	// 解析失败返回null；SimpleDateFormat非线程安全，每次新建
	private static Date parse(String str) {
		if (str == null) {
			return null;
		}
		try {
			// The input is trimmed first, and a value without the time part fails and yields null.
			// Parsing reads from the start of the text, so characters after the seconds are
			// ignored.
			return new SimpleDateFormat(FULL, Locale.CHINA).parse(str.trim());
		} catch (ParseException e) {
			return null;
		}
	}
}
