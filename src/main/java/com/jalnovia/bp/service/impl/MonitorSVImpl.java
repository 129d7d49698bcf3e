/*
 * Sums call statistics per ability of one scenario across all days in BP_ABILITY_RUN_DAY,
 * returning a total count plus one page of rows. A null TENANT_ID counts the calls of every
 * tenant.
 */
package com.jalnovia.bp.service.impl;

import java.util.HashMap;
import java.util.Map;

import com.ai.appframe2.common.DataStore;
import com.jalnovia.bp.service.interfaces.IMonitorSV;
import com.jalnovia.bp.utils.ObjectUtils;
import com.jalnovia.bp.utils.PartTool;

/** The abilities of a scenario with their calls (BP_ABILITY_RUN_DAY), for one tenant or all. */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class MonitorSVImpl implements IMonitorSV {
	public Map listAbilityMonitorInfoByScenarioId(Map params) throws Exception {
		Map p = new HashMap();
		p.put("SCENARIO_CODE", params.get("SCENARIO_CODE"));
		// A missing or null tenant makes ':TENANT_ID is null' true, so run rows of all tenants are
		// summed.
		p.put("TENANT_ID", ObjectUtils.getLongByObj(params.get("TENANT_ID")));
		// The tenant test sits in the ON clause rather than WHERE, so the left join still keeps
		// abilities that have no run rows. For those abilities coalesce turns the sums into 0 and
		// LAST_CALL_TIME stays null.
		String sql = "select a.ABILITY_ID, a.ABILITY_CODE, a.ABILITY_NAME, coalesce(sum(r.CALL_COUNT),0) CALL_COUNT,"
				+ " coalesce(sum(r.SUCCESS_COUNT),0) SUCCESS_COUNT, coalesce(sum(r.FAIL_COUNT),0) FAIL_COUNT, max(r.LAST_CALL_TIME) LAST_CALL_TIME"
				+ " from BP_SCENARIO s join BP_SCENARIO_ABILITY sa on sa.SCENARIO_ID = s.SCENARIO_ID join BP_ABILITY a on a.ABILITY_ID = sa.ABILITY_ID"
				+ " left join BP_ABILITY_RUN_DAY r on r.ABILITY_ID = a.ABILITY_ID and (:TENANT_ID is null or r.TENANT_ID = :TENANT_ID)"
				+ " where s.CODE = :SCENARIO_CODE group by a.ABILITY_ID, a.ABILITY_CODE, a.ABILITY_NAME order by a.ABILITY_ID";
		// Runs on the caller's params before X_START and X_END are read from them. The count and
		// the query bind the separate map p.
		ObjectUtils.setPageInfo(params);
		Map result = HomePageSVImpl.ok("TOTAL", DataStore.count(sql, p));
		result.put("DATAS", PartTool.queryMaps(sql, p, PartTool.getInt(params, "X_START", -1),
				PartTool.getInt(params, "X_END", -1)));
		return result;
	}
}
