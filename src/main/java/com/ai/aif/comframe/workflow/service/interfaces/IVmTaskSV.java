package com.ai.aif.comframe.workflow.service.interfaces;

import java.util.Map;

public interface IVmTaskSV {
	/**
	 * Paged by pages and rows; the result is an untyped Map.
	 */
	public Map listVmTaskByWorkflowId(String workflowId, String input, int pages, int rows) throws Exception;
    
    public int countVMTask(String id) throws Exception;
}
