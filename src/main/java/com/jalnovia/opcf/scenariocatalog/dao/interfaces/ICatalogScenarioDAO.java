package com.jalnovia.opcf.scenariocatalog.dao.interfaces;

import com.jalnovia.opcf.scenariocatalog.bo.BoCatalogScenariosBean;

public interface ICatalogScenarioDAO {
	/** All catalog-scenario links. */
	BoCatalogScenariosBean[] getAllCatalogScenario() throws Exception;

	/** The catalog links of a scenario. */
	BoCatalogScenariosBean[] findCatalogScenarioBySiteId(long scenarioId) throws Exception;

	/** The scenario links of a catalog. */
	BoCatalogScenariosBean[] findCatalogScenariosByCatalogId(long catalogId) throws Exception;
}
