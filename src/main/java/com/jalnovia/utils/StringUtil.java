/*
 * Null-safe checks: isNotEmpty rejects null and "", and isNotBlank also rejects whitespace-only
 * text.
 */
package com.jalnovia.utils;

public final class StringUtil {
	private StringUtil() {
	}

	public static boolean isNotEmpty(String str) {
		return str != null && !str.isEmpty();
	}

	public static boolean isNotBlank(String str) {
		return str != null && !str.trim().isEmpty();
	}
}
