/*
 * Ties a Quartz scheduler to the web application's life: contextInitialized builds it, registers
 * one cron-triggered job per BmgJobContext and starts it. contextDestroyed later shuts down the
 * same scheduler through the field.
 */
package com.jalnovia.bp.quartz;

import java.util.Date;
import java.util.Properties;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Schedules the jobs of BmgJobCollection on a Quartz scheduler (RAMJobStore, one thread) when the
 * application starts and shuts it down when it ends; -Dbmg.jobs.runAtStart=true also fires each job once at start.
 */
public class BmgJobListener implements ServletContextListener {
	private static final Logger log = LoggerFactory.getLogger(BmgJobListener.class);
	private Scheduler scheduler;

	public void contextInitialized(ServletContextEvent event) {
		try {
			Properties props = new Properties();
			props.put("org.quartz.scheduler.instanceName", "BmgJobs");
			// With one worker thread no two jobs run at once, and a fire that comes while another
			// job runs must wait for the thread.
			props.put("org.quartz.threadPool.threadCount", "1");
			props.put("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
			props.put("org.quartz.scheduler.skipUpdateCheck", "true");
			scheduler = new StdSchedulerFactory(props).getScheduler();
			for (BmgJobContext context : BmgJobCollection.getInstance().getJobContexts()) {
				// Only the job's class is registered, and Quartz builds a fresh instance for each
				// fire. Two contexts with the same class clash on the simple-name identity and end
				// in IllegalStateException.
				JobDetail job = JobBuilder.newJob(context.getJob().getClass()).withIdentity(context.getJob().getClass().getSimpleName()).build();
				// An invalid cron string fails in cronSchedule with a runtime exception, which the
				// catch below does not cover.
				Date next = scheduler.scheduleJob(job, TriggerBuilder.newTrigger().withSchedule(CronScheduleBuilder.cronSchedule(context.getCron())).build());
				log.info("{} ({}) next fires at {}", job.getKey().getName(), context.getCron(), next);
				if (Boolean.getBoolean("bmg.jobs.runAtStart")) {
					scheduler.triggerJob(job.getKey());
				}
			}
			scheduler.start();
		} catch (SchedulerException e) {
			throw new IllegalStateException(e);
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
		try {
			if (scheduler != null) {
				// true waits for running jobs to finish; the null check covers a scheduler that
				// was never created.
				scheduler.shutdown(true);
			}
		} catch (SchedulerException e) {
			log.warn("scheduler shutdown", e);
		}
	}
}
