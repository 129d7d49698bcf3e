/* Stand-in for the workflow engine client's view of a workflow instance: a row of VM_WF. */
package com.ai.comframe.client;

import java.sql.Timestamp;

import com.ai.appframe2.common.DataContainer;

public class WorkflowInfo extends DataContainer {
	public WorkflowInfo() {
		super("VM_WF", "WORKFLOW_ID");
	}

	public String getWorkflowId() { return getAsString("WORKFLOW_ID"); }
	public int getState() { return getAsInt("STATE"); }
	public String getLabel() { return getAsString("LABEL"); }
	public String getTaskType() { return getAsString("TASK_TYPE"); }
	public String getQueueId() { return getAsString("QUEUE_ID"); }
	public Timestamp getCreateDate() { return getAsDateTime("CREATE_DATE"); }
	public Timestamp getStateDate() { return getAsDateTime("STATE_DATE"); }
	public String getCreateStaffId() { return getAsString("CREATE_STAFF_ID"); }
	public String getEngineType() { return getAsString("ENGINE_TYPE"); }
	public String getParentTaskId() { return getAsString("PARENT_TASK_ID"); }
	public String getTaskTemplateId() { return getAsString("TASK_TEMPLATE_ID"); }
	public String getErrorMessage() { return getAsString("ERROR_MESSAGE"); }
}
