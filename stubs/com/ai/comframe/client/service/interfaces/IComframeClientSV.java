/* Stand-in for the workflow engine's client service: counts and pages workflows and tasks. */
package com.ai.comframe.client.service.interfaces;

import java.util.Map;

import com.ai.comframe.client.TaskInfo;
import com.ai.comframe.client.WorkflowInfo;

public interface IComframeClientSV {
	int getWorkflowCount(String queueId, String condition, Map params) throws Exception;

	WorkflowInfo[] getWorkflowInfos(String queueId, String condition, Map params, int startIndex, int endIndex)
			throws Exception;

	int getTaskCount(String queueId, String condition, Map params) throws Exception;

	TaskInfo[] getTaskInfos(String queueId, String condition, Map params, int startIndex, int endIndex)
			throws Exception;
}
