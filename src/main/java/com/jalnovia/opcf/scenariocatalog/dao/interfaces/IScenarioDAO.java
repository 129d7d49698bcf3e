package com.jalnovia.opcf.scenariocatalog.dao.interfaces;

import com.jalnovia.opcf.scenariocatalog.bo.BoScenarioInfoBean;

import java.util.Map;

public interface IScenarioDAO {
	/** All scenarios. */
	BoScenarioInfoBean[] getAllScenario() throws Exception;

	/** One scenario set by id, as a row map. */
	Map findSenarioSetById(String senarioSetById) throws Exception;

	/** The scenario with this id if it is in use, else null. */
	BoScenarioInfoBean findSenarioByIdAndStatus(long scenarioId) throws Exception;

	/** The scenarios in use with this name. */
	BoScenarioInfoBean[] findSenarioByNameAndStatus(String scenarioName) throws Exception;
}
