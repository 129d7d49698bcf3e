/*
 * Stand-in for the workflow engine's client service: reads VM_WF and VM_TASK for the condition
 * (which names the queue itself), newest first, rows startIndex..endIndex.
 */
package com.ai.comframe.client.service.impl;

import java.util.Map;

import com.ai.appframe2.common.DataStore;
import com.ai.comframe.client.TaskInfo;
import com.ai.comframe.client.WorkflowInfo;
import com.ai.comframe.client.service.interfaces.IComframeClientSV;

public class ComframeClientSVImpl implements IComframeClientSV {
	public int getWorkflowCount(String queueId, String condition, Map params) throws Exception {
		return DataStore.getBeansCount(WorkflowInfo.class, condition, params);
	}

	public WorkflowInfo[] getWorkflowInfos(String queueId, String condition, Map params, int startIndex,
			int endIndex) throws Exception {
		return DataStore.getBeans(WorkflowInfo.class, condition + " order by CREATE_DATE desc, WORKFLOW_ID", params,
				startIndex, endIndex);
	}

	public int getTaskCount(String queueId, String condition, Map params) throws Exception {
		return DataStore.getBeansCount(TaskInfo.class, condition, params);
	}

	public TaskInfo[] getTaskInfos(String queueId, String condition, Map params, int startIndex, int endIndex)
			throws Exception {
		return DataStore.getBeans(TaskInfo.class, condition + " order by CREATE_DATE, TASK_ID", params, startIndex,
				endIndex);
	}
}
