/*
 * Formats dates as yyyy-MM-dd HH:mm:ss text through DateUtil and gives the current time as a
 * Timestamp.
 */
package com.jalnovia.bp.utils;

import java.sql.Timestamp;
import java.util.Date;

public final class DateUtils {
	private DateUtils() {
	}

	/** "yyyy-MM-dd HH:mm:ss"; null for null. */
	public static String changeDateFormat(Date date) {
		return DateUtil.parseDate2String(date, "yyyy-MM-dd HH:mm:ss");
	}

	public static Timestamp getDefaultSysDate() {
		return new Timestamp(System.currentTimeMillis());
	}
}
