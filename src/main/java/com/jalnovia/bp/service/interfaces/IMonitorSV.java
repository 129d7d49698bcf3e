package com.jalnovia.bp.service.interfaces;

import java.util.Map;

/** Monitoring of scenario runs. */
public interface IMonitorSV {
	/** Pages the call figures of the abilities of a scenario (TENANT_ID, SCENARIO_CODE, page, pageSize). */
	Map listAbilityMonitorInfoByScenarioId(Map params) throws Exception;
}
