/*
 * Maps one SEC_ACTION row onto a DataContainer keyed by ACTION_ID and implements IBOSecActionValue
 * by reading and writing each column by name; SecActionQuerySVImpl creates these beans through
 * DataStore.getBeans.
 */
package com.jalnovia.uspa.atom.bo;

import com.ai.appframe2.common.DataContainer;
import com.jalnovia.uspa.atom.ivalues.IBOSecActionValue;

public class BOSecActionBean extends DataContainer implements IBOSecActionValue {
	public BOSecActionBean() {
		super("SEC_ACTION", "ACTION_ID");
	}

	public long getActionId() { return getAsLong("ACTION_ID"); }
	public void setActionId(long v) { set("ACTION_ID", v); }
	public String getActionCode() { return getAsString("ACTION_CODE"); }
	public void setActionCode(String v) { set("ACTION_CODE", v); }
	public String getState() { return getAsString("STATE"); }
	public void setState(String v) { set("STATE", v); }
}
