package com.jalnovia.bp.utils;

import java.util.Map;

/** Conversions of request parameters and map values. */
public final class ObjectUtils {
	private ObjectUtils() {
	}

	public static String getStringByObj(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/** 0 when blank or not a number. */
	public static Integer getIntegerByObj(Object obj) {
		Long value = getLongByObj(obj);
		return value == null ? 0 : value.intValue();
	}

	/** null when blank or not a number. */
	public static Long getLongByObj(Object obj) {
		if (obj instanceof Number) {
			return ((Number) obj).longValue();
		}
		String text = obj == null ? "" : obj.toString().trim();
		try {
			return text.isEmpty() ? null : Long.valueOf(text);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** 0 when blank or not a number. */
	public static int getIntByStr(String str) {
		return getIntegerByObj(str);
	}

	/** Puts X_START / X_END computed from the page and pageSize entries, unless X_START is already there. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void setPageInfo(Map input) {
		if (!input.containsKey("X_START")) {
			input.putAll(PageUtil.getStartAndEnd(getIntegerByObj(input.get("page")), getIntegerByObj(input.get("pageSize"))));
		}
	}
}
