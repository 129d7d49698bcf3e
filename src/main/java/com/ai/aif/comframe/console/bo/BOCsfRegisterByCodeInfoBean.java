/*
 * Wraps one database row in DataContainer: the constructor binds the bean to its table with ID as
 * the key column, and each getter or setter reads or writes a single column by name.
 */
package com.ai.aif.comframe.console.bo;

import com.ai.appframe2.common.DataContainer;

/**
 * A row of csf_register_by_code_info: the method XML registered for a service code.
 */
public class BOCsfRegisterByCodeInfoBean extends DataContainer {
	public BOCsfRegisterByCodeInfoBean() {
		super("CSF_REGISTER_BY_CODE_INFO", "ID");
	}

	public long getId() {
		return getAsLong("ID");
	}

	public void setId(long value) {
		set("ID", value);
	}

	public String getServiceCode() {
		return getAsString("SERVICE_CODE");
	}

	public void setServiceCode(String value) {
		set("SERVICE_CODE", value);
	}

	public String getXmlContent1() {
		return getAsString("XML_CONTENT1");
	}

	public void setXmlContent1(String value) {
		set("XML_CONTENT1", value);
	}
}
