package com.ai.aif.comframe.workflow.service.interfaces;

import java.util.Map;

public interface IVmTaskSV {
	/**
	 * Paged by page and pageSize; the result is an untyped Map.
	 */
	public Map listVmTaskByWorkflowId(String queueId, String id, int page, int pageSize) throws Exception;
    
    public int countVMTask(String id) throws Exception;
}
