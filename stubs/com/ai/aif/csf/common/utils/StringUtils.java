/* Stand-in for the service framework's string helper. */
package com.ai.aif.csf.common.utils;

public final class StringUtils {
	private StringUtils() {
	}

	public static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}
}
