package com.jalnovia.bp.service.interfaces;

import java.util.Map;

/** Figures of the big screen. */
public interface IScreenSV {
	/** Counts of systems, tenants, abilities and scenarios. */
	Map getSystemInfo(Map params) throws Exception;

	/** Scenario use per scenario catalog. */
	Map getSceUsedByClassify(Map params) throws Exception;

	/** Calls and subscriptions per tenant over the period TYPE. */
	Map getTenantUsedNum(Map params) throws Exception;

	/** The most used business scenarios over the period TYPE. */
	Map getBusinessSceneUsedTop(Map params) throws Exception;

	/** Share of successful scenario runs over the period TYPE. */
	Map getBusinessUsedSuccessRate(Map params) throws Exception;

	/** Use per business domain over the period TYPE. */
	Map getDomainUsedNum(Map params) throws Exception;

	/** Health (success rate) of scenarios, filtered by scenarioName. */
	Map getSceneHealth(Map params) throws Exception;

	/** Richness (abilities per scenario), filtered by scenarioName. */
	Map getSceneRichness(Map params) throws Exception;

	/** Hot scenarios (runs), filtered by scenarioName. */
	Map getSceneHot(Map params) throws Exception;

	/** Customization (tenants per scenario), filtered by scenarioName. */
	Map getSceneCustomization(Map params) throws Exception;

	/** Reuse counts of scenarios, filtered by scenarioName. */
	Map getSceneReuse(Map params) throws Exception;
}
