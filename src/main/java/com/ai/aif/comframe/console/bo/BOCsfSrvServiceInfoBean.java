/*
 * Gives typed, column-by-name access to a service row held in DataContainer, keyed on SERVICE_ID.
 * Text columns go through getAsString and the creation time goes through getAsDateTime as a
 * java.sql.Timestamp. The same SERVICE_CODE column name also appears on the parameter rows and the
 * register-by-code rows.
 */
package com.ai.aif.comframe.console.bo;

import com.ai.appframe2.common.DataContainer;

import java.sql.Timestamp;

/**
 * A row of csf_srv_service_info: a registered service.
 */
public class BOCsfSrvServiceInfoBean extends DataContainer {
	public BOCsfSrvServiceInfoBean() {
		// SERVICE_ID is the key column named here, and BOCsfSrvServiceInfoEngine.getNewId can
		// supply new values from CSF_SRV_SERVICE_INFO$SEQ.
		super("CSF_SRV_SERVICE_INFO", "SERVICE_ID");
	}

	public long getServiceId() {
		return getAsLong("SERVICE_ID");
	}

	public void setServiceId(long value) {
		set("SERVICE_ID", value);
	}

	public String getServiceCode() {
		return getAsString("SERVICE_CODE");
	}

	public void setServiceCode(String value) {
		set("SERVICE_CODE", value);
	}

	public String getCenterCode() {
		return getAsString("CENTER_CODE");
	}

	public void setCenterCode(String value) {
		set("CENTER_CODE", value);
	}

	public String getServiceName() {
		return getAsString("SERVICE_NAME");
	}

	public void setServiceName(String value) {
		set("SERVICE_NAME", value);
	}

	/**
	 * The interface, the implementing class and the method are stored as three independent text
	 * columns, and no setter here checks that they name a matching class and method.
	 */
	public String getSrvInterface() {
		return getAsString("SRV_INTERFACE");
	}

	public void setSrvInterface(String value) {
		set("SRV_INTERFACE", value);
	}

	public String getSrvImplClass() {
		return getAsString("SRV_IMPL_CLASS");
	}

	public void setSrvImplClass(String value) {
		set("SRV_IMPL_CLASS", value);
	}

	public String getSrvMethod() {
		return getAsString("SRV_METHOD");
	}

	public void setSrvMethod(String value) {
		set("SRV_METHOD", value);
	}

	public String getSrvReturn() {
		return getAsString("SRV_RETURN");
	}

	public void setSrvReturn(String value) {
		set("SRV_RETURN", value);
	}

	public String getRelatedTemplateTag() {
		return getAsString("RELATED_TEMPLATE_TAG");
	}

	public void setRelatedTemplateTag(String value) {
		set("RELATED_TEMPLATE_TAG", value);
	}

	public String getProtocol() {
		return getAsString("PROTOCOL");
	}

	public void setProtocol(String value) {
		set("PROTOCOL", value);
	}

	public Timestamp getCreateDate() {
		return getAsDateTime("CREATE_DATE");
	}

	/**
	 * Takes a java.sql.Timestamp, which matches what getCreateDate reads back through
	 * getAsDateTime.
	 */
	public void setCreateDate(Timestamp value) {
		set("CREATE_DATE", value);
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
