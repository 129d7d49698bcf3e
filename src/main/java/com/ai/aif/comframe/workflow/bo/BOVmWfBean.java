/*
 * Adds typed accessors to WorkflowInfo for a few instance columns: state is written as an int, and
 * the variables and error message as text.
 */
package com.ai.aif.comframe.workflow.bo;

import com.ai.comframe.client.WorkflowInfo;

/**
 * A workflow instance, a row of VM_WF.
 */
public class BOVmWfBean extends WorkflowInfo {
	public String getTemplateTag() { return getAsString("TEMPLATE_TAG"); }
	public String getVars() { return getAsString("VARS"); }
	public void setVars(String vars) { set("VARS", vars); }
	public void setState(int state) { set("STATE", state); }
	public void setErrorMessage(String errorMessage) { set("ERROR_MESSAGE", errorMessage); }
}
