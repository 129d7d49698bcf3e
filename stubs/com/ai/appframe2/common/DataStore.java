/*
 * Stand-in for the application framework's data access. One JDBC connection to the database of
 * jdbc.properties (the system property jdbc.url wins), on which sql/schema.sql and sql/data.sql
 * run once. SQL takes named parameters (:NAME, =:NAME, like:NAME; quoted text is not scanned);
 * rows are paged by 1-based inclusive numbers start..end, -1 meaning no bound.
 */
package com.ai.appframe2.common;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class DataStore {
	private static Connection connection;

	private DataStore() {
	}

	public static synchronized Connection getConnection() throws Exception {
		if (connection == null || connection.isClosed()) {
			Properties props = new Properties();
			InputStream in = DataStore.class.getResourceAsStream("/jdbc.properties");
			if (in != null) {
				try {
					props.load(in);
				} finally {
					in.close();
				}
			}
			String url = System.getProperty("jdbc.url", props.getProperty("jdbc.url"));
			connection = DriverManager.getConnection(url, props.getProperty("jdbc.user", "sa"),
					props.getProperty("jdbc.password", ""));
			connection.setAutoCommit(true);
			execute("RUNSCRIPT FROM 'classpath:/sql/schema.sql' CHARSET 'UTF-8'", null);
			execute("RUNSCRIPT FROM 'classpath:/sql/data.sql' CHARSET 'UTF-8'", null);
		}
		return connection;
	}

	/** Replaces each :NAME outside quotes by ? and binds the value of NAME in params. */
	static PreparedStatement prepare(String sql, Map params) throws Exception {
		StringBuilder out = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		boolean quoted = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			}
			if (!quoted && c == ':' && i + 1 < sql.length() && Character.isJavaIdentifierStart(sql.charAt(i + 1))) {
				int j = i + 1;
				while (j < sql.length() && Character.isJavaIdentifierPart(sql.charAt(j))) {
					j++;
				}
				String name = sql.substring(i + 1, j);
				if (params == null || !params.containsKey(name)) {
					throw new SQLException("no value for parameter :" + name);
				}
				Object value = params.get(name);
				if (value instanceof Collection) {
					value = ((Collection) value).toArray();
				}
				if (value != null && value.getClass().isArray()) {
					int n = Array.getLength(value);
					for (int k = 0; k < n; k++) {
						out.append(k == 0 ? "?" : ",?");
						values.add(Array.get(value, k));
					}
				} else {
					out.append('?');
					values.add(value);
				}
				i = j - 1;
			} else {
				out.append(c);
			}
		}
		PreparedStatement ps = getConnection().prepareStatement(out.toString());
		for (int i = 0; i < values.size(); i++) {
			ps.setObject(i + 1, values.get(i));
		}
		return ps;
	}

	public static synchronized int execute(String sql, Map params) throws Exception {
		PreparedStatement ps = prepare(sql, params);
		try {
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	public static DataContainer[] query(String sql, Map params, int start, int end) throws Exception {
		return query(DataContainer.class, sql, params, start, end);
	}

	/** Rows start..end of the query, each as a stored (not new) row of the given type. */
	public static synchronized <T extends DataContainer> T[] query(Class<T> type, String sql, Map params, int start,
			int end) throws Exception {
		List<T> rows = new ArrayList<T>();
		PreparedStatement ps = prepare(sql, params);
		try {
			ResultSet rs = ps.executeQuery();
			ResultSetMetaData md = rs.getMetaData();
			int n = 0;
			while (rs.next()) {
				n++;
				if (start > 0 && n < start) {
					continue;
				}
				if (end > -1 && n > end) {
					break;
				}
				T row = type.newInstance();
				for (int c = 1; c <= md.getColumnCount(); c++) {
					Object v = rs.getObject(c);
					if (v instanceof Clob) {
						Clob clob = (Clob) v;
						v = clob.getSubString(1, (int) clob.length());
					}
					row.set(md.getColumnLabel(c), v);
				}
				row.setStsToOld();
				rows.add(row);
			}
		} finally {
			ps.close();
		}
		return rows.toArray((T[]) Array.newInstance(type, rows.size()));
	}

	public static int count(String sql, Map params) throws Exception {
		DataContainer[] rows = query("select count(*) as TOTAL from (" + sql + ")", params, -1, -1);
		return rows[0].getAsInt("TOTAL");
	}

	/** Rows of the bean's table that meet the condition (all rows for a blank one). */
	public static <T extends DataContainer> T[] getBeans(Class<T> type, String condition, Map params, int start,
			int end) throws Exception {
		String sql = "select * from " + type.newInstance().getTableName();
		if (condition != null && condition.trim().length() > 0) {
			sql += " where " + condition;
		}
		return query(type, sql, params, start, end);
	}

	public static <T extends DataContainer> int getBeansCount(Class<T> type, String condition, Map params)
			throws Exception {
		String sql = "select * from " + type.newInstance().getTableName();
		if (condition != null && condition.trim().length() > 0) {
			sql += " where " + condition;
		}
		return count(sql, params);
	}

	public static synchronized long getNewId(String sequence) throws Exception {
		return query("select NEXT VALUE FOR " + sequence + " as ID", null, -1, -1)[0].getAsLong("ID");
	}

	/** Inserts a new row, updates the changed columns of a stored one, removes a deleted one. */
	public static synchronized void save(DataContainer bean) throws Exception {
		if (bean.isNew() && bean.isDeleted()) {
			return;
		}
		Map<String, Object> params = new java.util.HashMap<String, Object>(bean.getProperties());
		StringBuilder where = new StringBuilder();
		for (String key : bean.getKeyNames()) {
			where.append(where.length() == 0 ? " where " : " and ").append(key).append(" = :").append(key);
		}
		StringBuilder sql = new StringBuilder();
		if (bean.isDeleted()) {
			sql.append("delete from ").append(bean.getTableName()).append(where);
		} else if (bean.isNew()) {
			StringBuilder cols = new StringBuilder();
			StringBuilder vals = new StringBuilder();
			for (String name : bean.getProperties().keySet()) {
				cols.append(cols.length() == 0 ? "" : ",").append(name);
				vals.append(vals.length() == 0 ? ":" : ",:").append(name);
			}
			sql.append("insert into ").append(bean.getTableName()).append(" (").append(cols).append(") values (")
					.append(vals).append(")");
		} else if (bean.isModified()) {
			StringBuilder sets = new StringBuilder();
			for (String name : bean.getChangedNames()) {
				sets.append(sets.length() == 0 ? "" : ",").append(name).append(" = :").append(name);
			}
			sql.append("update ").append(bean.getTableName()).append(" set ").append(sets).append(where);
		} else {
			return;
		}
		execute(sql.toString(), params);
		bean.setStsToOld();
	}

	public static void save(DataContainer[] beans) throws Exception {
		for (DataContainer bean : beans) {
			save(bean);
		}
	}
}
