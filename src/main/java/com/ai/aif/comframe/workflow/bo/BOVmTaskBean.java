package com.ai.aif.comframe.workflow.bo;

import com.ai.comframe.client.TaskInfo;

/**
 * A task of a workflow instance, a row of VM_TASK.
 */
public class BOVmTaskBean extends TaskInfo {
	public String getWorkflowId() { return getAsString("WORKFLOW_ID"); }
	public void setState(int state) { set("STATE", state); }
}
