package com.jalnovia.bp.quartz;

import org.quartz.Job;

/**
 * A scheduled job and the Quartz cron string it fires on.
 */
public class BmgJobContext {
	private final String cron;
	private final Job job;

	public BmgJobContext(String cron, Job job) {
		this.cron = cron;
		this.job = job;
	}

	public String getCron() {
		return cron;
	}

	public Job getJob() {
		return job;
	}
}
