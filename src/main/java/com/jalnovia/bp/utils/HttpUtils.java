/*
 * Every public method ends in write, which sets the UTF-8 encoding and content type before taking
 * the writer, as the servlet API needs for the charset to apply, then writes and flushes the body.
 */
package com.jalnovia.bp.utils;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

/** Writes handler results to the response as UTF-8 JSON or text. */
public final class HttpUtils {
	private HttpUtils() {
	}

	@SuppressWarnings("rawtypes")
	public static void showMapToJson(HttpServletResponse response, Map map) throws IOException {
		showJson(response, map);
	}

	public static void showJson(HttpServletResponse response, Object json) throws IOException {
		// Circular reference detection is off, so an object met twice is written out in full each
		// time instead of as a $ref.
		write(response, "application/json;charset=UTF-8", JSON.toJSONStringWithDateFormat(json,
				"yyyy-MM-dd HH:mm:ss", SerializerFeature.DisableCircularReferenceDetect));
	}

	public static void showInfo(HttpServletResponse response, String info) throws IOException {
		write(response, "text/plain;charset=UTF-8", info == null ? "" : info);
	}

	private static void write(HttpServletResponse response, String contentType, String body) throws IOException {
		response.setCharacterEncoding("UTF-8");
		response.setContentType(contentType);
		response.getWriter().write(body);
		response.getWriter().flush();
	}
}
