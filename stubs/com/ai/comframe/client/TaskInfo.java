/* Stand-in for the workflow engine client's view of a task: a row of VM_TASK. */
package com.ai.comframe.client;

import java.sql.Timestamp;

import com.ai.appframe2.common.DataContainer;

public class TaskInfo extends DataContainer {
	public TaskInfo() {
		super("VM_TASK", "TASK_ID");
	}

	public String getTaskId() { return getAsString("TASK_ID"); }
	public String getTasktype() { return getAsString("TASK_TYPE"); }
	public String getLabel() { return getAsString("LABEL"); }
	public String getDecisionResult() { return getAsString("DECISION_RESULT"); }
	public String getIsCurrentTask() { return getAsString("IS_CURRENT_TASK"); }
	public int getState() { return getAsInt("STATE"); }
	public Timestamp getCreateDate() { return getAsDateTime("CREATE_DATE"); }
	public String getTaskStaffId() { return getAsString("TASK_STAFF_ID"); }
	public String getErrorMessage() { return getAsString("ERROR_MESSAGE"); }
	public String getLockStaffId() { return getAsString("LOCK_STAFF_ID"); }
	public Timestamp getLockDate() { return getAsDateTime("LOCK_DATE"); }
	public String getStationId() { return getAsString("STATION_ID"); }
	public Timestamp getWarningDate() { return getAsDateTime("WARNING_DATE"); }
	public int getWarningTimes() { return getAsInt("WARNING_TIMES"); }
}
