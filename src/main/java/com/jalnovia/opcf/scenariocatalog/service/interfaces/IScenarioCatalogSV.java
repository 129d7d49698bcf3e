package com.jalnovia.opcf.scenariocatalog.service.interfaces;

import com.jalnovia.opcf.scenariocatalog.bo.BoCatalogScenariosBean;
import com.jalnovia.opcf.scenariocatalog.bo.BoScenarioCataloInfoBean;

import java.util.Map;

/** Scenario catalogs as trees with their scenarios. */
public interface IScenarioCatalogSV {
	/** Every catalog with its scenarios, only those named name when name is not blank. */
	Map getCatalogAndScenario(String name) throws Exception;

	/** One scenario set by id. */
	Map findSenarioSetById(String senarioSetById) throws Exception;

	/** The catalog tree from the top catalogs down, leaf catalogs with their scenarios. */
	Map getScenarioCatalog() throws Exception;

	/** The path of catalogs from the root down to the scenario with this name. */
	Map getScenarioCatalogBySiteName(String scenarioName) throws Exception;

	/** The scenario links of a catalog. */
	BoCatalogScenariosBean[] findCatalogScenariosByCatalogId(long catalogId) throws Exception;

	/** The direct sub-catalogs of a catalog. */
	BoScenarioCataloInfoBean[] getChildrenDirList(long scenarioCatalogId) throws Exception;

	/** The top catalogs (parent 0). */
	BoScenarioCataloInfoBean[] getParantCatalogs() throws Exception;
}
