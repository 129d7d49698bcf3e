/*
 * Reads catalog-scenario link rows through DataStore.getBeans, either every row or those matching
 * one id bound as the named parameter :ID, with -1 for both row bounds so no paging applies.
 */
package com.jalnovia.opcf.scenariocatalog.dao.impl;

import java.util.Collections;

import com.ai.appframe2.common.DataStore;
import com.jalnovia.opcf.scenariocatalog.bo.BoCatalogScenariosBean;
import com.jalnovia.opcf.scenariocatalog.dao.interfaces.ICatalogScenarioDAO;

public class CatalogScenarioDAOImpl implements ICatalogScenarioDAO {
	public BoCatalogScenariosBean[] getAllCatalogScenario() throws Exception {
		// A null condition and null parameters fetch the whole table with no order clause.
		return DataStore.getBeans(BoCatalogScenariosBean.class, null, null, -1, -1);
	}

	public BoCatalogScenariosBean[] findCatalogScenarioBySiteId(long scenarioId) throws Exception {
		// Filters on SCENARIO_ID and orders by SCENARIO_CATALOG_ID, so every catalog linked to the
		// scenario comes back in ascending id order.
		return DataStore.getBeans(BoCatalogScenariosBean.class, "SCENARIO_ID = :ID order by SCENARIO_CATALOG_ID",
				Collections.singletonMap("ID", scenarioId), -1, -1);
	}

	public BoCatalogScenariosBean[] findCatalogScenariosByCatalogId(long catalogId) throws Exception {
		return DataStore.getBeans(BoCatalogScenariosBean.class, "SCENARIO_CATALOG_ID = :ID order by SCENARIO_ID",
				Collections.singletonMap("ID", catalogId), -1, -1);
	}
}
