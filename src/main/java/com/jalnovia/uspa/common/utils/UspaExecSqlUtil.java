package com.jalnovia.uspa.common.utils;

import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.common.DataStore;

import java.util.Map;

/** Runs select statements with named parameters (:NAME). */
public final class UspaExecSqlUtil {
	private UspaExecSqlUtil() {
	}

	/** All rows of the query. */
	public static DataContainerInterface[] getQueryDCs(CharSequence sql, Map params) throws Exception {
		return queryOracle(sql.toString(), params, -1, -1);
	}

	/** Rows start..end (1-based, inclusive, -1 for no bound) of the query. */
	public static DataContainerInterface[] queryOracle(String sql, Map params, int start, int end) throws Exception {
		return DataStore.query(sql, params, start, end);
	}
}
