package com.jalnovia.uspa.atom.ivalues;

import com.ai.appframe2.common.DataContainerInterface;

/** A user's membership of a tenant, a row of SEC_TENANT_USER_RELA (SEC_TENANT_ID for "tenant" users, TENANT_ID for the others). */
public interface IBOSecTenantUserRelaValue extends DataContainerInterface {
	long getUserId();
	void setUserId(long v);
	long getTenantId();
	void setTenantId(long v);
	long getSecTenantId();
	void setSecTenantId(long v);
	String getState();
	void setState(String v);
}
