/*
 * Declares lookup by workflow id and saving for schedule rows.
 */
package com.ai.aif.comframe.workflow.dao.interfaces;

import com.ai.aif.comframe.workflow.bo.BOVmScheduleBean;

public interface IVmScheduleDAO {
	BOVmScheduleBean getByWorkflowId(String workflowId) throws Exception;

	void update(BOVmScheduleBean bean) throws Exception;
}
