/*
 * Tests the scenario action from end to end: saving and updating scenarios, tags, online and
 * offline states, tenant subscription, SQL export and SDK download. Before each test the scenario
 * tables are emptied. A user of tenant 6601, a second tenant 6602, two abilities and a catalog are
 * then upserted, and the user is put straight into the session instead of logging in. Every
 * scenario is saved through one helper with the same catalog, abilities, channels and process XML,
 * so later assertions rely on those values.
 */
package com.jalnovia.bp.action;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;
import java.util.jar.JarInputStream;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONObject;
import com.jalnovia.bp.ActionTestBase;
import com.jalnovia.uspa.common.service.impl.UserInfo;

public class ScenarioActionTest extends ActionTestBase {
	@Before
	public void rows() throws Exception {
		// merge ... key is H2's upsert, so the fixed rows can be written again on every run
		// without duplicate-key errors; only the tenant-user link is deleted and inserted anew.
		sql("delete from BP_SCENARIO", "delete from BP_CATALOG_SCENARIOS", "delete from BP_SCENARIO_ABILITY",
				"delete from BP_SCENARIO_TAG", "delete from BP_TENANT_SCENARIO", "delete from SEC_TENANT_USER_RELA where USER_ID = 6501",
				"merge into SEC_USER (USER_ID, USER_CODE, STATE) key (USER_ID) values (6501, 'scenario.user', 'U')",
				"insert into SEC_TENANT_USER_RELA (TENANT_USER_RELA_ID, USER_ID, TENANT_ID, SEC_TENANT_ID, STATE) values (6501, 6501, 6601, 6701, 'U')",
				"merge into BP_TENANT (TENANT_ID, CODE, NAME) key (TENANT_ID) values (6602, 'T6602', '租户乙')",
				"merge into BP_ABILITY (ABILITY_ID, ABILITY_CODE, ABILITY_NAME) key (ABILITY_ID) values (6901, 'ab.query', '查询'), (6902, 'ab.order', '下单')",
				"merge into BP_SCENARIO_CATALOG (SCENARIO_CATALOG_ID, NAME) key (SCENARIO_CATALOG_ID) values (6801, '营销')");
		// Only the user id is set on the session user.
		UserInfo user = new UserInfo();
		user.setUserId(6501L);
		session.setAttribute("USER_INFO", user);
	}

	/**
	 * Saves with catalog 6801, abilities ab.query and ab.order, channels APP and WEB, and a
	 * process XML whose attribute holds a semicolon, which the export test checks survives. The
	 * server's message is the assertion text, so a failed save shows why. Returns the new
	 * SCENARIO_ID.
	 */
	private String save(String code, String name, String tags) throws Exception {
		JSONObject saved = c("saveScenario", "code", code, "name", name, "catalogId", "6801", "tags", tags,
				"abilityCodes", "ab.query,ab.order", "authChannels", "APP,WEB", "processXml", "<process name='a;b'/>");
		assertEquals(saved.getString("RESULT_MSG"), "1", saved.getString("RESULT_CODE"));
		return saved.getJSONObject("DATAS").getString("SCENARIO_ID");
	}

	private JSONObject c(String method, String... nameValues) throws Exception {
		return call("ScenarioAction", method, nameValues);
	}

	private JSONObject scenario(String id) throws Exception {
		return c("findScenarioById", "scenarioId", id).getJSONObject("DATAS");
	}

