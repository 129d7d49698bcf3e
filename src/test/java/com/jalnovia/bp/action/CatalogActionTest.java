/*
 * Drives CatalogAction through the dispatcher as a non-admin user of tenant 7. The tests cover
 * building and renaming a catalog tree, searching it, the rules that block deletion, tenant
 * filtering, and paging of the abilities and scenarios in a catalog. Each test starts with the
 * catalog, ability and scenario tables emptied.
 */
package com.jalnovia.bp.action;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.bp.ActionTestBase;
import com.jalnovia.uspa.common.service.impl.UserInfo;

public class CatalogActionTest extends ActionTestBase {
	@Before
	public void login() throws Exception {
		sql("delete from BP_ABILITY_CATALOG", "delete from BP_TENANT_CATALOG", "delete from BP_ABILITY",
				"delete from BP_SCENARIO", "delete from BP_CATALOG_SCENARIOS");
		UserInfo user = new UserInfo();
		user.setUserId(1L);
		user.setUserType("tenant");
		user.setTenantId("7");
		user.setIsAdmin("N");
		session.setAttribute("USER_INFO", user);
	}

	/**
	 * Posts addCatalog with type, parent and name plus any extra pairs, asserts success, and
	 * returns the new CATALOG_ID; parent 0 makes a root.
	 */
	private long add(String type, long parent, String name, String... more) throws Exception {
		String[] args = { "catalogType", type, "pCatalogId", "" + parent, "catalogName", name };
		JSONObject r = call("CatalogAction", "addCatalog", concat(args, more));
		assertEquals("1", r.getString("RESULT_CODE"));
		return r.getJSONObject("DATAS").getLongValue("CATALOG_ID");
	}

