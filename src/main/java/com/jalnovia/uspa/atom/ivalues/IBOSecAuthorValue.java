package com.jalnovia.uspa.atom.ivalues;

import com.ai.appframe2.common.DataContainerInterface;

/** A grant of a role: ENTITY_TYPE "F" a menu function, "A" an action; a row of SEC_AUTHOR. */
public interface IBOSecAuthorValue extends DataContainerInterface {
	long getRoleId();
	void setRoleId(long v);
	String getEntityType();
	void setEntityType(String v);
	long getEntityId();
	void setEntityId(long v);
	String getState();
	void setState(String v);
}
