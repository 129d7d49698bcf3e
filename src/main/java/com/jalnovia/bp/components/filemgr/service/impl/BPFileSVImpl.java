/*
 * Exports one scenario as a zip of SQL scripts. produceSQLFile checks the request and that the
 * scenario exists; sqlFile builds a delete and one insert per matching row for each table; literal
 * renders each column value as SQL text.
 */
package com.jalnovia.bp.components.filemgr.service.impl;

import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.ai.appframe2.common.DataContainer;
import com.ai.appframe2.common.DataStore;
import com.jalnovia.bp.components.filemgr.service.MemoryFile;
import com.jalnovia.bp.utils.ObjectUtils;

/** Files produced for download. */
public class BPFileSVImpl {
	private static final String[] SCENARIO_TABLES = { "BP_SCENARIO", "BP_CATALOG_SCENARIOS", "BP_SCENARIO_ABILITY", "BP_SCENARIO_TAG" };

	/** Writes a zip of the SQL that recreates the scenario SCENARIO_ID to out: one entry per table, its delete then its inserts. */
	public static void produceSQLFile(Map param, OutputStream out) throws Exception {
		if (!"ONE_SCENARIO".equals(param.get("WRAPPER_IMPL_KEY"))) {
			throw new IllegalArgumentException("不支持的导出类型：" + param.get("WRAPPER_IMPL_KEY"));
		}
		Map p = new HashMap();
		p.put("ID", ObjectUtils.getLongByObj(param.get("SCENARIO_ID")));
		// The existence check runs before the zip is opened, so an unknown id writes nothing to
		// out.
		if (DataStore.count("select * from BP_SCENARIO where SCENARIO_ID = :ID", p) == 0) {
			throw new IllegalArgumentException("场景不存在：" + param.get("SCENARIO_ID"));
		}
		ZipOutputStream zip = new ZipOutputStream(out);
		for (int i = 0; i < SCENARIO_TABLES.length; i++) {
			// i + 1 is added before the strings are joined, so the first entry is named
			// "1_BP_SCENARIO.sql".
			MemoryFile file = sqlFile(i + 1 + "_" + SCENARIO_TABLES[i] + ".sql", SCENARIO_TABLES[i], "SCENARIO_ID = :ID", p);
			zip.putNextEntry(new ZipEntry(file.fileName));
			zip.write(file.content);
			zip.closeEntry();
		}
		// finish completes the zip without closing out, which stays the caller's to close.
		zip.finish();
	}

	private static MemoryFile sqlFile(String fileName, String table, String condition, Map p) throws Exception {
		StringBuilder sql = new StringBuilder("delete from ").append(table).append(" where ")
				.append(condition.replace(":ID", String.valueOf(p.get("ID")))).append(";\n");
		for (DataContainer row : DataStore.query("select * from " + table + " where " + condition, p, -1, -1)) {
			StringBuilder values = new StringBuilder();
			for (Object value : row.getProperties().values()) {
				values.append(values.length() == 0 ? "" : ", ").append(literal(value));
			}
			sql.append("insert into ").append(table).append(" (").append(String.join(", ", row.getProperties().keySet()))
					.append(") values (").append(values).append(");\n");
		}
		MemoryFile file = new MemoryFile();
		file.fileName = fileName;
		file.content = sql.toString().getBytes("UTF-8");
		return file;
	}

	private static String literal(Object value) {
		// null gives the bare word null and numbers stay unquoted; Dates become TIMESTAMP
		// literals, and other values are quoted with each ' doubled, so it's becomes 'it''s'.
		if (value == null || value instanceof Number) {
			return String.valueOf(value);
		}
		if (value instanceof Date) {
			return "TIMESTAMP '" + new java.sql.Timestamp(((Date) value).getTime()) + "'";
		}
		return "'" + value.toString().replace("'", "''") + "'";
	}
}
