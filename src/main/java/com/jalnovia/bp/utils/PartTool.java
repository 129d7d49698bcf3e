/*
 * Reads typed values from loosely typed maps, falling back to a default, and copies DataStore rows
 * into maps that keep column order into JSON.
 */
package com.jalnovia.bp.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataStore;
import com.alibaba.fastjson.JSONObject;

/** Reads typed values from maps and turns rows into maps keyed by column name. */
public final class PartTool {
	private PartTool() {
	}

	@SuppressWarnings("rawtypes")
	public static String getString(Map map, String key, String defaultValue) {
		// A null map, a missing key and a null value all give defaultValue; any other value is its
		// toString.
		Object value = map == null ? null : map.get(key);
		return value == null ? defaultValue : value.toString();
	}

	@SuppressWarnings("rawtypes")
	public static int getInt(Map map, String key, int defaultValue) {
		// Numbers and trimmed numeric text parse, e.g. " 42 " gives 42, while blank or non-numeric
		// text such as "4x" gives defaultValue; a long outside int range is narrowed by intValue.
		Long value = ObjectUtils.getLongByObj(map == null ? null : map.get(key));
		return value == null ? defaultValue : value.intValue();
	}

	@SuppressWarnings("rawtypes")
	public static long getLong(Map map, String key, long defaultValue) {
		Long value = ObjectUtils.getLongByObj(map == null ? null : map.get(key));
		return value == null ? defaultValue : value;
	}

	/** One map per row; empty for null. */
	public static List<Map<String, Object>> getMapsByContainers(DataContainerInterface[] rows) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (rows != null) {
			for (DataContainerInterface row : rows) {
				// A null element of rows becomes a null entry, not a skipped one.
				list.add(getMapsByContainers(row));
			}
		}
		return list;
	}

	public static Map<String, Object> getMapsByContainers(DataContainerInterface row) {
		// The copy keeps getProperties' order, and later changes to the map leave the row alone.
		return row == null ? null : new LinkedHashMap<String, Object>(row.getProperties());
	}

	public static Map<String, Object> parseToMap(DataContainerInterface bean) {
		return getMapsByContainers(bean);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static JSONObject parseMapToJsonObect(Map map) {
		return map == null ? new JSONObject() : new JSONObject(map);
	}

	/** Rows start..end of the query (-1: no bound), one map per row. */
	@SuppressWarnings("rawtypes")
	public static List<Map<String, Object>> queryMaps(String sql, Map params, int start, int end) throws Exception {
		// start and end go straight to DataStore.query, e.g. PageUtil's page 2, pageSize 10 gives
		// rows 11..20.
		return getMapsByContainers(DataStore.query(sql, params, start, end));
	}

	/** A refused result: RESULT_CODE "0" and the reason in RESULT_MSG. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Map refuse(String msg) {
		Map map = new HashMap();
		map.put("RESULT_CODE", "0");
		map.put("RESULT_MSG", msg);
		return map;
	}
}
