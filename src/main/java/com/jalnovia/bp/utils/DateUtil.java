package com.jalnovia.bp.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {
	private DateUtil() {
	}

	/** The date in the given SimpleDateFormat pattern; null for null. */
	public static String parseDate2String(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}
}
