/*
 * Reads scenario rows through DataStore.getBeans. The two lookups by id-with-status and by name
 * return only rows whose STATUS is 'U', while the full list and the String-id lookup ignore
 * status.
 */
package com.jalnovia.opcf.scenariocatalog.dao.impl;

import java.util.Collections;
import java.util.Map;

import com.ai.appframe2.common.DataStore;
import com.jalnovia.bp.utils.PartTool;
import com.jalnovia.opcf.scenariocatalog.bo.BoScenarioInfoBean;
import com.jalnovia.opcf.scenariocatalog.dao.interfaces.IScenarioDAO;

public class ScenarioDAOImpl implements IScenarioDAO {
	public BoScenarioInfoBean[] getAllScenario() throws Exception {
		return DataStore.getBeans(BoScenarioInfoBean.class, "1 = 1 order by SCENARIO_ID", null, -1, -1);
	}

	public Map findSenarioSetById(String senarioSetById) throws Exception {
		// The id comes in as a String and is bound to :ID in that form, unlike the long id of
		// findSenarioByIdAndStatus.
		BoScenarioInfoBean[] beans = DataStore.getBeans(BoScenarioInfoBean.class, "SCENARIO_ID = :ID",
				Collections.singletonMap("ID", senarioSetById), -1, -1);
		// Only the first matching row is turned into a map by PartTool.parseToMap; no match gives
		// null.
		return beans.length == 0 ? null : PartTool.parseToMap(beans[0]);
	}

	public BoScenarioInfoBean findSenarioByIdAndStatus(long scenarioId) throws Exception {
		BoScenarioInfoBean[] beans = DataStore.getBeans(BoScenarioInfoBean.class, "SCENARIO_ID = :ID and STATUS = 'U'",
				Collections.singletonMap("ID", scenarioId), -1, -1);
		// Gives null both when no scenario has the id and when one exists with a status other than
		// U.
		return beans.length == 0 ? null : beans[0];
	}

	public BoScenarioInfoBean[] findSenarioByNameAndStatus(String scenarioName) throws Exception {
		// A name can match several rows, so an array ordered by SCENARIO_ID is returned; an empty
		// array means no scenario in status U has that name.
		return DataStore.getBeans(BoScenarioInfoBean.class, "NAME = :NAME and STATUS = 'U' order by SCENARIO_ID",
				Collections.singletonMap("NAME", scenarioName), -1, -1);
	}
}
