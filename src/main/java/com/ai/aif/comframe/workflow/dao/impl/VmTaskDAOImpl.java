/*
 * Handles the task rows of one workflow instance: a listing ordered by TASK_ID with caller-given
 * row bounds, a count over the same WORKFLOW_ID condition, and saving one task through DataStore.
 */
package com.ai.aif.comframe.workflow.dao.impl;

import java.util.HashMap;
import java.util.Map;

import com.ai.aif.comframe.workflow.bo.BOVmTaskBean;
import com.ai.aif.comframe.workflow.dao.interfaces.IVmTaskDAO;
import com.ai.appframe2.common.DataStore;

public class VmTaskDAOImpl implements IVmTaskDAO {
	public BOVmTaskBean[] listVmTaskByWorkflowId(String workflowId, int start, int end) throws Exception {
		Map params = new HashMap();
		params.put("WORKFLOW_ID", workflowId);
		// Ordering by TASK_ID gives each start..end slice a fixed order, so consecutive pages line
		// up.
		return DataStore.getBeans(BOVmTaskBean.class, "WORKFLOW_ID = :WORKFLOW_ID order by TASK_ID", params, start, end);
	}

	public void updateTask(BOVmTaskBean bean) throws Exception {
		DataStore.save(bean);
	}

	public int countVMTask(String workflowId) throws Exception {
		Map params = new HashMap();
		params.put("WORKFLOW_ID", workflowId);
		return DataStore.getBeansCount(BOVmTaskBean.class, "WORKFLOW_ID = :WORKFLOW_ID", params);
	}
}
