package com.jalnovia.bp.service.interfaces;

import java.io.OutputStream;
import java.util.Map;

/** Scenarios: their definition, catalog, tags, tenant use and SDK. */
public interface IScenarioSV {
	/** Creates a scenario of the user's tenant (name, code, desc, catalogId, processXml, abilityCodes, authChannels, tags). */
	Map saveScenario(Map param) throws Exception;

	/** Pages the scenarios a tenant uses (tenantId, search, startNum, endNum). */
	Map getTenantScenarioList(Map param) throws Exception;

	/** Pages the scenarios a tenant does not use yet (tenantId, search, startNum, endNum). */
	Map getUnrelatedScenarioList(Map param) throws Exception;

	/** Pages the abilities of a scenario used by a tenant (tenantId, scenarioId, search, startNum, endNum). */
	Map getTenantScenarioAbilityList(Map param) throws Exception;

	/** Links scenarios to a tenant (tenantId, comma-separated scenarioIds, opId, channelMap code -> name). */
	Map saveTenantScenarioBiz(Map param) throws Exception;

	/** Removes a tenant-scenario link (tenantScenarioId). */
	Map delTenantScenarioBiz(Map param) throws Exception;

	/** Pages the scenarios visible to the user's tenant, filtered by catalog, search, status and tags. */
	Map listScenarios(Map param) throws Exception;

	/** Lists the abilities a scenario uses (scenarioId). */
	Map listAbilityByScenarioId(Map param) throws Exception;

	/** Gives the relation chart of a scenario (scenarioId). */
	Map getScenarioChart(Map param) throws Exception;

	/** Deletes a scenario (scenarioId). */
	Map delScenario(Map param) throws Exception;

	/** Puts a scenario online (scenarioId). */
	Map onlineScenario(Map param) throws Exception;

	/** Takes a scenario offline (scenarioId). */
	Map offlineScenario(Map param) throws Exception;

	/** Gives one scenario (scenarioId). */
	Map findScenarioById(Map param) throws Exception;

	/** Changes the scenario SCENARIO_ID: CODE, NAME, DESCRIPTION, AUTH_CHANNELS, CATALOG_ID, TAGS. */
	Map updateScenario(Map params) throws Exception;

	/** Replaces a scenario's PROCESS_XML and ABILITY_CODES (SCENARIO_ID). */
	Map updateScenarioXml(Map params) throws Exception;

	/** Lists the scenario catalogs shared across tenants (SCENARIO_CATALOG_ID, SEC_TENANT_ID, TENANT_ID). */
	Map listBranchScenarioCatalogs(Map params) throws Exception;

	/** Lists the shared scenarios of a scenario catalog (SCENARIO_CATALOG_ID, SEC_TENANT_ID, TENANT_ID). */
	Map listBranchScenariosByScenarioCatalogId(Map params) throws Exception;

	/** Lists the scenarios that use an ability (abilityId). */
	Map getScenarioinfoByAbilityId(Map param) throws Exception;

	/** Writes the SDK jar for a scenario, tenant and ability (scenarioCode, tenantCode, abilityCode, sdkType) to out. */
	Map downloadScenarioSDK(Map param, OutputStream out) throws Exception;

	/** Adds tags to a scenario (scenarioId, tags). */
	Map addScenarioTag(Map input) throws Exception;

	/** Removes a tag from a scenario (scenarioId, tag). */
	Map deleteScenarioTag(Map param) throws Exception;

	/** Changes a scenario's tag (scenarioId, tag). */
	Map modifyScenarioTag(Map param) throws Exception;

	/** Tells whether the tenant already has the tag on another scenario (tag, scenarioId). */
	Map checkTags(Map input) throws Exception;
}
