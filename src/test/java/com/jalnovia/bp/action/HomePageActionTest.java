/*
 * Tests home-page statistics, messages and notices, plus one monitor query, on a fixed set of rows
 * that every test rebuilds. Dates are written relative to today, so the period filters see
 * yesterday's rows and skip rows eight days old on whatever day the suite runs. Tests log in
 * either as admin, who sees every tenant, or as user hp, bound to tenant 11. They compare the
 * totals each login gets.
 */
package com.jalnovia.bp.action;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.bp.ActionTestBase;
import com.jalnovia.bp.service.impl.HomePageSVImpl;
import com.jalnovia.uspa.common.EncryptFactory;

public class HomePageActionTest extends ActionTestBase {
	/**
	 * Gives an SQL date literal for the day daysAgo before today, in the form DATE 'yyyy-mm-dd'; 1
	 * gives yesterday.
	 */
	private static String day(int daysAgo) {
		return "DATE '" + LocalDate.now().minusDays(daysAgo) + "'";
	}

	@Before
	public void rows() throws Exception {
		// Tenant 11 owns ability 31 and subscribes to 31 and 32; tenant 12 subscribes to 31.
		// Tenant 11 made 10 calls (9 ok) yesterday and 5 (all ok) eight days ago; tenant 12 made 4
		// calls (1 ok) yesterday. S1 (abilities 31 and 32) ran 3 done and 1 failed yesterday,
		// while S2 ran 10 eight days ago. Approval 71 was applied by hp and 72 awaits hp's
		// approval; 73 involves neither.
		sql("delete from BP_TENANT", "delete from BP_ABILITY", "delete from BP_TENANT_ABILITY", "delete from BP_ABILITY_RUN_DAY",
				"delete from BP_SCENARIO", "delete from BP_SCENARIO_ABILITY", "delete from BP_TENANT_SCENARIO",
				"delete from BP_WORKFLOW_RUN_DAY", "delete from BP_APPROVAL", "delete from BP_NOTICE",
				"delete from SEC_USER where USER_ID = 11501", "delete from SEC_TENANT_USER_RELA where USER_ID = 11501",
				"insert into SEC_USER (USER_ID, USER_CODE, USER_NAME, PASSWORD, USER_TYPE, STATE, ERR_NUM) values (11501, 'hp', 'HP', '"
						+ EncryptFactory.getIEncrypt().encrypt("pw") + "', 'tenant', 'U', 0)",
				"insert into SEC_TENANT_USER_RELA (TENANT_USER_RELA_ID, USER_ID, TENANT_ID, STATE) values (11601, 11501, 11, 'U')",
				"insert into BP_TENANT (TENANT_ID, CODE, NAME, STATE) values (11, 'T1', 'T1', 'U'), (12, 'T2', 'T2', 'U')",
				"insert into BP_ABILITY (ABILITY_ID, ABILITY_NAME, TENANT_ID, STATUS, RUN_STATUS) values "
						+ "(31, 'A31', 11, 'U', 'U'), (32, 'A32', 12, 'U', 'S'), (33, 'A33', 12, 'P', 'U')",
				"insert into BP_TENANT_ABILITY (TENANT_ABILITY_ID, TENANT_ID, ABILITY_ID, STATUS) values (1, 11, 31, 'U'), (2, 12, 31, 'U'), (3, 11, 32, 'U')",
				"insert into BP_ABILITY_RUN_DAY (RUN_DATE, TENANT_ID, ABILITY_ID, CALL_COUNT, SUCCESS_COUNT, FAIL_COUNT) values ("
						+ day(1) + ", 11, 31, 10, 9, 1), (" + day(8) + ", 11, 31, 5, 5, 0), (" + day(1) + ", 12, 31, 4, 1, 3)",
				"insert into BP_SCENARIO (SCENARIO_ID, CODE, NAME, STATUS) values (41, 'S1', 'S1', 'U'), (42, 'S2', 'S2', 'U')",
				"insert into BP_SCENARIO_ABILITY (SCENARIO_ID, ABILITY_ID) values (41, 31), (41, 32)",
				"insert into BP_TENANT_SCENARIO (TENANT_SCENARIO_ID, TENANT_ID, SCENARIO_ID, STATUS) values (1, 11, 41, 'U'), (2, 12, 42, 'U')",
				"insert into BP_WORKFLOW_RUN_DAY (RUN_DATE, SCENARIO_CODE, DONE_COUNT, FAIL_COUNT) values (" + day(1) + ", 'S1', 3, 1), ("
						+ day(8) + ", 'S2', 10, 0)",
				"insert into BP_APPROVAL (APPROVAL_ID, APPROVAL_TYPE, APPLY_OP_ID, APPROVAL_OP_ID, STATUS, IS_READ, APPLY_DATE) values "
						+ "(71, 'TENANT_APPLY', 11501, 1, 'W', 'N', " + day(2) + "), (72, 'SCENARIO_APPLY', 1, 11501, 'W', 'N', " + day(1)
						+ "), (73, 'SCENARIO_APPLY', 1, 2, 'W', 'N', " + day(1) + ")");
	}

