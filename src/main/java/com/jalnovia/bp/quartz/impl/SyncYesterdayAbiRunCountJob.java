/*
 * Rolls yesterday's ability call log into per-tenant, per-ability daily totals. execute deletes
 * the day's rows before inserting, so a rerun replaces them instead of doubling them. yesterday()
 * supplies the DAY, FROM and TO parameters, which SyncYesterdayWorkflowLogJob also uses for its
 * own daily totals.
 */
package com.jalnovia.bp.quartz.impl;

import com.ai.appframe2.common.DataStore;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.time.DateUtils;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Sums yesterday's BP_ABILITY_CALL_LOG rows (IS_SUCCESS Y = success) per tenant and ability into
 * BP_ABILITY_RUN_DAY; a second run replaces the day's rows.
 */
public class SyncYesterdayAbiRunCountJob implements Job {
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			Map p = yesterday();
			// Deleting before the insert keeps one set of rows per RUN_DATE however often the job
			// runs that day.
			DataStore.execute("delete from BP_ABILITY_RUN_DAY where RUN_DATE = :DAY", p);
			DataStore.execute("insert into BP_ABILITY_RUN_DAY (RUN_DATE, TENANT_ID, ABILITY_ID, CALL_COUNT, SUCCESS_COUNT, FAIL_COUNT, LAST_CALL_TIME)"
					+ " select cast(:DAY as DATE), TENANT_ID, ABILITY_ID, count(*), sum(case when IS_SUCCESS = 'Y' then 1 else 0 end),"
					+ " sum(case when IS_SUCCESS = 'Y' then 0 else 1 end), max(CALL_TIME) from BP_ABILITY_CALL_LOG"
					+ " where CALL_TIME >= :FROM and CALL_TIME < :TO and TENANT_ID is not null and ABILITY_ID is not null"
					+ " group by TENANT_ID, ABILITY_ID", p);
		} catch (Exception e) {
			throw new JobExecutionException(e);
		}
	}

	/** DAY: yesterday's date; FROM: yesterday 00:00 (included); TO: today 00:00 (excluded). */
	static Map yesterday() {
		// Truncating to midnight makes the window one whole day. A run at 02:30 on day N gives DAY
		// N-1, FROM N-1 00:00 and TO N 00:00, so every call logged on day N-1 falls inside the
		// window.
		Date today = DateUtils.truncate(new Date(), Calendar.DATE);
		Date day = DateUtils.addDays(today, -1);
		Map p = new HashMap();
		p.put("DAY", new java.sql.Date(day.getTime()));
		p.put("FROM", new Timestamp(day.getTime()));
		p.put("TO", new Timestamp(today.getTime()));
		return p;
	}
}
