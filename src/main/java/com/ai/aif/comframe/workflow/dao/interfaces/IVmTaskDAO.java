package com.ai.aif.comframe.workflow.dao.interfaces;

import com.ai.aif.comframe.workflow.bo.BOVmTaskBean;

public interface IVmTaskDAO {
	/** The tasks of a workflow, rows start..end (-1 for all). */
	BOVmTaskBean[] listVmTaskByWorkflowId(String workflowId, int start, int end) throws Exception;

	void updateTask(BOVmTaskBean bean) throws Exception;

	int countVMTask(String workflowId) throws Exception;
}
