/*
 * Maps one catalog row onto a DataContainer keyed by SCENARIO_CATALOG_ID, with accessors that read
 * and write the named columns; ScenarioCatalogDAOImpl loads these beans and walks the tree through
 * PARENT_REF_SCENARIO_CATALOG_ID.
 */
package com.jalnovia.opcf.scenariocatalog.bo;

import com.ai.appframe2.common.DataContainer;

/** A scenario catalog, a row of BP_SCENARIO_CATALOG; parent 0 is a top catalog. */
public class BoScenarioCataloInfoBean extends DataContainer {
	public BoScenarioCataloInfoBean() {
		super("BP_SCENARIO_CATALOG", "SCENARIO_CATALOG_ID");
	}

	public long getScenarioCatalogId() { return getAsLong("SCENARIO_CATALOG_ID"); }
	public void setScenarioCatalogId(long v) { set("SCENARIO_CATALOG_ID", v); }
	public String getName() { return getAsString("NAME"); }
	public void setName(String v) { set("NAME", v); }
	/**
	 * Holds the id of the parent catalog; ScenarioCatalogDAOImpl finds children by matching this
	 * column and finds top catalogs where it is 0 or null.
	 */
	public long getParentRefScenarioCatalogId() { return getAsLong("PARENT_REF_SCENARIO_CATALOG_ID"); }
	public void setParentRefScenarioCatalogId(long v) { set("PARENT_REF_SCENARIO_CATALOG_ID", v); }
}
