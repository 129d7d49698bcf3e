/*
 * Maps one SEC_AUTHOR row onto a DataContainer keyed by AUTHOR_ID and implements
 * IBOSecAuthorValue; SecAuthorQuerySVImpl loads these beans through DataStore.getBeans.
 */
package com.jalnovia.uspa.atom.bo;

import com.ai.appframe2.common.DataContainer;
import com.jalnovia.uspa.atom.ivalues.IBOSecAuthorValue;

public class BOSecAuthorBean extends DataContainer implements IBOSecAuthorValue {
	public BOSecAuthorBean() {
		// AUTHOR_ID is the key given to the container, but it has no accessor, so callers work
		// only with role, entity type, entity id and state.
		super("SEC_AUTHOR", "AUTHOR_ID");
	}

	public long getRoleId() { return getAsLong("ROLE_ID"); }
	public void setRoleId(long v) { set("ROLE_ID", v); }
	public String getEntityType() { return getAsString("ENTITY_TYPE"); }
	public void setEntityType(String v) { set("ENTITY_TYPE", v); }
	public long getEntityId() { return getAsLong("ENTITY_ID"); }
	public void setEntityId(long v) { set("ENTITY_ID", v); }
	public String getState() { return getAsString("STATE"); }
	public void setState(String v) { set("STATE", v); }
}
