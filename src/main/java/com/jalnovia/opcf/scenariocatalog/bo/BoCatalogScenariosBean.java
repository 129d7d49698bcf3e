package com.jalnovia.opcf.scenariocatalog.bo;

import com.ai.appframe2.common.DataContainer;

/** A link of a scenario to a scenario catalog, a row of BP_CATALOG_SCENARIOS. */
public class BoCatalogScenariosBean extends DataContainer {
	public BoCatalogScenariosBean() {
		super("BP_CATALOG_SCENARIOS", "SCENARIO_CATALOG_ID", "SCENARIO_ID");
	}

	public long getScenarioCatalogId() { return getAsLong("SCENARIO_CATALOG_ID"); }
	public void setScenarioCatalogId(long v) { set("SCENARIO_CATALOG_ID", v); }
	public long getScenarioId() { return getAsLong("SCENARIO_ID"); }
	public void setScenarioId(long v) { set("SCENARIO_ID", v); }
}
