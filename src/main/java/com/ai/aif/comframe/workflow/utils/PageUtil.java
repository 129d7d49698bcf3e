package com.ai.aif.comframe.workflow.utils;

/** Page index (from 0) and size to 1-based inclusive row numbers; -1 when not paged. */
public final class PageUtil {
	private PageUtil() {
	}

	public static int getStartIndex(int pageIndex, int pageSize, int total) {
		return pageIndex < 0 || pageSize <= 0 ? -1 : pageIndex * pageSize + 1;
	}

	/** The last row of the page, at most total. */
	public static int getEndIndex(int pageIndex, int pageSize, int total) {
		return pageIndex < 0 || pageSize <= 0 ? -1 : Math.min((pageIndex + 1) * pageSize, total);
	}
}
