package com.jalnovia.bp.quartz.impl;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class SyncYesterdayWorkflowLogJob implements Job {
	public void execute(JobExecutionContext context) throws JobExecutionException {
		throw new UnsupportedOperationException("SyncYesterdayWorkflowLogJob");
	}
}
