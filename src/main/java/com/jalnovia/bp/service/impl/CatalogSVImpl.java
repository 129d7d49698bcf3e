/*
 * Serves catalog trees for three kinds of catalog through the Type enum, which maps each kind to
 * its table, id and parent columns and its content query. Every read aliases those columns to
 * common names, so one set of tree helpers works for all kinds. Reads load a whole table, pick the
 * roots and nest sub-catalogs recursively under "children", with optional name filtering. Writes
 * check the parent, the sub-catalogs and the contents before they issue SQL. Results are wrapped
 * by ok with RESULT_CODE "1", DATAS and TOTAL, and refusals come from PartTool.refuse.
 */
package com.jalnovia.bp.service.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

import com.ai.appframe2.common.DataStore;
import com.jalnovia.bp.service.interfaces.ICatalogSV;
import com.jalnovia.bp.utils.PageUtil;
import com.jalnovia.bp.utils.PartTool;

/**
 * Catalog trees of every catalog type, one table per type read under the common keys CATALOG_ID,
 * CATALOG_NAME, PARENT_CATALOG_ID (0 = top), SEC_TENANT_ID, REMARKS; sub-catalogs under "children".
 * The contents of a catalog are the abilities, scenarios or tenants in use linked to it.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class CatalogSVImpl implements ICatalogSV {
	// label goes into the "cannot delete" message, and itemName is the column the name filter in
	// items matches. items is extended with " and ... like :NAME", so each content query must end
	// in a WHERE condition and bind :CATALOG_ID.
	private enum Type {
		ABILITY("BP_ABILITY_CATALOG", "ABILITY_CATALOG_ID", "PARENT_CATALOG_ID", "能力", "ABILITY_NAME",
				"select * from BP_ABILITY where STATUS = 'U' and ABILITY_CATALOG_ID = :CATALOG_ID"),
		SCENARIO("BP_SCENARIO_CATALOG", "SCENARIO_CATALOG_ID", "PARENT_REF_SCENARIO_CATALOG_ID", "场景", "NAME",
				"select * from BP_SCENARIO where STATUS = 'U' and SCENARIO_ID in "
						+ "(select SCENARIO_ID from BP_CATALOG_SCENARIOS where SCENARIO_CATALOG_ID = :CATALOG_ID)"),
		TENANT("BP_TENANT_CATALOG", "TENANT_CATALOG_ID", "PARENT_CATALOG_ID", "租户", "NAME",
				"select * from BP_TENANT where STATE = 'U' and TENANT_ID in "
						+ "(select TENANT_ID from BP_CATALOG_TENANTS where TENANT_CATALOG_ID = :CATALOG_ID)");

		final String table, id, parent, label, itemName, items;

		Type(String table, String id, String parent, String label, String itemName, String items) {
			this.table = table;
			this.id = id;
			this.parent = parent;
			this.label = label;
			this.itemName = itemName;
			this.items = items;
		}

		/**
		 * The aliases CATALOG_ID, CATALOG_NAME and PARENT_CATALOG_ID let id(), parentId() and the
		 * name filters read rows of any kind alike. Callers append where and order by clauses, so
		 * the text must end with the table name.
		 */
		String select() {
			return "select " + id + " CATALOG_ID, NAME CATALOG_NAME, " + parent
					+ " PARENT_CATALOG_ID, SEC_TENANT_ID, REMARKS, CREATE_DATE from " + table;
		}
	}

	public Map getCatalogInfos(Map input) throws Exception {
		Type type = type(input.get("CATALOG_TYPE"));
		if (type == null) {
			return PartTool.refuse("目录类型不正确");
		}
		String sql = type.select();
		Map params = new HashMap();
		String need = PartTool.getString(input, "NEED_TENANT", "");
		// Admins see the catalogs of every tenant. Other callers are restricted only when
		// NEED_TENANT is Y or true (in any case) or 1. A missing TENANT_ID binds -1.
		boolean admin = "Y".equals(input.get("IS_ADMIN")) || "admin".equals(input.get("USER_TYPE"));
		if (!admin && ("Y".equalsIgnoreCase(need) || "true".equalsIgnoreCase(need) || "1".equals(need))) {
			sql += " where SEC_TENANT_ID = :TENANT_ID";
			params.put("TENANT_ID", PartTool.getLong(input, "TENANT_ID", -1));
		}
		List<Map> rows = rows(sql, params);
		Set<Long> ids = new HashSet<Long>();
		for (Map row : rows) {
			ids.add(id(row));
		}
		// A root is any row whose parent id is not among the loaded ids, not only parent 0. When
		// the tenant filter hides a parent, its children still surface. For example, rows 5
		// (parent 0) and 7 (parent 5), with 5 filtered out, make 7 a root.
		List<Map> roots = new ArrayList<Map>();
		for (Map row : rows) {
			if (!ids.contains(parentId(row))) {
				roots.add(row);
			}
		}
		List<Map> tree = tree(rows, roots, PartTool.getString(input, "CATALOG_NAME", "").trim());
		// TOTAL counts only the top-level nodes, not every node in the tree.
		return ok(tree, tree.size());
	}

	public Map getCatalogAndChild(Map input) throws Exception {
		Type type = type(input.get("CATALOG_TYPE"));
		if (type == null) {
			return PartTool.refuse("目录类型不正确");
		}
		long catalogId = PartTool.getLong(input, "CATALOG_ID", 0);
		String name = PartTool.getString(input, "CATALOG_NAME", "").trim();
		List<Map> rows = rows(type.select(), null);
		List<Map> found = new ArrayList<Map>();
		for (Map row : rows) {
			// A positive CATALOG_ID selects by id. Otherwise an exact name match is used, so
			// several catalogs with the same name all become roots. With a null filter, tree keeps
			// each of them with its whole subtree.
			if (catalogId > 0 ? id(row) == catalogId : name.equals(row.get("CATALOG_NAME"))) {
				found.add(row);
			}
		}
		List<Map> tree = tree(rows, found, null);
		return ok(tree, tree.size());
	}

	public Map operateCatalogInfos(Map input) throws Exception {
		Type type = type(input.get("CATALOG_TYPE"));
		if (type == null) {
			return PartTool.refuse("目录类型不正确");
		}
		String oper = PartTool.getString(input, "OPER_TYPE", "");
		long catalogId = PartTool.getLong(input, "CATALOG_ID", 0);
		Map params = new HashMap();
		params.put("CATALOG_ID", catalogId);
		// Delete is refused when the catalog is missing, has sub-catalogs or holds contents in
		// use, checked in that order. The row is removed only after all three checks pass.
		if ("DEL".equals(oper)) {
			if (DataStore.count(type.select() + " where " + type.id + " = :CATALOG_ID", params) == 0) {
				return PartTool.refuse("目录不存在");
			}
			if (DataStore.count(type.select() + " where " + type.parent + " = :CATALOG_ID", params) > 0) {
				return PartTool.refuse("该目录下存在子目录，不能删除");
			}
			// type.items binds :CATALOG_ID, the same key already in params, so this counts the
			// in-use contents linked to the catalog.
			if (DataStore.count(type.items, params) > 0) {
				return PartTool.refuse("该目录下存在" + type.label + "，不能删除");
			}
			DataStore.execute("delete from " + type.table + " where " + type.id + " = :CATALOG_ID", params);
			return ok(params, 1);
		}
		if (!"ADD".equals(oper) && !"MOD".equals(oper)) {
			return PartTool.refuse("操作类型不正确");
		}
		String name = PartTool.getString(input, "CATALOG_NAME", "").trim();
		long parentId = PartTool.getLong(input, "PARENT_CATALOG_ID", 0);
		// ADD and MOD load the whole table and look up the parent, and for MOD the catalog, in
		// memory. Parent 0 means a top-level catalog and needs no row.
		List<Map> rows = rows(type.select(), null);
		Map parent = find(rows, parentId);
		if (parentId != 0 && parent == null) {
			return PartTool.refuse("上级目录不存在");
		}
		params.put("CATALOG_NAME", name);
		params.put("PARENT_CATALOG_ID", parentId);
		params.put("REMARKS", input.get("REMARKS"));
		if ("ADD".equals(oper)) {
			long secTenantId = PartTool.getLong(input, "SEC_TENANT_ID", 0);
			// A new catalog without SEC_TENANT_ID inherits the tenant of its parent. A top-level
			// one keeps 0.
			params.put("SEC_TENANT_ID", secTenantId == 0 && parent != null ? parent.get("SEC_TENANT_ID") : secTenantId);
			// The new id replaces the CATALOG_ID put earlier and is returned to the caller in
			// DATAS.
			params.put("CATALOG_ID", DataStore.getNewId(type.table + "$SEQ"));
			DataStore.execute("insert into " + type.table + " (" + type.id + ", NAME, " + type.parent
					+ ", SEC_TENANT_ID, REMARKS, CREATE_DATE) values (:CATALOG_ID, :CATALOG_NAME, :PARENT_CATALOG_ID, "
					+ ":SEC_TENANT_ID, :REMARKS, CURRENT_TIMESTAMP)", params);
			return ok(params, 1);
		}
		// MOD updates only the name, parent and remarks; SEC_TENANT_ID stays as stored.
		if (find(rows, catalogId) == null) {
			return PartTool.refuse("目录不存在");
		}
		DataStore.execute("update " + type.table + " set NAME = :CATALOG_NAME, " + type.parent
				+ " = :PARENT_CATALOG_ID, REMARKS = :REMARKS where " + type.id + " = :CATALOG_ID", params);
		return ok(params, 1);
	}

	public Map findAbilityCatalogs(Map param) throws Exception {
		// PageUtil turns page and pageSize into the X_START and X_END bounds. The abilities
		// attached to each page row below are not paged.
		Map<String, Integer> page = PageUtil.getStartAndEnd(PartTool.getInt(param, "page", 0),
				PartTool.getInt(param, "pageSize", 0));
		String sql = Type.ABILITY.select();
		List<Map> rows = rows(sql + " order by 1", null, page.get("X_START"), page.get("X_END"));
		for (Map row : rows) {
			row.put("abilityList", items(Type.ABILITY, id(row), null, -1, -1).get("DATAS"));
		}
		// TOTAL is the count of all ability catalogs, not the size of this page.
		return ok(rows, DataStore.count(sql, null));
	}

	public Map getChildrenAbilityCatalog(Map param) throws Exception {
		return items(Type.ABILITY, PartTool.getLong(param, "catalogId", 0), PartTool.getString(param, "catalogName", null),
				PartTool.getInt(param, "startNum", -1), PartTool.getInt(param, "endNum", -1));
	}

	public Map getChildrenScenarioCatalog(Map param) throws Exception {
		return items(Type.SCENARIO, PartTool.getLong(param, "catalogId", 0), PartTool.getString(param, "catalogName", null),
				PartTool.getInt(param, "startNum", -1), PartTool.getInt(param, "endNum", -1));
	}

	public Map reloadCatalog(Map param) throws Exception {
		// Only CATALOG_TYPE is passed, so the reload returns the full tree of that type with no
		// tenant or name filter.
		return getCatalogInfos(Collections.singletonMap("CATALOG_TYPE", param.get("catalogType")));
	}

	/** The contents of a catalog whose name contains name, rows start..end. */
	private Map items(Type type, long catalogId, String name, int start, int end) throws Exception {
		Map params = new HashMap();
		params.put("CATALOG_ID", catalogId);
		String sql = type.items;
		if (StringUtils.isNotBlank(name)) {
			sql += " and " + type.itemName + " like :NAME";
			params.put("NAME", "%" + name.trim() + "%");
		}
		// The name is trimmed and wrapped in %, so it matches anywhere in the item name. TOTAL
		// counts all filtered rows whatever start and end are.
		return ok(rows(sql + " order by 1", params, start, end), DataStore.count(sql, params));
	}

	/** The nodes of level with their sub-catalogs; with a name, only the nodes containing it and their ancestors. */
	private List<Map> tree(List<Map> rows, List<Map> level, String name) {
		List<Map> list = new ArrayList<Map>();
		for (Map node : level) {
			// A node that matches the name, or every node when the name is empty, keeps its whole
			// subtree. Otherwise the node stays only if some descendant matches. With name "pay"
			// and A > B(payments) > C, A is kept as an ancestor, B as a hit and C as part of B's
			// subtree.
			boolean hit = StringUtils.isEmpty(name) || PartTool.getString(node, "CATALOG_NAME", "").contains(name);
			List<Map> children = new ArrayList<Map>();
			for (Map row : rows) {
				// Children are found by scanning all rows for each node, so building the tree
				// costs about rows times nodes comparisons.
				if (parentId(row) == id(node)) {
					children.add(row);
				}
			}
			// Passing null once a node matches turns filtering off for everything below it.
			children = tree(rows, children, hit ? null : name);
			if (hit || !children.isEmpty()) {
				// The row map itself is changed, so DATAS returns the same maps with their
				// children attached.
				node.put("children", children);
				list.add(node);
			}
		}
		return list;
	}

	private static Map find(List<Map> rows, long catalogId) {
		for (Map row : rows) {
			if (id(row) == catalogId) {
				return row;
			}
		}
		return null;
	}

	private static long id(Map row) {
		return PartTool.getLong(row, "CATALOG_ID", 0);
	}

	private static long parentId(Map row) {
		return PartTool.getLong(row, "PARENT_CATALOG_ID", 0);
	}

	private static Type type(Object value) {
		for (Type type : Type.values()) {
			// Enum names are matched ignoring case, so "ability" and "ABILITY" both select
			// ABILITY. A null value becomes "null" and matches no type.
			if (type.name().equalsIgnoreCase(String.valueOf(value))) {
				return type;
			}
		}
		return null;
	}

	private static List<Map> rows(String sql, Map params) throws Exception {
		// This overload always appends "order by 1", which orders select() queries by CATALOG_ID,
		// so the SQL passed to it must not carry its own order by.
		return rows(sql + " order by 1", params, -1, -1);
	}

	private static List<Map> rows(String sql, Map params, int start, int end) throws Exception {
		return (List) PartTool.queryMaps(sql, params, start, end);
	}

	// This is the only success wrapper here; TOTAL is whatever count the caller passes.
	private static Map ok(Object datas, int total) {
		Map map = new HashMap();
		map.put("RESULT_CODE", "1");
		map.put("RESULT_MSG", "操作成功");
		map.put("DATAS", datas);
		map.put("TOTAL", total);
		return map;
	}}
