package com.jalnovia.opcf.scenariocatalog.dao.impl;

import java.util.Collections;

import com.ai.appframe2.common.DataStore;
import com.jalnovia.opcf.scenariocatalog.bo.BoScenarioCataloInfoBean;
import com.jalnovia.opcf.scenariocatalog.dao.interfaces.IScenarioCatalogDAO;

public class ScenarioCatalogDAOImpl implements IScenarioCatalogDAO {
	public BoScenarioCataloInfoBean[] getAllCataLogs() throws Exception {
		// Queries the catalog table through DataStore.getBeans in four ways: every row, one row by
		// primary key, the direct children of a parent, and the top-level rows. Lists are ordered
		// by SCENARIO_CATALOG_ID, and row bounds of -1 turn off paging.
		return DataStore.getBeans(BoScenarioCataloInfoBean.class, "1 = 1 order by SCENARIO_CATALOG_ID", null, -1, -1);
	}

	public BoScenarioCataloInfoBean getCatalogBycatalogId(long catalogId) throws Exception {
		BoScenarioCataloInfoBean[] beans = DataStore.getBeans(BoScenarioCataloInfoBean.class,
				"SCENARIO_CATALOG_ID = :ID", Collections.singletonMap("ID", catalogId), -1, -1);
		// SCENARIO_CATALOG_ID is the declared key, so at most one row should match; an empty
		// result gives null rather than an exception.
		return beans.length == 0 ? null : beans[0];
	}

	public BoScenarioCataloInfoBean[] getChildrenDirList(long scenarioCatalogId) throws Exception {
		return DataStore.getBeans(BoScenarioCataloInfoBean.class,
				"PARENT_REF_SCENARIO_CATALOG_ID = :ID order by SCENARIO_CATALOG_ID",
				Collections.singletonMap("ID", scenarioCatalogId), -1, -1);
	}

	public BoScenarioCataloInfoBean[] getParantCatalogs() throws Exception {
		// coalesce turns a null parent into 0, so rows with no parent set count as top catalogs
		// along with those whose parent is 0.
		return DataStore.getBeans(BoScenarioCataloInfoBean.class,
				"coalesce(PARENT_REF_SCENARIO_CATALOG_ID, 0) = 0 order by SCENARIO_CATALOG_ID", null, -1, -1);
	}
}
