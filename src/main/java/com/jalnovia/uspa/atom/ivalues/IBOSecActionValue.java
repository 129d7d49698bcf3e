package com.jalnovia.uspa.atom.ivalues;

import com.ai.appframe2.common.DataContainerInterface;

/** An action (a button or operation a role may be granted), a row of SEC_ACTION. */
public interface IBOSecActionValue extends DataContainerInterface {
	long getActionId();
	void setActionId(long v);
	String getActionCode();
	void setActionCode(String v);
	String getState();
	void setState(String v);
}
