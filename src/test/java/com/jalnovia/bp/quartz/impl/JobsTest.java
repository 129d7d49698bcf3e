/*
 * Runs four Quartz jobs, three against database rows and one against Redis, checking what each
 * writes. clean empties every table the tests touch both before and after each test. insert binds
 * values as :V0, :V1 and so on and turns Long values into times offset from TODAY. twice runs a
 * job two times with a null context, so the expected counts hold only if a second run adds
 * nothing. Each test inserts source rows, runs a job and reads the target table back.
 */
package com.jalnovia.bp.quartz.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.quartz.Job;

import com.ai.appframe2.common.DataContainer;
import com.ai.appframe2.common.DataStore;

import redis.clients.jedis.Jedis;

public class JobsTest {
	/**
	 * The TO bound of the job's own yesterday window, read once, so every offset lines up with the
	 * window the job uses.
	 */
	private static final long TODAY = ((Timestamp) SyncYesterdayAbiRunCountJob.yesterday().get("TO")).getTime();

	@Before
	@After
	public void clean() throws Exception {
		for (String t : "BP_ABILITY_CALL_LOG BP_ABILITY_RUN_DAY VM_WF BP_WORKFLOW_RUN_DAY BP_ABILITY BP_ABILITY_SERVICE_RELA BP_DOMAIN_SERVICE CSF_SRV_SERVICE_INFO CSF_SRV_SERVICE_PARAM".split(" ")) {
			DataStore.execute("delete from " + t, null);
		}
	}

	private static void insert(String sql, Object... values) throws Exception {
		Map p = new HashMap();
		for (int i = 0; i < values.length; i++) {
			// Only Long values become Timestamps; Integers and Strings bind as they are, so time
			// offsets must be longs, e.g. -1L.
			p.put("V" + i, values[i] instanceof Long ? new Timestamp(TODAY + (Long) values[i]) : values[i]);
		}
		DataStore.execute(sql, p);
	}

	private static DataContainer[] rows(String sql) throws Exception {
		return DataStore.query(sql, null, -1, -1);
	}

	private static void twice(Job job) throws Exception {
		job.execute(null);
		job.execute(null);
	}

	@Test
	public void countsYesterdaysCallsOnce() throws Exception {
		long day = 86400000L;
		// Tenant 1 has calls at TODAY - day (Y), TODAY - 1 (N), TODAY (Y) and TODAY - day - 1 (Y);
		// only the first two lie in [TODAY - day, TODAY), giving 2 calls, 1 success, 1 failure,
		// last at TODAY - 1. Tenant 2's mid-window call is its only one.
		Object[][] calls = { { 1, -day, "Y" }, { 1, -1L, "N" }, { 1, 0L, "Y" }, { 1, -day - 1, "Y" }, { 2, -day / 2, "Y" } };
		for (Object[] c : calls) {
			insert("insert into BP_ABILITY_CALL_LOG (TENANT_ID, ABILITY_ID, CALL_TIME, IS_SUCCESS) values (:V0, 7, :V1, :V2)", c);
		}
		twice(new SyncYesterdayAbiRunCountJob());
		DataContainer[] days = rows("select * from BP_ABILITY_RUN_DAY order by TENANT_ID");
		assertEquals(2, days.length);
		assertEquals("2 1 1", days[0].get("CALL_COUNT") + " " + days[0].get("SUCCESS_COUNT") + " " + days[0].get("FAIL_COUNT"));
		assertEquals(new Timestamp(TODAY - 1), days[0].getAsDateTime("LAST_CALL_TIME"));
		assertEquals(1, days[1].getAsLong("CALL_COUNT"));
	}

	@Test
	public void sumsYesterdaysWorkflowsOnce() throws Exception {
		// W1 and W2 (state 3) count as done and W3 (state 99) as failed; W4 falls after TODAY and
		// W5's state 5 counts as neither, giving one S1 row of 2 and 1.
		Object[][] wfs = { { "W1", 3, -5L }, { "W2", 3, -6L }, { "W3", 99, -7L }, { "W4", 3, 1L }, { "W5", 5, -8L } };
		for (Object[] w : wfs) {
			insert("insert into VM_WF (WORKFLOW_ID, TEMPLATE_TAG, STATE, STATE_DATE) values (:V0, 'S1', :V1, :V2)", w);
		}
		twice(new SyncYesterdayWorkflowLogJob());
		DataContainer[] days = rows("select * from BP_WORKFLOW_RUN_DAY");
		assertEquals(1, days.length);
		assertEquals("S1 2 1", days[0].get("SCENARIO_CODE") + " " + days[0].get("DONE_COUNT") + " " + days[0].get("FAIL_COUNT"));
	}

