/*
 * Declares the workflow instance service: a filtered count, a paged listing for a queue, lookup by
 * workflow id, and reading or setting an instance's variables, with the listing and variable
 * results given as Maps.
 */
package com.ai.aif.comframe.workflow.service.interfaces;

import java.util.Map;

import com.ai.aif.comframe.workflow.bo.BOVmWfBean;

public interface IVmWfSV {
	public int countVmWf(String id, String state, String startDate, String endDate) throws Exception;

	/** Workflow instances of a queue, paged by page (from 1) and pageSize. */
	public Map listVmWfByIdAndTypeAndStateAndStartDateAndEndDate(String queueId, String id, String state,
			String startDate, String endDate, int page, int pageSize) throws Exception;

	public BOVmWfBean getVmWfByWorkflowId(String workflowId) throws Exception;

	public Map setWorkflowVars(String id, Map vars) throws Exception;

	public Map getWorkflowVars(String workflowId) throws Exception;
}
