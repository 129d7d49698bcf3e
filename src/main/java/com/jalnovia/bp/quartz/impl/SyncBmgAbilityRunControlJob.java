package com.jalnovia.bp.quartz.impl;

import com.ai.appframe2.common.DataStore;
import com.jalnovia.bp.utils.DateUtils;

import java.util.HashMap;
import java.util.Map;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * An ability bound to a BMG service (BP_ABILITY.SERVICE_CODE) is enabled (RUN_STATUS U) while the
 * service is in use (csf_srv_service_info STATUS U) and suspended (E) otherwise.
 */
public class SyncBmgAbilityRunControlJob implements Job {
	private static final String ACTIVE = " (select SERVICE_CODE from CSF_SRV_SERVICE_INFO where STATUS = 'U')";

	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			Map p = new HashMap();
			p.put("NOW", DateUtils.getDefaultSysDate());
			DataStore.execute("update BP_ABILITY set RUN_STATUS = 'U', STATE_DATE = :NOW where (RUN_STATUS is null or RUN_STATUS <> 'U')"
					+ " and SERVICE_CODE in" + ACTIVE, p);
			DataStore.execute("update BP_ABILITY set RUN_STATUS = 'E', STATE_DATE = :NOW where (RUN_STATUS is null or RUN_STATUS <> 'E')"
					+ " and SERVICE_CODE is not null and SERVICE_CODE not in" + ACTIVE, p);
		} catch (Exception e) {
			throw new JobExecutionException(e);
		}
	}
}