	@Test
	public void activeServicesBecomeAbilitiesThatFollowTheirStatus() throws Exception {
		// Services SA and SC are in state U and SB in state P; only SA has a BP_DOMAIN_SERVICE
		// row, and abilities SB and SC already exist.
		insert("insert into CSF_SRV_SERVICE_INFO (SERVICE_ID, SERVICE_CODE, STATUS) values (1, 'SA', 'U'), (2, 'SB', 'P'), (3, 'SC', 'U')");
		insert("insert into BP_DOMAIN_SERVICE (SERVICE_ID, SERVICE_CODE, SERVICE_NAME, DESCRIPTION, STATUS) values (9, 'SA', '开户', 'd', 'U')");
		insert("insert into BP_ABILITY (ABILITY_ID, ABILITY_CODE, ABILITY_NAME, RUN_STATUS) values (1, 'SB', 'b', 'U'), (2, 'SC', 'c', 'E')");
		twice(new SyncBmgAbilityJob());
		DataContainer[] abilities = rows("select * from BP_ABILITY order by ABILITY_CODE");
		assertEquals(3, abilities.length);
		// SA becomes a new ability whose name and description come from its domain service; SB's
		// service is not in state U, so it stays unlinked while SC gains its service code.
		assertEquals("SA 开户 d SA", abilities[0].get("ABILITY_CODE") + " " + abilities[0].get("ABILITY_NAME") + " "
				+ abilities[0].get("DESCRIPTION") + " " + abilities[0].get("SERVICE_CODE"));
		assertNull(abilities[1].get("SERVICE_CODE"));
		assertEquals("SC", abilities[2].get("SERVICE_CODE"));
		assertEquals(abilities[0].get("ABILITY_ID"), rows("select * from BP_ABILITY_SERVICE_RELA where SERVICE_ID = 9")[0].get("ABILITY_ID"));
		// One relation row, linking service 9 to the new ability.
		assertEquals(1, rows("select * from BP_ABILITY_SERVICE_RELA").length);

		// Links SB to its state-P service and sets SA's service to E, so run status follows
		// service status: SA and SB go to E, and SC, whose service is U, goes from E to U.
		insert("update BP_ABILITY set SERVICE_CODE = 'SB' where ABILITY_CODE = 'SB'");
		insert("update CSF_SRV_SERVICE_INFO set STATUS = 'E' where SERVICE_CODE = 'SA'");
		twice(new SyncBmgAbilityRunControlJob());
		assertEquals("E E U", runStatus());
	}

	private static String runStatus() throws Exception {
		StringBuilder s = new StringBuilder();
		for (DataContainer a : rows("select RUN_STATUS from BP_ABILITY order by ABILITY_CODE")) {
			s.append(s.length() == 0 ? "" : " ").append(a.get("RUN_STATUS"));
		}
		return s.toString();
	}

	@Test
	public void domainServicesInRedis() throws Exception {
		insert("insert into BP_DOMAIN_SERVICE (SERVICE_ID, SERVICE_CODE, DESCRIPTION, STATUS) values (1, 'D1', '查询', 'U'), (2, 'D2', 'x', 'P'), (3, 'D3', null, 'U')");
		// A stale key is set first; after the job only D1 and D3, the services in state U, remain,
		// so OLD is removed.
		String prefix = SyncBmgDomainServiceRedisJob.KEY_PREFIX;
		try (Jedis jedis = SyncBmgDomainServiceRedisJob.jedis()) {
			jedis.set(prefix + "OLD", "x");
			twice(new SyncBmgDomainServiceRedisJob());
			// Sorted through a TreeSet since keys returns a set in no fixed order.
			assertEquals("[" + prefix + "D1, " + prefix + "D3]", new java.util.TreeSet<String>(jedis.keys(prefix + "*")).toString());
			assertEquals("查询", jedis.get(prefix + "D1"));
			// D3's null description is stored as an empty string, and D2, in state P, gets no key.
			assertEquals("", jedis.get(prefix + "D3"));
		}
	}
}
