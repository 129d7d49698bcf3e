/*
 * Tests the hot-load action's server, process and class listings and how it records hot-load
 * requests, on rows rebuilt before each test. Instance aos-a has processes a-p1 and a-p2 in state
 * U and a-p3 in state E; instance aos-b, in state E, has b-p1. A hot-load call writes one waiting
 * request row per targeted running process, and the refused calls write none.
 */
package com.jalnovia.bp.action;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import com.ai.appframe2.common.DataStore;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.bp.ActionTestBase;

public class HotLoadActionTest extends ActionTestBase {
	@Before
	public void servers() throws Exception {
		sql("delete from BP_ABILITY_OP_SERVER", "delete from BP_ABILITY_OP_PROCESS", "delete from BP_ABILITY_OP_CLASS",
				"delete from BP_HOT_LOAD_REQUEST",
				"insert into BP_ABILITY_OP_SERVER (INSTANCE_ID, INSTANCE_NAME, STATUS) values (1, 'aos-a', 'U'), (2, 'aos-b', 'E')",
				"insert into BP_ABILITY_OP_PROCESS (PROCESS_ID, INSTANCE_ID, PROCESS_NAME, STATUS) values "
						+ "(11, 1, 'a-p1', 'U'), (12, 1, 'a-p2', 'U'), (13, 1, 'a-p3', 'E'), (21, 2, 'b-p1', 'U')",
				"insert into BP_ABILITY_OP_CLASS (PROCESS_ID, CLASS_CODE, TENANT_PACKAGE_ID) values "
						+ "(11, 'com.t.B', 5), (11, 'com.t.A', 5), (12, 'com.t.C', 6)");
	}

	/**
	 * Type 1 targets one named process and type 2 every running process of the instance, which the
	 * tests call with a null process name.
	 */
	private JSONObject hotLoad(String type, String instance, String process) throws Exception {
		return call("HotLoadAction", "hotLoading", "type", type, "instanceName", instance, "processName", process);
	}

	@Test
	public void listsFilteredAndPaged() throws Exception {
		// The name filter aos matches both instances; page 2 of size 1 holds the second, aos-b.
		JSONObject all = call("HotLoadAction", "getAbilityOpServerList", "instanceName", "aos", "page", "2", "pageSize", "1");
		assertEquals(2, all.getIntValue("TOTAL"));
		assertEquals("aos-b", all.getJSONArray("DATAS").getJSONObject(0).getString("INSTANCE_NAME"));
		JSONObject used = call("HotLoadAction", "getAbilityOpServerList", "status", "U");
		// PROCESS_COUNT counts all three processes of aos-a, including a-p3 in state E.
		assertEquals(3, used.getJSONArray("DATAS").getJSONObject(0).getIntValue("PROCESS_COUNT"));
		JSONObject procs = call("HotLoadAction", "getAbilityOpServerInfo", "instanceName", "aos-a", "status", "U",
				"processName", "p", "page", "1", "pageSize", "1");
		assertEquals(2, procs.getIntValue("TOTAL"));
		assertEquals("a-p1", procs.getJSONArray("DATAS").getJSONObject(0).getString("PROCESS_NAME"));
		JSONObject classes = call("HotLoadAction", "getHotLoadClassCode", "processName", "a-p1");
		assertEquals(2, classes.getIntValue("TOTAL"));
		// Classes come back ordered by code, so com.t.A precedes com.t.B even though B was
		// inserted first.
		assertEquals("com.t.A", classes.getJSONArray("DATAS").getJSONObject(0).getString("CLASS_CODE"));
	}

	@Test
	public void recordsOneRequestPerRunningProcess() throws Exception {
		assertEquals(1, hotLoad("1", "aos-a", "a-p2").getIntValue("TOTAL"));
		// Only a-p1 and a-p2 are running, giving 2.
		assertEquals(2, hotLoad("2", "aos-a", null).getIntValue("TOTAL"));
		assertEquals(3, DataStore.count("select * from BP_HOT_LOAD_REQUEST where STATUS = 'W' and INSTANCE_ID = 1", null));
		// a-p2 was targeted by both calls.
		assertEquals(2, DataStore.count("select * from BP_HOT_LOAD_REQUEST where PROCESS_ID = 12", null));
		assertEquals("进程<a-p3>不存在或未运行", hotLoad("1", "aos-a", "a-p3").getString("RESULT_MSG"));
		assertEquals("进程<b-p1>不存在或未运行", hotLoad("1", "aos-a", "b-p1").getString("RESULT_MSG"));
		assertEquals("实例<aos-x>不存在", hotLoad("2", "aos-x", null).getString("RESULT_MSG"));
		// The three refusals added no rows.
		assertEquals(3, DataStore.count("select * from BP_HOT_LOAD_REQUEST", null));
	}
}
