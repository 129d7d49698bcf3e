/*
 * Maps one SEC_TENANT_USER_RELA row onto a DataContainer keyed by TENANT_USER_RELA_ID;
 * SecTenantUserRelaQuerySVImpl reads these beans, while SECTenantOperateSVImpl writes the same
 * table with plain SQL instead of this bean.
 */
package com.jalnovia.uspa.atom.bo;

import com.ai.appframe2.common.DataContainer;
import com.jalnovia.uspa.atom.ivalues.IBOSecTenantUserRelaValue;

public class BOSecTenantUserRelaBean extends DataContainer implements IBOSecTenantUserRelaValue {
	public BOSecTenantUserRelaBean() {
		super("SEC_TENANT_USER_RELA", "TENANT_USER_RELA_ID");
	}

	public long getUserId() { return getAsLong("USER_ID"); }
	public void setUserId(long v) { set("USER_ID", v); }
	/**
	 * TENANT_ID is the column that SECTenantOperateSVImpl deletes and inserts on when it binds or
	 * unbinds a user.
	 */
	public long getTenantId() { return getAsLong("TENANT_ID"); }
	public void setTenantId(long v) { set("TENANT_ID", v); }
	public long getSecTenantId() { return getAsLong("SEC_TENANT_ID"); }
	public void setSecTenantId(long v) { set("SEC_TENANT_ID", v); }
	public String getState() { return getAsString("STATE"); }
	public void setState(String v) { set("STATE", v); }
}