	@Test
	public void savesListsFindsAndUpdates() throws Exception {
		String id = save("SC1", "开户场景", "a,b");
		save("SC2", "销户场景", "b");
		assertEquals("场景编码已存在！", c("saveScenario", "code", "SC1", "name", "x").getString("RESULT_MSG"));
		JSONObject page = c("listScenarios", "page", "1", "pageSize", "1");
		assertEquals(2, page.getIntValue("TOTAL"));
		assertEquals(1, page.getJSONArray("DATAS").size());
		// Tag filter a matches only SC1; the search 销户 within catalog 6801 matches only SC2.
		assertEquals(1, c("listScenarios", "tags", "a").getIntValue("TOTAL"));
		assertEquals(1, c("listScenarios", "search", "销户", "catalogId", "6801").getIntValue("TOTAL"));
		assertEquals("营销", scenario(id).getString("CATALOG_NAME"));
		assertEquals("a,b", scenario(id).getString("TAGS"));

		// Updating to another scenario's code is refused; an update with tags c replaces a,b
		// rather than adding to them.
		assertEquals("场景编码已存在！", c("updateScenario", "scenarioId", id, "code", "SC2", "name", "n")
				.getString("RESULT_MSG"));
		assertEquals("1", c("updateScenario", "scenarioId", id, "code", "SC1B", "name", "新开户", "tags", "c")
				.getString("RESULT_CODE"));
		assertEquals("SC1B", scenario(id).getString("CODE"));
		assertEquals("c", scenario(id).getString("TAGS"));

		assertEquals(2, c("listAbilityByScenarioId", "scenarioId", id).getIntValue("TOTAL"));
		// Saving the XML again with only ab.query drops the link to ab.order, leaving SC2 as the
		// only scenario for ability 6902.
		c("updateScenarioXml", "scenarioId", id, "processXml", "<p/>", "abilityCodes", "ab.query");
		assertEquals(1, c("listAbilityByScenarioId", "scenarioId", id).getIntValue("TOTAL"));
		assertEquals(1, c("getScenarioinfoByAbilityId", "abilityId", "6902").getIntValue("TOTAL"));
		// With no abilityId nothing matches.
		assertEquals(0, c("getScenarioinfoByAbilityId").getIntValue("TOTAL"));
		assertEquals("1", c("delScenario", "scenarioId", id).getString("RESULT_CODE"));
		assertEquals(1, c("listScenarios").getIntValue("TOTAL"));
	}

	@Test
	public void tagsAreCheckedInTenantAndStatusChangesOnlyFromOppositeState() throws Exception {
		String id = save("SC1", "开户场景", "a");
		String other = save("SC2", "销户场景", "b");
		// Tag a is held by SC1 in the same tenant, so SC2 may not take it; SC1 itself may.
		assertEquals("该租户下已存在相同标签！", c("checkTags", "scenarioId", other, "tag", "a").getString("RESULT_MSG"));
		assertEquals("1", c("checkTags", "scenarioId", id, "tag", "a").getString("RESULT_CODE"));
		// Adding z,y to b and then removing y leaves b,z; modScenarioTag then replaces the whole
		// list with q.
		c("addScenarioTag", "scenarioId", other, "tags", "z,y");
		c("delScenarioTag", "scenarioId", other, "tag", "y");
		assertEquals("b,z", scenario(other).getString("TAGS"));
		c("modScenarioTag", "scenarioId", other, "tag", "q");
		assertEquals("q", scenario(other).getString("TAGS"));

		// Going online twice or offline twice is refused, so each change works only from the
		// opposite state.
		assertEquals("1", c("onlineScenario", "scenarioId", id).getString("RESULT_CODE"));
		assertEquals("场景已上线，请勿重复上线！", c("onlineScenario", "scenarioId", id).getString("RESULT_MSG"));
		assertEquals(1, c("listScenarios", "status", "U").getIntValue("TOTAL"));
		assertEquals("1", c("offlineScenario", "scenarioId", id).getString("RESULT_CODE"));
		assertEquals("场景未上线，不能下线！", c("offlineScenario", "scenarioId", id).getString("RESULT_MSG"));
	}

