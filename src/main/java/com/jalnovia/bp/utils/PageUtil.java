package com.jalnovia.bp.utils;

import java.util.HashMap;
import java.util.Map;

/** Page number (from 1) and size to 1-based inclusive row numbers. */
public final class PageUtil {
	private PageUtil() {
	}

	/** X_START = (page-1)*pageSize+1, X_END = page*pageSize; both -1 when page or pageSize is not positive. */
	public static Map<String, Integer> getStartAndEnd(int page, int pageSize) {
		boolean paged = page > 0 && pageSize > 0;
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("X_START", paged ? (page - 1) * pageSize + 1 : -1);
		map.put("X_END", paged ? page * pageSize : -1);
		return map;
	}
}
