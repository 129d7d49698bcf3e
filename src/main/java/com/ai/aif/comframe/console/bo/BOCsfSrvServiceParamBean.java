/*
 * Typed access to one service parameter row in DataContainer, keyed on PARAM_ID. Rows belong to a
 * service through SERVICE_CODE and link to a parent through the text PARENT_PARAM_KEY, and each
 * carries PARAM_INOUT, a key, name and type, and a numeric PARAM_INDEX.
 */
package com.ai.aif.comframe.console.bo;

import com.ai.appframe2.common.DataContainer;

/**
 * A row of csf_srv_service_param: one parameter of a service; PARENT_PARAM_KEY holds the
 * parent's PARAM_ID as text (blank or -1 at the root).
 */
public class BOCsfSrvServiceParamBean extends DataContainer {
	public BOCsfSrvServiceParamBean() {
		super("CSF_SRV_SERVICE_PARAM", "PARAM_ID");
	}

	public long getParamId() {
		return getAsLong("PARAM_ID");
	}

	public void setParamId(long value) {
		set("PARAM_ID", value);
	}

	/**
	 * The parent link is text while PARAM_ID is a long, so a parent with PARAM_ID 57 is referenced
	 * as "57", and matching the two needs a conversion.
	 */
	public String getParentParamKey() {
		return getAsString("PARENT_PARAM_KEY");
	}

	public void setParentParamKey(String value) {
		set("PARENT_PARAM_KEY", value);
	}

	public String getServiceCode() {
		return getAsString("SERVICE_CODE");
	}

	public void setServiceCode(String value) {
		set("SERVICE_CODE", value);
	}

	public String getParamInout() {
		return getAsString("PARAM_INOUT");
	}

	public void setParamInout(String value) {
		set("PARAM_INOUT", value);
	}

	public String getParamKey() {
		return getAsString("PARAM_KEY");
	}

	public void setParamKey(String value) {
		set("PARAM_KEY", value);
	}

	public String getParamName() {
		return getAsString("PARAM_NAME");
	}

	public void setParamName(String value) {
		set("PARAM_NAME", value);
	}

	public String getParamType() {
		return getAsString("PARAM_TYPE");
	}

	public void setParamType(String value) {
		set("PARAM_TYPE", value);
	}

	/**
	 * Like PARAM_ID, PARAM_INDEX is read through getAsLong and so comes back as a primitive long.
	 */
	public long getParamIndex() {
		return getAsLong("PARAM_INDEX");
	}

	public void setParamIndex(long value) {
		set("PARAM_INDEX", value);
	}

	public String getStatus() {
		return getAsString("STATUS");
	}

	public void setStatus(String value) {
		set("STATUS", value);
	}

	public String getVersion() {
		return getAsString("VERSION");
	}

	public void setVersion(String value) {
		set("VERSION", value);
	}
}
