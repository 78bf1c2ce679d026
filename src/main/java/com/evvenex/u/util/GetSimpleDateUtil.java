/*
 * Reads the device clock in the default time zone. One method returns a single numeric field of
 * the current time as a string, and the others format the date one or two days ahead as yyyy-MM-dd
 * through a shared helper.
 */
package com.evvenex.u.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 取当前时间和取货日期
 */
public class GetSimpleDateUtil {

	// 取当前时间的某一项: year, month, day, hour, minute
	public static String getNowTime(String field) {
		Calendar calendar = Calendar.getInstance();
		if ("year".equals(field)) {
			return String.valueOf(calendar.get(Calendar.YEAR));
		} else if ("month".equals(field)) {
			// Calendar months count from 0, so one is added: January yields "1".
			return String.valueOf(calendar.get(Calendar.MONTH) + 1);
		} else if ("day".equals(field)) {
			return String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		} else if ("hour".equals(field)) {
			return String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
		} else if ("minute".equals(field)) {
			return String.valueOf(calendar.get(Calendar.MINUTE));
		}
		// Any field name outside the five accepted ones, null included, ends here.
		throw new IllegalArgumentException("未知的时间项: " + field);
	}

	// 明天的日期 yyyy-MM-dd
	public static String getTomorrowDate() {
		return getDateAfter(1);
	}

	// 后天的日期 yyyy-MM-dd
	public static String getTheDayDate() {
		return getDateAfter(2);
	}

	private static String getDateAfter(int days) {
		Calendar calendar = Calendar.getInstance();
		// Adding to DAY_OF_MONTH rolls over the month and year, so the last day of a month plus 1
		// gives the first day of the next month.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
	}
}
