package com.jalnovia.bp.quartz.impl;

import com.ai.appframe2.common.DataStore;

import java.util.Map;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Sums the VM_WF rows finished yesterday (FINISH_DATE, else STATE_DATE, else CREATE_DATE) per
 * template tag (the scenario code) into BP_WORKFLOW_RUN_DAY: state 3 done, 99 failed; a second run
 * replaces the day's rows.
 */
public class SyncYesterdayWorkflowLogJob implements Job {
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			Map p = SyncYesterdayAbiRunCountJob.yesterday();
			DataStore.execute("delete from BP_WORKFLOW_RUN_DAY where RUN_DATE = :DAY", p);
			DataStore.execute("insert into BP_WORKFLOW_RUN_DAY (RUN_DATE, SCENARIO_CODE, DONE_COUNT, FAIL_COUNT)"
					+ " select cast(:DAY as DATE), TEMPLATE_TAG, sum(case when STATE = 3 then 1 else 0 end), sum(case when STATE = 99 then 1 else 0 end)"
					+ " from VM_WF where STATE in (3, 99) and TEMPLATE_TAG is not null and coalesce(FINISH_DATE, STATE_DATE, CREATE_DATE) >= :FROM"
					+ " and coalesce(FINISH_DATE, STATE_DATE, CREATE_DATE) < :TO group by TEMPLATE_TAG", p);
		} catch (Exception e) {
			throw new JobExecutionException(e);
		}
	}
}
