/*
 * Stand-in for the application framework's map-backed row. A bean over a table passes its table
 * name and key columns; a row is new until it is stored or read, changed once a column is set,
 * and delete() marks it for removal on the next save.
 */
package com.ai.appframe2.common;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class DataContainer implements DataContainerInterface {
	private final String tableName;
	private final String[] keyNames;
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private final Set<String> changed = new LinkedHashSet<String>();
	private boolean isNew = true;
	private boolean deleted = false;

	public DataContainer() {
		this(null);
	}

	protected DataContainer(String tableName, String... keyNames) {
		this.tableName = tableName;
		this.keyNames = keyNames;
	}

	public String getTableName() {
		return tableName;
	}

	public String[] getKeyNames() {
		return keyNames;
	}

	public Object get(String name) {
		return values.get(name.toUpperCase());
	}

	public String getAsString(String name) {
		Object v = get(name);
		return v == null ? null : v.toString();
	}

	public long getAsLong(String name) {
		Object v = get(name);
		if (v == null || "".equals(v)) {
			return 0L;
		}
		return v instanceof Number ? ((Number) v).longValue() : new BigDecimal(v.toString().trim()).longValue();
	}

	public int getAsInt(String name) {
		return (int) getAsLong(name);
	}

	public double getAsDouble(String name) {
		Object v = get(name);
		if (v == null || "".equals(v)) {
			return 0D;
		}
		return v instanceof Number ? ((Number) v).doubleValue() : Double.parseDouble(v.toString().trim());
	}

	public Timestamp getAsDateTime(String name) {
		Object v = get(name);
		if (v == null || v instanceof Timestamp) {
			return (Timestamp) v;
		}
		if (v instanceof java.util.Date) {
			return new Timestamp(((java.util.Date) v).getTime());
		}
		return Timestamp.valueOf(v.toString());
	}

	public void set(String name, Object value) {
		values.put(name.toUpperCase(), value);
		changed.add(name.toUpperCase());
	}

	public Map<String, Object> getProperties() {
		return values;
	}

	public Set<String> getChangedNames() {
		return changed;
	}

	public boolean isNew() {
		return isNew;
	}

	public boolean isModified() {
		return !changed.isEmpty();
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void delete() {
		deleted = true;
	}

	/** Marks the row as stored: neither new nor changed. */
	public void setStsToOld() {
		isNew = false;
		deleted = false;
		changed.clear();
	}
}
