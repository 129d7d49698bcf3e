/*
 * Lists registered server instances and their processes page by page, and queues hot-load requests
 * for running processes. The list methods build SQL step by step: filter() adds a clause and binds
 * its value only when the input value is not blank. page() then counts the finished statement and
 * fetches the requested slice. hotLoading checks that the instance exists, selects its processes
 * with STATUS 'U', and inserts one request row with STATUS 'W' for each of them.
 */
package com.jalnovia.bp.service.impl;

import com.ai.appframe2.common.DataContainer;
import com.ai.appframe2.common.DataStore;
import com.jalnovia.bp.service.interfaces.IHotLoadSV;
import com.jalnovia.bp.utils.DateUtils;
import com.jalnovia.bp.utils.PartTool;
import com.jalnovia.uspa.common.utils.WebAppSessionManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * The ability servers register their instances (BP_ABILITY_OP_SERVER), processes (BP_ABILITY_OP_PROCESS)
 * and deployed classes (BP_ABILITY_OP_CLASS), and pick up the requests of BP_HOT_LOAD_REQUEST.
 */
public class HotLoadSVImpl implements IHotLoadSV {
	/**
	 * Joins each process to its server so every row carries INSTANCE_NAME. The WHERE clause is
	 * already open, so callers append further conditions that begin with ' and'.
	 */
	private static final String PROCESSES = "select p.*, s.INSTANCE_NAME from BP_ABILITY_OP_PROCESS p, BP_ABILITY_OP_SERVER s where s.INSTANCE_ID = p.INSTANCE_ID";

	public Map getAbilityOpServerList(Map input) throws Exception {
		Map params = new HashMap();
		// The correlated subquery gives PROCESS_COUNT per instance, which is 0 for a server with
		// no processes. 'where 1 = 1' lets every optional filter start with ' and'.
		StringBuilder sql = new StringBuilder("select s.*, (select count(*) from BP_ABILITY_OP_PROCESS p where p.INSTANCE_ID = s.INSTANCE_ID) PROCESS_COUNT from BP_ABILITY_OP_SERVER s where 1 = 1");
		// The instance name is matched as a trimmed substring, so ' srv ' is bound as '%srv%'.
		// Status must match exactly.
		filter(sql, params, input, "instanceName", " and s.INSTANCE_NAME like :instanceName", true);
		filter(sql, params, input, "status", " and s.STATUS = :status", false);
		return page(sql.append(" order by s.INSTANCE_NAME").toString(), params, input);
	}

	public Map getAbilityOpServerInfo(Map input) throws Exception {
		Map params = new HashMap();
		StringBuilder sql = new StringBuilder(PROCESSES);
		// Here the instance name must match exactly, unlike the substring match in
		// getAbilityOpServerList.
		filter(sql, params, input, "instanceName", " and s.INSTANCE_NAME = :instanceName", false);
		filter(sql, params, input, "processName", " and p.PROCESS_NAME like :processName", true);
		filter(sql, params, input, "status", " and p.STATUS = :status", false);
		return page(sql.append(" order by p.PROCESS_NAME").toString(), params, input);
	}

	public Map getHotLoadClassCode(Map input) throws Exception {
		Map params = new HashMap();
		params.put("processName", input.get("processName"));
		// The same map serves both as the bind parameters and as the paging input that page()
		// reads.
		return page("select c.*, p.PROCESS_NAME from BP_ABILITY_OP_CLASS c, BP_ABILITY_OP_PROCESS p where p.PROCESS_ID = c.PROCESS_ID"
				+ " and p.PROCESS_NAME = :processName order by c.CLASS_CODE", params, params);
	}

	/** type 2 asks every running process of the instance, any other type the one process named. */
	public Map hotLoading(Map input) throws Exception {
		Map params = new HashMap();
		params.put("instanceName", input.get("instanceName"));
		params.put("processName", input.get("processName"));
		// The type is compared as the String "2", so an Integer 2 in the input selects the
		// single-process branch.
		boolean whole = "2".equals(input.get("type"));
		Map ret = new HashMap();
		// RESULT_CODE stays "0" on both early returns. It becomes "1" only after the requests are
		// inserted.
		ret.put("RESULT_CODE", "0");
		if (DataStore.count("select * from BP_ABILITY_OP_SERVER where INSTANCE_NAME = :instanceName", params) == 0) {
			ret.put("RESULT_MSG", "实例<" + input.get("instanceName") + ">不存在");
			return ret;
		}
		// When whole is true the processName filter is left out, so every running process of the
		// instance is selected.
		DataContainer[] processes = DataStore.query(PROCESSES + " and s.INSTANCE_NAME = :instanceName and p.STATUS = 'U'"
				+ (whole ? "" : " and p.PROCESS_NAME = :processName"), params, -1, -1);
		if (processes.length == 0) {
			ret.put("RESULT_MSG", whole ? "实例下没有运行中的进程" : "进程<" + input.get("processName") + ">不存在或未运行");
			return ret;
		}
		for (DataContainer process : processes) {
			Map row = new HashMap();
			// Each process gets its own request id from the sequence.
			row.put("REQUEST_ID", DataStore.getNewId("BP_HOT_LOAD_REQUEST$SEQ"));
			row.put("INSTANCE_ID", process.get("INSTANCE_ID"));
			row.put("PROCESS_ID", process.get("PROCESS_ID"));
			row.put("OP_ID", WebAppSessionManager.getUserId());
			row.put("CREATE_DATE", DateUtils.getDefaultSysDate());
			DataStore.execute("insert into BP_HOT_LOAD_REQUEST (REQUEST_ID, INSTANCE_ID, PROCESS_ID, STATUS, OP_ID, CREATE_DATE)"
					+ " values (:REQUEST_ID, :INSTANCE_ID, :PROCESS_ID, 'W', :OP_ID, :CREATE_DATE)", row);
		}
		ret.put("RESULT_CODE", "1");
		ret.put("RESULT_MSG", "已通知" + processes.length + "个进程热加载");
		// TOTAL is the number of requests inserted. For example, 3 running processes give 3 rows
		// and the message 已通知3个进程热加载.
		ret.put("TOTAL", processes.length);
		return ret;
	}

	private static void filter(StringBuilder sql, Map params, Map input, String name, String condition, boolean like) {
		// The value is cast to String, so a non-String value under this key throws
		// ClassCastException.
		String value = (String) input.get(name);
		if (StringUtils.isNotBlank(value)) {
			sql.append(condition);
			params.put(name, like ? "%" + value.trim() + "%" : value.trim());
		}
	}

	private static Map page(String sql, Map params, Map input) throws Exception {
		Map ret = new HashMap();
		ret.put("RESULT_CODE", "1");
		// The count and the slice use the same SQL and parameters, so TOTAL counts every match,
		// not only the returned page.
		ret.put("TOTAL", DataStore.count(sql, params));
		ret.put("DATAS", PartTool.queryMaps(sql, params,
				PartTool.getInt(input, "startNum", -1), PartTool.getInt(input, "endNum", -1)));
		return ret;
	}
}