	@Test
	public void tenantSubscribesWithChannelNamesAndUnsubscribes() throws Exception {
		String id = save("SC1", "开户场景", "");
		c("onlineScenario", "scenarioId", id);
		// The tenant is offered 1 online scenario it has not subscribed to before subscribing, and
		// 0 after.
		assertEquals(1, c("getUnrelatedScenarioList", "tenantId", "6602").getIntValue("TOTAL"));
		c("saveTenantScenarioBiz", "tenantId", "6602", "scenarioIds", id);
		JSONObject used = c("getTenantScenarioList", "tenantId", "6602", "page", "1", "pageSize", "10");
		// Channel codes APP and WEB come back as their display names, in the saved order.
		assertEquals("手机客户端,网上营业厅", used.getJSONArray("DATAS").getJSONObject(0).getString("CHANNELS"));
		assertEquals(0, c("getUnrelatedScenarioList", "tenantId", "6602").getIntValue("TOTAL"));
		assertEquals(2, c("getTenantScenarioAbilityList", "tenantId", "6602", "scenarioId", id).getIntValue("TOTAL"));
		JSONObject chart = c("getScenarioChart", "scenarioId", id).getJSONObject("DATAS");
		// For a scenario with two abilities the chart has 4 nodes and 3 links.
		assertEquals(4, chart.getJSONArray("nodes").size());
		assertEquals(3, chart.getJSONArray("links").size());

		String tsId = used.getJSONArray("DATAS").getJSONObject(0).getString("TENANT_SCENARIO_ID");
		// Unsubscribing takes the TENANT_SCENARIO_ID from the list, not the scenario id.
		assertEquals("1", c("delTenantScenarioBiz", "tenantScenarioId", tsId).getString("RESULT_CODE"));
		assertEquals(0, c("getTenantScenarioList", "tenantId", "6602").getIntValue("TOTAL"));
	}

	@Test
	public void exportedSqlRecreatesScenarioInEmptySchema() throws Exception {
		String id = save("SC1", "开户场景", "a");
		assertEquals("场景编号不能为空，请确认！", c("exportScenario").getString("RESULT_MSG"));
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(
				callRaw("ScenarioAction", "exportScenario", "scenarioId", id, "code", "SC1").getContentAsByteArray()));
		// A separate in-memory H2 database in Oracle mode gets the schema from the classpath, so
		// it holds only what the export recreates. It is dropped when this connection closes.
		try (Connection c = DriverManager.getConnection("jdbc:h2:mem:scenarioExport;MODE=Oracle"); Statement st = c.createStatement()) {
			st.execute("RUNSCRIPT FROM 'classpath:/sql/schema.sql'");
			int entries = 0;
			// Each entry is read byte by byte until read returns -1 at the entry's end, then run
			// with a single execute call.
			for (; zip.getNextEntry() != null; entries++) {
				ByteArrayOutputStream sql = new ByteArrayOutputStream();
				for (int b; (b = zip.read()) >= 0;) {
					sql.write(b);
				}
				st.execute(sql.toString("UTF-8"));
			}
			assertEquals(4, entries);
			// The subqueries count over the whole fresh schema, so they see only the imported
			// ability links and catalog link. The expected row has the same id and code, the XML
			// with its semicolon intact, tag a, 2 abilities and catalog 6801.
			ResultSet rs = st.executeQuery("select CODE, PROCESS_XML, TAGS, (select count(*) from BP_SCENARIO_ABILITY),"
					+ " (select SCENARIO_CATALOG_ID from BP_CATALOG_SCENARIOS) from BP_SCENARIO where SCENARIO_ID = " + id);
			rs.next();
			assertEquals("SC1|<process name='a;b'/>|a|2|6801",
					rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3) + "|" + rs.getInt(4) + "|" + rs.getLong(5));
		}
	}

	@Test
	public void downloadsSdkJarWithItsCodes() throws Exception {
		save("SC1", "开户场景", "");
		JarInputStream jar = new JarInputStream(new ByteArrayInputStream(callRaw("ScenarioAction", "downloadScenarioSDK",
				"scenarioCode", "SC1", "tenantCode", "T6602", "abilityCode", "ab.query", "sdkType", "java").getContentAsByteArray()));
		// The properties file must be the first jar entry; Properties.load reads the jar stream
		// only to the end of that entry.
		assertEquals("bmg-sdk.properties", jar.getNextJarEntry().getName());
		Properties conf = new Properties();
		conf.load(jar);
		// Each value echoes the request parameter of the same name.
		assertEquals("SC1|T6602|ab.query|java", conf.getProperty("scenarioCode") + "|" + conf.getProperty("tenantCode") + "|"
				+ conf.getProperty("abilityCode") + "|" + conf.getProperty("sdkType"));
		// An unknown scenario code is refused with a JSON message instead of a jar.
		assertEquals("场景不存在！", c("downloadScenarioSDK", "scenarioCode", "NONE").getString("RESULT_MSG"));
	}
}
