package com.jalnovia.uspa.atom.ivalues;

import com.ai.appframe2.common.DataContainerInterface;

/** A role given to a user, a row of SEC_USER_ROLE_RELA. */
public interface IBOSecUserRoleRelaValue extends DataContainerInterface {
	long getUserId();
	void setUserId(long v);
	long getRoleId();
	void setRoleId(long v);
	String getState();
	void setState(String v);
}
