package com.jalnovia.opcf.scenariocatalog.dao.interfaces;

import com.jalnovia.opcf.scenariocatalog.bo.BoScenarioCataloInfoBean;

public interface IScenarioCatalogDAO {
	/** All scenario catalogs. */
	BoScenarioCataloInfoBean[] getAllCataLogs() throws Exception;

	/** One catalog by id, null when none. */
	BoScenarioCataloInfoBean getCatalogBycatalogId(long catalogId) throws Exception;

	/** The direct sub-catalogs of a catalog. */
	BoScenarioCataloInfoBean[] getChildrenDirList(long scenarioCatalogId) throws Exception;

	/** The top catalogs (parent 0). */
	BoScenarioCataloInfoBean[] getParantCatalogs() throws Exception;
}
