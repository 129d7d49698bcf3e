package com.jalnovia.bp.service.interfaces;

import java.util.Map;

/** Catalogs of abilities, scenarios and tenants. */
public interface ICatalogSV {
	/** Gives the catalog tree of a CATALOG_TYPE, filtered by CATALOG_NAME and, for tenants, by TENANT_ID. */
	Map getCatalogInfos(Map input) throws Exception;

	/** Gives a catalog (CATALOG_ID, CATALOG_NAME, CATALOG_TYPE) with its children. */
	Map getCatalogAndChild(Map input) throws Exception;

	/** Adds, changes or deletes a catalog as OPER_TYPE (ADD, MOD, DEL) says. */
	Map operateCatalogInfos(Map input) throws Exception;

	/** Pages the ability catalogs (page, pageSize). */
	Map findAbilityCatalogs(Map param) throws Exception;

	/** Pages the abilities under an ability catalog (catalogId, catalogName, startNum, endNum). */
	Map getChildrenAbilityCatalog(Map param) throws Exception;

	/** Pages the scenarios under a scenario catalog (catalogId, catalogName, startNum, endNum). */
	Map getChildrenScenarioCatalog(Map param) throws Exception;

	/** Reloads the cached catalogs of a catalogType. */
	Map reloadCatalog(Map param) throws Exception;
}
