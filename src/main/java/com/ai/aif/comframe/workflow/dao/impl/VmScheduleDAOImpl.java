/*
 * Reads and saves the schedule row of a workflow instance through DataStore, looking it up by
 * WORKFLOW_ID, which BOVmScheduleBean declares as its key.
 */
package com.ai.aif.comframe.workflow.dao.impl;

import java.util.HashMap;
import java.util.Map;

import com.ai.aif.comframe.workflow.bo.BOVmScheduleBean;
import com.ai.aif.comframe.workflow.dao.interfaces.IVmScheduleDAO;
import com.ai.appframe2.common.DataStore;

public class VmScheduleDAOImpl implements IVmScheduleDAO {
	public BOVmScheduleBean getByWorkflowId(String workflowId) throws Exception {
		Map params = new HashMap();
		params.put("WORKFLOW_ID", workflowId);
		BOVmScheduleBean[] beans = DataStore.getBeans(BOVmScheduleBean.class, "WORKFLOW_ID = :WORKFLOW_ID", params, -1, -1);
		// An empty result gives null rather than an exception, so callers must check for it.
		return beans.length == 0 ? null : beans[0];
	}

	public void update(BOVmScheduleBean bean) throws Exception {
		DataStore.save(bean);
	}
}
