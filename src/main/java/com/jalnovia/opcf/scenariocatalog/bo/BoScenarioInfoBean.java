/*
 * Maps one scenario row onto a DataContainer keyed by SCENARIO_ID, with typed access to the id and
 * NAME; ScenarioDAOImpl also filters on a STATUS column that has no accessor here.
 */
package com.jalnovia.opcf.scenariocatalog.bo;

import com.ai.appframe2.common.DataContainer;

/** A scenario, a row of BP_SCENARIO. */
public class BoScenarioInfoBean extends DataContainer {
	public BoScenarioInfoBean() {
		super("BP_SCENARIO", "SCENARIO_ID");
	}

	public long getScenarioId() { return getAsLong("SCENARIO_ID"); }
	public void setScenarioId(long v) { set("SCENARIO_ID", v); }
	public String getName() { return getAsString("NAME"); }
	public void setName(String v) { set("NAME", v); }
}
