/*
 * Tests WorkflowAction's listing of workflows and tasks and its repair of a failed workflow's
 * variables against rows inserted in the VM_ tables. The @Before method inserts four workflows
 * (WF101 failed with state 99, the rest state 3), two tasks and a schedule for WF101, and one
 * template T1 whose text is split across CONTENT columns. The repair test depends on its order of
 * steps: reading variables, writing them, then resetting the state with SQL to read them again.
 */
package com.jalnovia.bp.action;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.bp.ActionTestBase;

public class WorkflowActionTest extends ActionTestBase {
	@Before
	public void rows() throws Exception {
		// The template declares a and b as in and c as out; CONTENT3 is not set, and CONTENT4's
		// text follows that gap.
		sql("delete from VM_WF", "delete from VM_TASK", "delete from VM_SCHEDULE", "delete from VM_TEMPLATE_VERSION",
				"insert into VM_WF (WORKFLOW_ID, TEMPLATE_TAG, QUEUE_ID, STATE, CREATE_DATE, VARS) values "
						+ "('WF101', 'T1', 'Q1', 99, to_date('2026-03-02', 'yyyy-MM-dd'), '<vars><var name=\"a\">1</var></vars>'),"
						+ "('WF102', 'T1', 'Q1', 3, to_date('2026-03-05', 'yyyy-MM-dd'), null),"
						+ "('WF201', 'T1', 'Q1', 3, to_date('2026-04-01', 'yyyy-MM-dd'), null),"
						+ "('WF103', 'T1', 'Q2', 3, to_date('2026-03-02', 'yyyy-MM-dd'), null)",
				"insert into VM_TASK (TASK_ID, WORKFLOW_ID, QUEUE_ID, STATE, CREATE_DATE) values "
						+ "('K1', 'WF101', 'Q1', 99, sysdate), ('K2', 'WF101', 'Q1', 3, sysdate)",
				"insert into VM_SCHEDULE (WORKFLOW_ID, QUEUE_ID, STATE) values ('WF101', 'Q1', 'E')",
				"insert into VM_TEMPLATE_VERSION (TEMPLATE_VERSION_ID, TEMPLATE_TAG, CONTENT, CONTENT1, CONTENT2, CONTENT4) values "
						+ "(1, 'T1', '<workflow><vars name=\"a\" datatype=\"String\" inouttype=\"in\"/>', "
						+ "'<vars name=\"b\" datatype=\"long\" inouttype=\"in\"/><vars name=\"c\" datatype=\"long\" inouttype=\"out\"/>', "
						+ "'</workflow>', 'ignored after a missing part')");
	}

	@Test
	public void listsWorkflowsOfQueueByIdStateAndDates() throws Exception {
		JSONObject all = call("WorkflowAction", "listVmWfByIdAndTypeAndStateAndStartDateAndEndDate", "queueId", "Q1",
				"status", "-1", "id", "WF1", "page", "1", "pageSize", "10");
		// status -1 takes every state; WF101 and WF102 match the id WF1, WF201 does not, and WF103
		// is in queue Q2.
		assertEquals(2, all.getIntValue("total"));
		JSONObject page2 = call("WorkflowAction", "listVmWfByIdAndTypeAndStateAndStartDateAndEndDate", "queueId", "Q1",
				"status", "3", "startDate", "2026-03-01", "endDate", "2026-04-30", "page", "2", "pageSize", "1");
		// State 3 in Q1 within the dates gives WF102 and WF201; page 2 of size 1 holds WF102, so
		// WF201, created later, comes first.
		assertEquals(2, page2.getIntValue("total"));
		JSONArray rows = page2.getJSONArray("DATAS");
		assertEquals(1, rows.size());
		assertEquals("WF102", rows.getJSONObject(0).getString("workflow_id"));
		assertEquals("已经完成", rows.getJSONObject(0).getString("status"));
		// An empty queueId is refused with RESULT_CODE 0.
		assertEquals("0", call("WorkflowAction", "listVmWfByIdAndTypeAndStateAndStartDateAndEndDate", "queueId", "")
				.getString("RESULT_CODE"));
	}

	@Test
	public void listsTasksOfWorkflow() throws Exception {
		JSONObject tasks = call("WorkflowAction", "listTaskByWorkflowId", "queueId", "Q1", "id", "WF101", "page", "1",
				"pageSize", "10");
		assertEquals(2, tasks.getIntValue("total"));
		// The first task is reported as 系统异常, matching K1's state 99.
		assertEquals("系统异常", tasks.getJSONArray("DATAS").getJSONObject(0).getString("status"));
	}

	@Test
	public void repairsVariablesOfFailedWorkflow() throws Exception {
		JSONObject vars = call("WorkflowAction", "getWorkflowVars", "id", "WF101");
		JSONArray in = vars.getJSONArray("DATAS");
		// Only the in variables a and b are returned; a's value 1 comes from the workflow's VARS,
		// while the out variable c is left out.
		assertEquals(2, in.size());
		assertEquals("a", in.getJSONObject(0).getString("attr_name"));
		assertEquals("1", in.getJSONObject(0).getString("attr_value"));
		assertEquals("b", in.getJSONObject(1).getString("attr_name"));

		// Saving new values succeeds; the next read is refused, so the save moved WF101 out of its
		// failed state.
		assertEquals("1", call("WorkflowAction", "setWorkflowVars", "id", "WF101", "vars", "{\"a\":\"7\",\"b\":\"8\"}")
				.getString("RESULT_CODE"));
		JSONObject after = call("WorkflowAction", "getWorkflowVars", "id", "WF101");
		assertEquals("工作流不是异常状态!", after.getString("RESULT_MSG"));
		// State 99 is restored by SQL only to read back the stored values.
		sql("update VM_WF set STATE = 99 where WORKFLOW_ID = 'WF101'");
		JSONArray stored = call("WorkflowAction", "getWorkflowVars", "id", "WF101").getJSONArray("DATAS");
		assertEquals("7", stored.getJSONObject(0).getString("attr_value"));
		assertEquals("8", stored.getJSONObject(1).getString("attr_value"));
		// The save also set both tasks of WF101 to state 2 and the schedule from E to W.
		assertEquals(2, com.ai.appframe2.common.DataStore
				.count("select * from VM_TASK where STATE = 2 and WORKFLOW_ID = 'WF101'", null));
		assertEquals(1, com.ai.appframe2.common.DataStore
				.count("select * from VM_SCHEDULE where STATE = 'W'", null));
	}
}
