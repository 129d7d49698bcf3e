/* Stand-in for the application framework's row type: a row of a table, column name -> value. */
package com.ai.appframe2.common;

import java.sql.Timestamp;
import java.util.Map;

public interface DataContainerInterface {
	Object get(String name);

	String getAsString(String name);

	long getAsLong(String name);

	int getAsInt(String name);

	double getAsDouble(String name);

	Timestamp getAsDateTime(String name);

	void set(String name, Object value);

	/** Column name -> value, in column order. */
	Map<String, Object> getProperties();

	boolean isNew();

	boolean isModified();

	boolean isDeleted();

	void delete();
}
