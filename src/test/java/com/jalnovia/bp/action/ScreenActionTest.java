/*
 * Checks the statistics that ScreenAction returns for the home page and scenario screens against a
 * small known dataset. The @Before method empties the tables these queries read. It then inserts
 * tenants, abilities, scenarios, domains and daily run counts, some in state 'E' and some dated
 * eight days back, so each expected figure shows which rows a query leaves out. Each test calls an
 * action method through screen and flattens the JSON reply with rows or values into one space- and
 * bar-separated string, so a single assertEquals compares a whole result.
 */
package com.jalnovia.bp.action;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.bp.ActionTestBase;

public class ScreenActionTest extends ActionTestBase {
	/**
	 * Builds an SQL date literal relative to the run date, e.g. day(1) is yesterday as DATE
	 * 'yyyy-MM-dd', so the run counts keep the same age whenever the test runs.
	 */
	private static String day(int daysAgo) {
		return "DATE '" + LocalDate.now().minusDays(daysAgo) + "'";
	}

	private JSONObject screen(String method, String... nameValues) throws Exception {
		return call("ScreenAction", method, nameValues);
	}

	/** The values of keys in each row, space separated, rows separated by "|". */
	private static String rows(JSONArray rows, String... keys) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < rows.size(); i++) {
			s.append(i > 0 ? "|" : "").append(values(rows.getJSONObject(i), keys));
		}
		return s.toString();
	}

	private static String values(JSONObject row, String... keys) {
		StringBuilder s = new StringBuilder();
		for (String key : keys) {
			// A missing key yields null, which StringBuilder appends as the text "null", so an
			// absent column still shows up in the compared string.
			s.append(s.length() > 0 ? " " : "").append(row.getString(key));
		}
		return s.toString();
	}

	@Before
	public void rows() throws Exception {
		// Ids are grouped by table (tenants 1x, abilities 3x, scenarios 4x, domains 5x) so the
		// joins behind each expected figure can be traced by hand.
		sql("delete from BP_TENANT", "delete from BP_ABILITY", "delete from BP_TENANT_ABILITY", "delete from BP_ABILITY_RUN_DAY",
				"delete from BP_SCENARIO", "delete from BP_SCENARIO_ABILITY", "delete from BP_TENANT_SCENARIO", "delete from BP_WORKFLOW_RUN_DAY",
				"delete from BP_BIZ_IDENTIFIER", "delete from BP_BIZ_EXT_IMPL", "delete from BP_DOMAIN", "delete from BP_DOMAIN_SERVICE",
				"delete from BP_ABILITY_SERVICE_RELA", "delete from BP_SCENARIO_CATALOG", "delete from BP_CATALOG_SCENARIOS",
				"insert into BP_TENANT (TENANT_ID, CODE, NAME, STATE) values (11, 'T1', 'T1', 'U'), (12, 'T2', 'T2', 'U'), (13, 'T3', 'T3', 'E')",
				"insert into BP_ABILITY (ABILITY_ID, ABILITY_NAME, TENANT_ID, STATUS) values (31, 'A31', 11, 'U'), (32, 'A32', 12, 'U'), (33, 'A33', 12, 'E')",
				"insert into BP_TENANT_ABILITY (TENANT_ABILITY_ID, TENANT_ID, ABILITY_ID, STATUS) values (1, 11, 31, 'U'), (2, 12, 31, 'U'), (3, 11, 32, 'U')",
				"insert into BP_BIZ_IDENTIFIER (BIZ_ID, TENANT_ABILITY_ID, BIZ_CODE) values (81, 1, 'B1'), (82, 1, 'B2'), (83, 3, 'B3')",
				"insert into BP_BIZ_EXT_IMPL (BIZ_EXT_IMPL_ID, TENANT_ABILITY_ID, BIZ_ID) values (91, 2, 0)",
				"insert into BP_SCENARIO (SCENARIO_ID, CODE, NAME, STATUS) values (41, 'S1', '开户场景', 'U'), (42, 'S2', '销户场景', 'U'), (43, 'S3', '开户旧', 'E')",
				"insert into BP_SCENARIO_ABILITY (SCENARIO_ID, ABILITY_ID) values (41, 31), (41, 32), (41, 33), (42, 32)",
				"insert into BP_TENANT_SCENARIO (TENANT_SCENARIO_ID, TENANT_ID, SCENARIO_ID, STATUS) values (1, 11, 41, 'U'), (2, 12, 41, 'U'),"
						+ " (3, 13, 41, 'U'), (4, 12, 42, 'U')",
				"insert into BP_WORKFLOW_RUN_DAY (RUN_DATE, SCENARIO_CODE, DONE_COUNT, FAIL_COUNT) values (" + day(1) + ", 'S1', 3, 1), ("
						+ day(8) + ", 'S1', 5, 0), (" + day(1) + ", 'S2', 0, 2), (" + day(1) + ", 'S3', 100, 0)",
				"insert into BP_ABILITY_RUN_DAY (RUN_DATE, TENANT_ID, ABILITY_ID, CALL_COUNT, SUCCESS_COUNT, FAIL_COUNT) values ("
						+ day(1) + ", 11, 31, 10, 9, 1), (" + day(8) + ", 11, 32, 7, 7, 0), (" + day(1) + ", 12, 32, 4, 1, 3)",
				"insert into BP_DOMAIN (DOMAIN_ID, DOMAIN_CODE) values (51, 'D1'), (52, 'D2'), (53, 'D3')",
				"insert into BP_DOMAIN_SERVICE (SERVICE_ID, DOMAIN_ID) values (61, 51), (62, 51), (63, 52)",
				"insert into BP_ABILITY_SERVICE_RELA (ABILITY_ID, SERVICE_ID) values (31, 61), (31, 62), (32, 63)",
				"insert into BP_SCENARIO_CATALOG (SCENARIO_CATALOG_ID, NAME) values (71, 'C1')",
				"insert into BP_CATALOG_SCENARIOS (SCENARIO_CATALOG_ID, SCENARIO_ID) values (71, 41), (71, 42)");
	}

	@Test
	public void homePageFiguresOverThePlatform() throws Exception {
		// Tenant, ability and scenario counts are 2 because the third row of each is in state 'E';
		// CALL_COUNT 21 is 10 + 7 + 4, every BP_ABILITY_RUN_DAY row whatever its date.
		assertEquals("2 2 2 2 21", values(screen("findSystemInfo"), "SYSTEM_COUNT", "TENANT_COUNT", "ABILITY_COUNT", "SCENARIO_COUNT", "CALL_COUNT"));
		// Catalog C1 holds S1 and S2, and its 11 runs are S1's 3+1+5+0 plus S2's 0+2.
		assertEquals("C1 2 11", rows(screen("findSceUsedByClassify").getJSONArray("DATAS"), "NAME", "SCENARIO_COUNT", "RUN_COUNT"));
		// With TYPE 1 tenant 11's eight-day-old row of 7 calls drops out, leaving T1 10 and T2 4.
		assertEquals("T1 10|T2 4", rows(screen("findTenantUsedNum", "TYPE", "1").getJSONArray("DATAS"), "CODE", "CALL_COUNT"));
		// S1 counts only yesterday's 3+1, and S3, though it has 100 runs, is absent as state 'E'.
		assertEquals("S1 4|S2 2", rows(screen("findBusinessSceneUsedTop", "TYPE", "2").getJSONArray("DATAS"), "CODE", "RUN_COUNT"));
	}

	@Test
	public void successRateOfDeletedScenariosLeftOut() throws Exception {
		// With TYPE 1 only yesterday counts: done 3+0, failed 1+2, so 3 of 6 gives 50.00.
		assertEquals("3 3 6 50.00", values(screen("findBusinessUsedSuccessRate", "TYPE", "1"), "DONE_COUNT", "FAIL_COUNT", "RUN_COUNT", "SUCCESS_RATE"));
		// Without TYPE the older S1 row joins in: done 3+5+0 = 8, failed 3, and 8/11 = 72.727 is
		// shown as 72.73.
		assertEquals("8 3 11 72.73", values(screen("findBusinessUsedSuccessRate"), "DONE_COUNT", "FAIL_COUNT", "RUN_COUNT", "SUCCESS_RATE"));
	}

	@Test
	public void domainCallsCountAnAbilityOnce() throws Exception {
		// Ability 31 reaches D1 through two services yet its 10 calls count once; D2 gets ability
		// 32's 7+4 = 11, and D3, with no services, still appears with 0, largest first.
		assertEquals("D2 11|D1 10|D3 0", rows(screen("findDomainUsedNum").getJSONArray("DATAS"), "DOMAIN_CODE", "CALL_COUNT"));
		// TYPE 1 drops the eight-day-old 7 calls, so D2 falls to 4 calls with 1 success and ranks
		// below D1.
		assertEquals("D1 10 9|D2 4 1|D3 0 0", rows(screen("findDomainUsedNum", "TYPE", "1").getJSONArray("DATAS"), "DOMAIN_CODE", "CALL_COUNT", "SUCCESS_COUNT"));
	}

	@Test
	public void sceneFiguresByName() throws Exception {
		// The name 开户 also matches S3, which is left out as state 'E'; S1's rate is 3 / (3+1) =
		// 75.00.
		assertEquals("S1 3 1 75.00", rows(screen("findSceneHealth", "TYPE", "1", "scenarioName", "开户").getJSONArray("DATAS"),
				"CODE", "DONE_COUNT", "FAIL_COUNT", "SUCCESS_RATE"));
		// S1 links three abilities, but ability 33 is in state 'E', so it counts 2.
		assertEquals("S1 2|S2 1", rows(screen("findSceneRichness").getJSONArray("DATAS"), "CODE", "ABILITY_COUNT"));
		// Over both dates S1 ran 3+1+5 times; TYPE 1 below keeps only yesterday's 3+1.
		assertEquals("S1 9|S2 2", rows(screen("findSceneHot").getJSONArray("DATAS"), "CODE", "RUN_COUNT"));
		assertEquals("S1 4|S2 2", rows(screen("findSceneHot", "TYPE", "1").getJSONArray("DATAS"), "CODE", "RUN_COUNT"));
		// S1's 3 identifiers are B1 and B2 on tenant ability 1 and B3 on tenant ability 3, and its
		// one extension implementation sits on tenant ability 2. Its tenants are 11 and 12, since
		// 13 is in state 'E'. S2 gets B3 through ability 32.
		assertEquals("S1 3 1 2|S2 1 0 1", rows(screen("findSceneCustomization").getJSONArray("DATAS"), "CODE", "BIZ_COUNT", "EXT_IMPL_COUNT", "TENANT_COUNT"));
		assertEquals("S1 2 9|S2 1 2", rows(screen("findSceneReuse").getJSONArray("DATAS"), "CODE", "TENANT_COUNT", "RUN_COUNT"));
		// A name that matches no scenario must give an empty DATAS array from every scenario
		// query; the method name is the failure message.
		for (String method : new String[] { "findSceneHealth", "findSceneRichness", "findSceneHot", "findSceneCustomization", "findSceneReuse" }) {
			assertEquals(method, 0, screen(method, "scenarioName", "无此场景").getJSONArray("DATAS").size());
		}
	}
}
