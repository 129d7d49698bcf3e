/*
 * Declares lookup by workflow id, saving, and a filtered count of workflow instance rows.
 */
package com.ai.aif.comframe.workflow.dao.interfaces;

import com.ai.aif.comframe.workflow.bo.BOVmWfBean;

public interface IVmWfDAO {
	BOVmWfBean getVmWfByWorkflowId(String workflowId) throws Exception;

	void updateVmWf(BOVmWfBean bean) throws Exception;

	int countVmWf(String id, String state, String startDate, String endDate) throws Exception;
}