	private static String[] concat(String[] a, String[] b) {
		String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, all, a.length, b.length);
		return all;
	}

	private String msg(String method, String... args) throws Exception {
		return call("CatalogAction", method, args).getString("RESULT_MSG");
	}

	@Test
	public void editsCatalogTree() throws Exception {
		long a = add("ABILITY", 0, "A");
		long b = add("ABILITY", a, "B");
		long c = add("ABILITY", b, "C");
		add("ABILITY", 0, "D");
		// B keeps parent A and is renamed to B2.
		assertEquals("操作成功", msg("modifyCatalog", "catalogType", "ABILITY", "catalogId", "" + b, "pCatalogId", "" + a, "catalogName", "B2"));

		JSONArray tree = call("CatalogAction", "getCatalog", "catalogType", "ABILITY").getJSONArray("DATAS");
		// The tree has two roots, A and D, with B2 under A and C under B2.
		assertEquals(2, tree.size());
		JSONObject b2 = tree.getJSONObject(0).getJSONArray("children").getJSONObject(0);
		assertEquals("B2", b2.getString("CATALOG_NAME"));
		assertEquals("C", b2.getJSONArray("children").getJSONObject(0).getString("CATALOG_NAME"));
		// A name search returns the path down to the match: one root A, whose child B2 holds C.
		JSONArray found = call("CatalogAction", "getCatalog", "catalogType", "ABILITY", "catalogName", "C").getJSONArray("DATAS");
		assertEquals(1, found.size());
		assertEquals(c, found.getJSONObject(0).getJSONArray("children").getJSONObject(0).getJSONArray("children")
				.getJSONObject(0).getLongValue("CATALOG_ID"));
		JSONObject sub = call("CatalogAction", "getCatalogAndChild", "catalogType", "ABILITY", "catalogName", "B2")
				.getJSONArray("DATAS").getJSONObject(0);
		assertEquals(1, sub.getJSONArray("children").size());

		// A catalog with a child catalog cannot be deleted, then one holding an ability cannot
		// either. Once the ability is moved to catalog 0 the delete succeeds, and repeating it
		// reports the catalog missing.
		assertEquals("该目录下存在子目录，不能删除", msg("delCatalog", "catalogType", "ABILITY", "catalogId", "" + a));
		sql("insert into BP_ABILITY (ABILITY_ID, ABILITY_NAME, ABILITY_CATALOG_ID) values (1, 'x', " + c + ")");
		assertEquals("该目录下存在能力，不能删除", msg("delCatalog", "catalogType", "ABILITY", "catalogId", "" + c));
		sql("update BP_ABILITY set ABILITY_CATALOG_ID = 0");
		assertEquals("操作成功", msg("delCatalog", "catalogType", "ABILITY", "catalogId", "" + c));
		assertEquals("目录不存在", msg("delCatalog", "catalogType", "ABILITY", "catalogId", "" + c));
	}

	@Test
	public void tenantUserSeesOnlyCatalogsOfItsTenant() throws Exception {
		long mine = add("TENANT", 0, "mine", "secTenantId", "7");
		add("TENANT", mine, "sub");
		add("TENANT", 0, "other", "secTenantId", "8");
		// With NEED_TENANT Y, the tenant-7 user sees only the root created with secTenantId 7,
		// together with its child; the root for 8 is left out.
		JSONArray tree = call("CatalogAction", "getCatalog", "catalogType", "TENANT", "NEED_TENANT", "Y").getJSONArray("DATAS");
		assertEquals(1, tree.size());
		assertEquals("sub", tree.getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("CATALOG_NAME"));
		assertEquals(2, call("CatalogAction", "reloadCatalog", "catalogType", "TENANT").getIntValue("TOTAL"));
	}

	@Test
	public void pagesContentsOfCatalog() throws Exception {
		long a = add("ABILITY", 0, "A");
		for (int i = 1; i <= 5; i++) {
			// Five abilities are linked to A, but only ability 5 has status E, so four remain
			// visible.
			sql("insert into BP_ABILITY (ABILITY_ID, ABILITY_NAME, ABILITY_CATALOG_ID, STATUS) values (" + i + ", 'ab" + i
					+ "', " + a + ", '" + (i == 5 ? "E" : "U") + "')");
		}
		// Page 2 of size 3 over the four visible abilities holds only the fourth, ability 4, so
		// TOTAL is 4.
		JSONObject page = call("CatalogAction", "getChildrenAbilityCatalog", "catalogId", "" + a, "page", "2", "pageSize", "3");
		assertEquals(4, page.getIntValue("TOTAL"));
		assertEquals(4, page.getJSONArray("DATAS").getJSONObject(0).getIntValue("ABILITY_ID"));
		// The name filter "b2" matches ab2 as a substring.
		assertEquals(1, call("CatalogAction", "getChildrenAbilityCatalog", "catalogId", "" + a, "catalogName", "b2")
				.getIntValue("TOTAL"));
		JSONObject cats = call("CatalogAction", "findAbilityCatalogs", "page", "1", "pageSize", "10");
		assertEquals(4, cats.getJSONArray("DATAS").getJSONObject(0).getJSONArray("abilityList").size());

		long s = add("SCENARIO", 0, "S");
		// Three scenarios are linked to S, but s3 has status E, so two count. Page 2 of size 1
		// then holds s2.
		sql("insert into BP_SCENARIO (SCENARIO_ID, NAME, STATUS) values (1, 's1', 'U'), (2, 's2', 'U'), (3, 's3', 'E')",
				"insert into BP_CATALOG_SCENARIOS values (" + s + ", 1), (" + s + ", 2), (" + s + ", 3)");
		JSONObject sc = call("CatalogAction", "getChildrenScenarioCatalog", "catalogId", "" + s, "page", "2", "pageSize", "1");
		assertEquals(2, sc.getIntValue("TOTAL"));
		assertEquals("s2", sc.getJSONArray("DATAS").getJSONObject(0).getString("NAME"));
		// A catalog with linked scenarios cannot be deleted.
		assertEquals("该目录下存在场景，不能删除", msg("delCatalog", "catalogType", "SCENARIO", "catalogId", "" + s));
	}
}
