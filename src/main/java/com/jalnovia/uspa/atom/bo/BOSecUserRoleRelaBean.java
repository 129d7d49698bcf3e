/*
 * Maps one SEC_USER_ROLE_RELA row onto a DataContainer keyed by USER_ROLE_RELA_ID and implements
 * IBOSecUserRoleRelaValue; SecUserRoleRelaQuerySVImpl loads these beans.
 */
package com.jalnovia.uspa.atom.bo;

import com.ai.appframe2.common.DataContainer;
import com.jalnovia.uspa.atom.ivalues.IBOSecUserRoleRelaValue;

public class BOSecUserRoleRelaBean extends DataContainer implements IBOSecUserRoleRelaValue {
	public BOSecUserRoleRelaBean() {
		super("SEC_USER_ROLE_RELA", "USER_ROLE_RELA_ID");
	}

	public long getUserId() { return getAsLong("USER_ID"); }
	public void setUserId(long v) { set("USER_ID", v); }
	public long getRoleId() { return getAsLong("ROLE_ID"); }
	public void setRoleId(long v) { set("ROLE_ID", v); }
	public String getState() { return getAsString("STATE"); }
	public void setState(String v) { set("STATE", v); }
}
