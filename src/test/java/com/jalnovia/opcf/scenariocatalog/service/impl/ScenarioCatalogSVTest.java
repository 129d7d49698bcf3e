/*
 * Seeds a catalog tree and some scenarios, then checks that the scenario catalog service returns
 * nested catalog maps under DATAS, with the linked scenarios at the leaves. Catalogs A, B and C
 * form one chain below parent 0, and D is a second top catalog. C links s (status U) and old
 * (status E), while free is linked to no catalog. The setup empties all three tables before each
 * test, so only these rows are seen.
 */
package com.jalnovia.opcf.scenariocatalog.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.ai.appframe2.common.DataStore;
import com.ai.appframe2.service.ServiceFactory;
import com.jalnovia.opcf.scenariocatalog.service.interfaces.IScenarioCatalogSV;

public class ScenarioCatalogSVTest {
	private final IScenarioCatalogSV sv = ServiceFactory.getService(IScenarioCatalogSV.class);

	@Before
	public void rows() throws Exception {
		for (String sql : new String[] { "delete from BP_SCENARIO_CATALOG", "delete from BP_SCENARIO",
				"delete from BP_CATALOG_SCENARIOS",
				"insert into BP_SCENARIO_CATALOG (SCENARIO_CATALOG_ID, NAME, PARENT_REF_SCENARIO_CATALOG_ID) values "
						+ "(1, 'A', 0), (2, 'B', 1), (3, 'C', 2), (4, 'D', 0)",
				"insert into BP_SCENARIO (SCENARIO_ID, NAME, STATUS) values (10, 's', 'U'), (11, 'old', 'E'), (12, 'free', 'U')",
				"insert into BP_CATALOG_SCENARIOS values (3, 10), (3, 11)" }) {
			DataStore.execute(sql, null);
		}
	}

	private static Map only(Object list) {
		assertEquals(1, ((List) list).size());
		return (Map) ((List) list).get(0);
	}

	/**
	 * Follows the single path A, B, C and expects s to be C's only scenario, so both tests reach
	 * the same leaf.
	 */
	private static void assertPathToS(Map a) {
		assertEquals("A", a.get("catalogName"));
		Map b = only(a.get("children"));
		assertEquals("B", b.get("catalogName"));
		Map c = only(b.get("children"));
		assertEquals(3L, c.get("catalogId"));
		assertEquals("s", only(c.get("abilityList")).get("NAME"));
	}

	@Test
	public void treeFromTopCatalogsHasScenariosInUseAtLeaves() throws Exception {
		List tops = (List) sv.getScenarioCatalog().get("DATAS");
		assertEquals(2, tops.size());
		assertPathToS((Map) tops.get(0));
		// D links no scenario, so its map carries no abilityList.
		assertNull(((Map) tops.get(1)).get("abilityList"));
	}

	@Test
	public void pathFromRootDownToNamedScenario() throws Exception {
		assertPathToS(only(sv.getScenarioCatalogBySiteName("s").get("DATAS")));
		// Only a scenario in status U that sits in a catalog yields a path: old fails on status,
		// and free has no catalog.
		assertEquals(0, sv.getScenarioCatalogBySiteName("old").get("TOTAL"));
		assertEquals(0, sv.getScenarioCatalogBySiteName("free").get("TOTAL"));
	}
}
