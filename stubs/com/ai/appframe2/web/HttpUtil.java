/* Stand-in for the application framework's request helper. */
package com.ai.appframe2.web;

import javax.servlet.http.HttpServletRequest;

public final class HttpUtil {
	private HttpUtil() {
	}

	public static String getParameter(HttpServletRequest request, String name) {
		return request.getParameter(name);
	}

	public static String getAsString(HttpServletRequest request, String name) {
		String value = request.getParameter(name);
		return value == null ? "" : value.trim();
	}

	/** The parameter as a number, 0 when it is absent or not a number. */
	public static long getAsLong(HttpServletRequest request, String name) {
		try {
			return Long.parseLong(getAsString(request, name));
		} catch (NumberFormatException e) {
			return 0L;
		}
	}
}