	@Test
	public void periodBounds() {
		Map p = new HashMap();
		// An empty period type adds no condition and sets no bounds.
		assertEquals("", HomePageSVImpl.period("D", "", p));
		// Type 2 covers the last seven days: P_FROM is seven days ago and P_TO is today, which the
		// strict bound excludes.
		assertEquals(" and D >= :P_FROM and D < :P_TO", HomePageSVImpl.period("D", "2", p));
		assertEquals(java.sql.Date.valueOf(LocalDate.now().minusDays(7)), p.get("P_FROM"));
		assertEquals(java.sql.Date.valueOf(LocalDate.now()), p.get("P_TO"));
		// Type 1 moves P_FROM to yesterday in the same map.
		HomePageSVImpl.period("D", "1", p);
		assertEquals(java.sql.Date.valueOf(LocalDate.now().minusDays(1)), p.get("P_FROM"));
	}

	@Test
	public void systemInfoForAdministratorTenantUserAndNobody() throws Exception {
		assertEquals("用户id不存在!", call("HomePageAction", "findSystemInfo").getString("RESULT_MSG"));
		login("admin", "bpAdmin2026");
		JSONObject all = call("HomePageAction", "findSystemInfo");
		// Admin totals: 2 tenants, all 3 ability rows including 33 whose STATUS is P, 2 scenarios,
		// and 10+5+4 = 19 calls.
		assertEquals("2 3 2 19", all.getString("TENANT_COUNT") + " " + all.getString("ABILITY_COUNT") + " "
				+ all.getString("SCENARIO_COUNT") + " " + all.getString("CALL_COUNT"));
		login("hp", "pw");
		JSONObject mine = call("HomePageAction", "findSystemInfo");
		// hp sees only tenant 11: 1 tenant, its 2 subscribed abilities, scenario S1 and 10+5 = 15
		// calls.
		assertEquals("1 2 1 15", mine.getString("TENANT_COUNT") + " " + mine.getString("ABILITY_COUNT") + " "
				+ mine.getString("SCENARIO_COUNT") + " " + mine.getString("CALL_COUNT"));
	}

	@Test
	public void tenantUseOverPeriods() throws Exception {
		login("admin", "bpAdmin2026");
		JSONArray week = call("HomePageAction", "findTenantUsedNum", "TYPE", "2").getJSONArray("DATAS");
		assertEquals(2, week.size());
		JSONObject t1 = week.getJSONObject(0);
		// For T1 there are 10 calls, because the eight-day-old 5 falls outside the week. There are
		// 2 subscriptions: 31 with RUN_STATUS U counts as enabled and 32 with S as suspended.
		assertEquals("T1 10 2 1 1", t1.getString("CODE") + " " + t1.getString("CALL_COUNT") + " " + t1.getString("SUBSCRIBE_COUNT")
				+ " " + t1.getString("ENABLED_COUNT") + " " + t1.getString("SUSPENDED_COUNT"));
		// Without TYPE every day counts, giving 10+5 = 15 for the first row.
		assertEquals(15, call("HomePageAction", "findTenantUsedNum").getJSONArray("DATAS").getJSONObject(0).getIntValue("CALL_COUNT"));
	}

	@Test
	public void scenarioTopOrderFollowsPeriod() throws Exception {
		login("admin", "bpAdmin2026");
		JSONArray yesterday = call("HomePageAction", "findBusinessSceneUsedTop", "TYPE", "1").getJSONArray("DATAS");
		// Yesterday S1 counts 3 done plus 1 failed = 4 and S2 counts none; over all time, S2's 10
		// puts it first.
		assertEquals("S1 4 S2 0", yesterday.getJSONObject(0).getString("CODE") + " " + yesterday.getJSONObject(0).getString("RUN_COUNT")
				+ " " + yesterday.getJSONObject(1).getString("CODE") + " " + yesterday.getJSONObject(1).getString("RUN_COUNT"));
		assertEquals("S2", call("HomePageAction", "findBusinessSceneUsedTop").getJSONArray("DATAS").getJSONObject(0).getString("CODE"));
	}

