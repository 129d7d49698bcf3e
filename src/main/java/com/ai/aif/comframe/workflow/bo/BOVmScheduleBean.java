package com.ai.aif.comframe.workflow.bo;

import com.ai.appframe2.common.DataContainer;

/**
 * The schedule row of a workflow instance, a row of VM_SCHEDULE.
 */
public class BOVmScheduleBean extends DataContainer {
	public BOVmScheduleBean() {
		super("VM_SCHEDULE", "WORKFLOW_ID");
	}

	public String getState() { return getAsString("STATE"); }
	public void setState(String state) { set("STATE", state); }
}
