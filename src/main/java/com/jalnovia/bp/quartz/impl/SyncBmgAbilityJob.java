/*
 * Runs as a Quartz job. For each service map from IBmgSV.getCsfSrvServiceInfo, it reads the first
 * matching domain service, inserts or updates the BP_ABILITY row for the code, and merges the
 * ability-service link.
 */
package com.jalnovia.bp.quartz.impl;

import com.ai.aif.comframe.console.service.interfaces.IBmgSV;
import com.ai.appframe2.common.DataContainer;
import com.ai.appframe2.common.DataStore;
import com.ai.appframe2.service.ServiceFactory;
import com.jalnovia.bp.utils.DateUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

/**
 * Each service BMG lists as active becomes the ability of the same code (ABILITY_CODE = SERVICE_CODE),
 * named and described after the domain service of that code when one exists, and bound to it.
 */
public class SyncBmgAbilityJob implements Job {
	public void execute(JobExecutionContext context) throws JobExecutionException {
		try {
			for (Map service : ServiceFactory.getService(IBmgSV.class).getCsfSrvServiceInfo()) {
				// One map per service holds every named parameter, so ID, NAME and SERVICE_ID set
				// below reach the later statements.
				Map p = new HashMap();
				p.put("CODE", service.get("serviceCode"));
				p.put("NOW", DateUtils.getDefaultSysDate());
				DataContainer[] ds = DataStore.query("select SERVICE_ID, SERVICE_NAME, DESCRIPTION from BP_DOMAIN_SERVICE where SERVICE_CODE = :CODE order by SERVICE_ID", p, 1, 1);
				// The name falls back to the code, so ORDER_QRY with no domain service or a null
				// SERVICE_NAME gets NAME "ORDER_QRY".
				p.put("NAME", ds.length > 0 && ds[0].get("SERVICE_NAME") != null ? ds[0].get("SERVICE_NAME") : p.get("CODE"));
				p.put("DESCRIPTION", ds.length > 0 ? ds[0].get("DESCRIPTION") : null);
				// Rows 1 to 1 ordered by ABILITY_ID take the lowest id when several abilities
				// share the code.
				DataContainer[] ability = DataStore.query("select * from BP_ABILITY where ABILITY_CODE = :CODE order by ABILITY_ID", p, 1, 1);
				if (ability.length == 0) {
					p.put("ID", DataStore.getNewId("BP_ABILITY$SEQ"));
					DataStore.execute("insert into BP_ABILITY (ABILITY_ID, ABILITY_CODE, ABILITY_NAME, DESCRIPTION, SERVICE_CODE, STATUS, RUN_STATUS, CREATE_DATE, STATE_DATE)"
							+ " values (:ID, :CODE, :NAME, :DESCRIPTION, :CODE, 'U', 'U', :NOW, :NOW)", p);
				} else {
					p.put("ID", ability[0].get("ABILITY_ID"));
					// ObjectUtils.equals treats two nulls as equal, so STATE_DATE moves only when
					// the name, description or service code actually changed.
					if (!ObjectUtils.equals(p.get("NAME"), ability[0].get("ABILITY_NAME")) || !ObjectUtils.equals(p.get("DESCRIPTION"), ability[0].get("DESCRIPTION"))
							|| !ObjectUtils.equals(p.get("CODE"), ability[0].get("SERVICE_CODE"))) {
						DataStore.execute("update BP_ABILITY set ABILITY_NAME = :NAME, DESCRIPTION = :DESCRIPTION, SERVICE_CODE = :CODE, STATE_DATE = :NOW where ABILITY_ID = :ID", p);
					}
				}
				if (ds.length > 0) {
					p.put("SERVICE_ID", ds[0].get("SERVICE_ID"));
					// ID is the new or the existing ABILITY_ID, and merging on the key pair keeps
					// repeated runs from adding a second link.
					DataStore.execute("merge into BP_ABILITY_SERVICE_RELA key (ABILITY_ID, SERVICE_ID) values (:ID, :SERVICE_ID)", p);
				}
			}
		} catch (Exception e) {
			// Any failure ends the run at that service; the services after it wait for the next
			// fire.
			throw new JobExecutionException(e);
		}
	}
}
