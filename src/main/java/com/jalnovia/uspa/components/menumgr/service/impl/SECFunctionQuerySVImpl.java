package com.jalnovia.uspa.components.menumgr.service.impl;

import com.ai.appframe2.common.DataContainerInterface;
import com.jalnovia.bp.utils.PartTool;
import com.jalnovia.uspa.common.utils.UspaExecSqlUtil;
import com.jalnovia.uspa.components.menumgr.service.interfaces.ISECFunctionQuerySV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Menus of SEC_FUNCTION as a tree: each node carries its sub-menus in CHILDREN; a node whose parent is not selected is a root. */
public class SECFunctionQuerySVImpl implements ISECFunctionQuerySV {
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Map getAllSubSecFunctions(Map parameter) throws Exception {
		Map param = new HashMap();
		param.put("STATE", PartTool.getString(parameter, "STATE", "U"));
		// FUNC_ID is a condition fragment built by the caller from stored ids, such as " AND FUNC_ID IN (1,2) "
		DataContainerInterface[] rows = UspaExecSqlUtil.queryOracle("select * from SEC_FUNCTION where STATE = :STATE "
				+ PartTool.getString(parameter, "FUNC_ID", "") + " order by SORT_ID, FUNC_ID", param, -1, -1);
		Map<Object, Map> nodes = new HashMap<Object, Map>();
		for (Map node : PartTool.getMapsByContainers(rows)) {
			node.put("CHILDREN", new ArrayList());
			nodes.put(node.get("FUNC_ID"), node);
		}
		List roots = new ArrayList();
		for (DataContainerInterface row : rows) {
			Map node = nodes.get(row.get("FUNC_ID"));
			Map parent = nodes.get(row.get("PARENT_ID"));
			((List) (parent == null || parent == node ? roots : parent.get("CHILDREN"))).add(node);
		}
		Map retMap = new HashMap();
		retMap.put("DATAS", roots);
		retMap.put("RESULT_CODE", "1");
		retMap.put("RESULT_MSG", "执行完成");
		return retMap;
	}
}