	@Test
	public void successRateWithAndWithoutCalls() throws Exception {
		login("hp", "pw");
		JSONArray rates = call("HomePageAction", "getCallAbilitySuccessRateByBranch").getJSONArray("DATAS");
		// For tenant 11, ability 31 succeeded 9+5 = 14 of 10+5 = 15 calls, which is 93.33 percent;
		// ability 32 has no calls and reports 0.
		assertEquals("31 93.33", rates.getJSONObject(0).getString("ABILITY_ID") + " " + rates.getJSONObject(0).getString("SUCCESS_RATE"));
		assertEquals("32 0", rates.getJSONObject(1).getString("ABILITY_ID") + " " + rates.getJSONObject(1).getString("SUCCESS_RATE"));
	}

	@Test
	public void monitorOfScenarioForTenantAndAll() throws Exception {
		login("hp", "pw");
		JSONObject mine = call("MonitorAction", "findListAbilityMonitorInfoByScenarioCode", "scenarioCode", "S1", "page", "1", "pageSize", "1");
		// Page size 1 still reports both abilities of S1 in TOTAL; the row shows tenant 11's 15
		// calls and 14 successes.
		assertEquals(2, mine.getIntValue("TOTAL"));
		assertEquals("15 14", mine.getJSONArray("DATAS").getJSONObject(0).getString("CALL_COUNT") + " "
				+ mine.getJSONArray("DATAS").getJSONObject(0).getString("SUCCESS_COUNT"));
		JSONObject all = call("HomePageAction", "findListAbilityMonitorInfoByScenarioCode", "scenarioCode", "S1");
		// The home-page variant sums every tenant: 10+5+4 = 19.
		assertEquals(19, all.getJSONArray("DATAS").getJSONObject(0).getIntValue("CALL_COUNT"));
	}

	@Test
	public void messagesListedAndMarkedRead() throws Exception {
		login("hp", "pw");
		JSONObject list = call("HomePageAction", "getMessageList", "page", "1", "pageSize", "10");
		// hp's messages are 71 (applied by hp) and 72 (awaiting hp); 72, applied a day later,
		// comes first.
		assertEquals(2, list.getIntValue("TOTAL"));
		assertEquals(72, list.getJSONArray("DATAS").getJSONObject(0).getIntValue("APPROVAL_ID"));
		assertEquals(1, call("HomePageAction", "getMessageList", "type", "TENANT_APPLY").getIntValue("TOTAL"));
		// TOTAL is the number of messages marked read.
		assertEquals(2, call("HomePageAction", "setMessageRead", "approvalIds", "71,72").getIntValue("TOTAL"));
		assertEquals("Y", call("HomePageAction", "getMessageTop5").getJSONArray("DATAS").getJSONObject(1).getString("IS_READ"));
	}

	@Test
	public void noticeAddedListedChangedDeleted() throws Exception {
		login("admin", "bpAdmin2026");
		// rows() emptied BP_NOTICE, so this is the only notice the list and top-five calls can
		// return.
		String id = call("HomePageAction", "addNotice", "noticeTitle", "停机公告", "noticeContent", "c", "validDate", "2020-01-01").getString("NOTICE_ID");
		assertEquals(1, call("HomePageAction", "getNoticeList", "noticeTitle", "停机").getIntValue("TOTAL"));
		call("HomePageAction", "modifyNotice", "noticeId", id, "noticeTitle", "升级公告");
		JSONObject top = call("HomePageAction", "getNoticeAndMessageTop5");
		assertEquals("升级公告", top.getJSONArray("NOTICE_DATAS").getJSONObject(0).getString("NOTICE_TITLE"));
		assertEquals("1", call("HomePageAction", "deleteNotice", "noticeId", id).getString("RESULT_CODE"));
		assertEquals(0, call("HomePageAction", "getNoticeList").getIntValue("TOTAL"));
		// Deleting the same id again reports RESULT_CODE 0.
		assertEquals("0", call("HomePageAction", "deleteNotice", "noticeId", id).getString("RESULT_CODE"));
	}
}
