/*
 * Reads, saves and counts workflow instance rows through DataStore; the count builds its WHERE
 * clause from whichever filters are given and binds each value by name.
 */
package com.ai.aif.comframe.workflow.dao.impl;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import com.ai.aif.comframe.workflow.bo.BOVmWfBean;
import com.ai.aif.comframe.workflow.dao.interfaces.IVmWfDAO;
import com.ai.appframe2.common.DataStore;

public class VmWfDAOImpl implements IVmWfDAO {
	public BOVmWfBean getVmWfByWorkflowId(String workflowId) throws Exception {
		Map params = new HashMap();
		params.put("WORKFLOW_ID", workflowId);
		BOVmWfBean[] beans = DataStore.getBeans(BOVmWfBean.class, "WORKFLOW_ID = :WORKFLOW_ID", params, -1, -1);
		return beans.length == 0 ? null : beans[0];
	}

	public void updateVmWf(BOVmWfBean bean) throws Exception {
		DataStore.save(bean);
	}

	/** Counts as the listing filters: id substring, state (-1 for all), creation date range. */
	public int countVmWf(String id, String state, String startDate, String endDate) throws Exception {
		// Starting with 1=1 lets every filter be appended as " and ...", and with no filters the
		// count covers all rows.
		StringBuilder condition = new StringBuilder(" 1=1 ");
		Map params = new HashMap();
		if (StringUtils.isNotBlank(id)) {
			condition.append(" and WORKFLOW_ID like :id");
			// The id is wrapped in % on both sides, so "123" also matches "WF1234".
			params.put("id", "%" + id + "%");
		}
		if (StringUtils.isNotBlank(state) && !state.equals("-1")) {
			condition.append(" and STATE = :state");
			params.put("state", state);
		}
		// Both dates are needed, and with only one the date filter is dropped; because to_date
		// gives midnight, rows created after 00:00 on endDate fall outside the range.
		if (StringUtils.isNotBlank(startDate) && StringUtils.isNotBlank(endDate)) {
			condition.append(" and CREATE_DATE BETWEEN to_date(:startDate, 'yyyy-MM-dd') AND to_date(:endDate, 'yyyy-MM-dd')");
			params.put("startDate", startDate);
			params.put("endDate", endDate);
		}
		return DataStore.getBeansCount(BOVmWfBean.class, condition.toString(), params);
	}
}
