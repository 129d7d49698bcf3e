/*
 * Serves scenario maintenance and lookup as map-in, map-out calls. Most public methods bind named
 * parameters through by(), run SQL through DataStore and return ok() or PartTool.refuse.
 * setCatalog, setAbilities and setTags rebuild link rows by deleting and then inserting. addTags
 * merges tag rows and then recomputes BP_SCENARIO.TAGS, so TAGS must be refreshed after every
 * change to BP_SCENARIO_TAG. The list methods append optional filters and the search clause, then
 * hand the SQL to page(), which slices and counts the same statement.
 */
package com.jalnovia.bp.service.impl;

import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.apache.commons.lang.StringUtils;

import com.ai.appframe2.common.DataContainer;
import com.ai.appframe2.common.DataStore;
import com.ai.appframe2.service.ServiceFactory;
import com.jalnovia.bp.service.interfaces.IScenarioSV;
import com.jalnovia.bp.utils.ObjectUtils;
import com.jalnovia.bp.utils.PartTool;
import com.jalnovia.opcf.scenariocatalog.bo.BoScenarioInfoBean;
import com.jalnovia.uspa.common.utils.WebAppSessionManager;
import com.jalnovia.uspa.components.tenantMgr.service.interfaces.ISECTenantQuerySV;

/**
 * 业务场景: BP_SCENARIO with its catalog link (BP_CATALOG_SCENARIOS), abilities (BP_SCENARIO_ABILITY),
 * tags (BP_SCENARIO_TAG, joined into BP_SCENARIO.TAGS) and tenant subscriptions (BP_TENANT_SCENARIO).
 * A new scenario is offline (E); online is U. A user sees the scenarios of its tenant, of its secTenantId
 * and of the tenants in the tenant catalog of its secTenantId, and those its tenant subscribed.
 */
public class ScenarioSVImpl implements IScenarioSV {
	/**
	 * The left joins keep scenarios that have no catalog; their CATALOG_ID and CATALOG_NAME come
	 * back null. There is no WHERE here, so callers append ' where' before any condition.
	 */
	private static final String SCENARIO_SQL = "select s.*, cs.SCENARIO_CATALOG_ID as CATALOG_ID, c.NAME as CATALOG_NAME from BP_SCENARIO s"
			+ " left join BP_CATALOG_SCENARIOS cs on cs.SCENARIO_ID = s.SCENARIO_ID"
			+ " left join BP_SCENARIO_CATALOG c on c.SCENARIO_CATALOG_ID = cs.SCENARIO_CATALOG_ID";
	/**
	 * Needs both TENANT_ID and SEC_TENANT_ID bound. It starts with a space so it can follow '
	 * where' or ' and' directly.
	 */
	private static final String VISIBLE = " (s.TENANT_ID = :TENANT_ID or s.SEC_TENANT_ID = :SEC_TENANT_ID"
			+ " or s.SCENARIO_ID in (select SCENARIO_ID from BP_TENANT_SCENARIO where TENANT_ID = :TENANT_ID)"
			+ " or s.TENANT_ID in (select ct.TENANT_ID from BP_CATALOG_TENANTS ct join BP_TENANT_CATALOG tc"
			+ " on tc.TENANT_CATALOG_ID = ct.TENANT_CATALOG_ID where tc.SEC_TENANT_ID = :SEC_TENANT_ID))";

	public Map saveScenario(Map param) throws Exception {
		// Code and name are trimmed before the check, so a value made only of spaces counts as
		// empty.
		String code = PartTool.getString(param, "code", "").trim();
		String name = PartTool.getString(param, "name", "").trim();
		if (code.isEmpty() || name.isEmpty()) {
			return PartTool.refuse("场景编码和名称不能为空！");
		}
		// Passing 0 as the excluded id checks the code against every scenario whose id is not 0.
		if (codeUsed(code, 0)) {
			return PartTool.refuse("场景编码已存在！");
		}
		long id = DataStore.getNewId("BP_SCENARIO$SEQ");
		BoScenarioInfoBean bean = new BoScenarioInfoBean();
		bean.set("SCENARIO_ID", id);
		bean.set("CODE", code);
		bean.set("NAME", name);
		bean.set("DESCRIPTION", param.get("desc"));
		bean.set("STATUS", "E");
		bean.set("PROCESS_XML", param.get("processXml"));
		bean.set("ABILITY_CODES", param.get("abilityCodes"));
		bean.set("AUTH_CHANNELS", param.get("authChannels"));
		bean.set("TENANT_ID", ObjectUtils.getLongByObj(param.get("tenantId")));
		bean.set("SEC_TENANT_ID", ObjectUtils.getLongByObj(param.get("secTenantId")));
		bean.set("OP_ID", ObjectUtils.getLongByObj(param.get("opId")));
		bean.set("CREATE_DATE", new Timestamp(System.currentTimeMillis()));
		// STATE_DATE reuses the creation timestamp, so a new row has equal creation and state
		// dates.
		bean.set("STATE_DATE", bean.get("CREATE_DATE"));
		DataStore.save(bean);
		// The link rows are written after the scenario row exists. Each helper deletes old links
		// first, and a null catalogId leaves the scenario without a catalog.
		setCatalog(id, ObjectUtils.getLongByObj(param.get("catalogId")));
		setAbilities(id, (String) param.get("abilityCodes"));
		setTags(id, (String) param.get("tags"));
		return ok(by("SCENARIO_ID", id), 1);
	}

	public Map getTenantScenarioList(Map param) throws Exception {
		Map p = by("TENANT_ID", ObjectUtils.getLongByObj(param.get("tenantId")));
		return page("select ts.TENANT_SCENARIO_ID, ts.CHANNELS, ts.CREATE_DATE as SUBSCRIBE_DATE, s.* from BP_TENANT_SCENARIO ts"
				+ " join BP_SCENARIO s on s.SCENARIO_ID = ts.SCENARIO_ID where ts.TENANT_ID = :TENANT_ID"
				+ search(param, p, "s.NAME", "s.CODE") + " order by ts.TENANT_SCENARIO_ID", p, param);
	}

	public Map getUnrelatedScenarioList(Map param) throws Exception {
		Map p = by("TENANT_ID", ObjectUtils.getLongByObj(param.get("tenantId")));
		return page("select s.* from BP_SCENARIO s where s.STATUS = 'U' and s.SCENARIO_ID not in"
				+ " (select SCENARIO_ID from BP_TENANT_SCENARIO where TENANT_ID = :TENANT_ID)"
				+ search(param, p, "s.NAME", "s.CODE") + " order by s.SCENARIO_ID", p, param);
	}

	public Map getTenantScenarioAbilityList(Map param) throws Exception {
		Map p = by("TENANT_ID", ObjectUtils.getLongByObj(param.get("tenantId")));
		p.put("ID", ObjectUtils.getLongByObj(param.get("scenarioId")));
		return page("select a.*, ta.TENANT_ABILITY_ID from BP_SCENARIO_ABILITY sa join BP_ABILITY a on a.ABILITY_ID = sa.ABILITY_ID"
				+ " left join BP_TENANT_ABILITY ta on ta.ABILITY_ID = a.ABILITY_ID and ta.TENANT_ID = :TENANT_ID where sa.SCENARIO_ID = :ID"
				+ search(param, p, "a.ABILITY_NAME", "a.ABILITY_CODE") + " order by a.ABILITY_CODE", p, param);
	}

	public Map saveTenantScenarioBiz(Map param) throws Exception {
		Long tenantId = ObjectUtils.getLongByObj(param.get("tenantId"));
		// split removes blanks and duplicates, so "3,3,4" yields two ids.
		Set<String> ids = split((String) param.get("scenarioIds"));
		if (tenantId == null || ids.isEmpty()) {
			return PartTool.refuse("租户和场景不能为空！");
		}
		Map channelMap = (Map) param.get("channelMap");
		int linked = 0;
		for (String scenarioId : ids) {
			Map p = by("ID", ObjectUtils.getLongByObj(scenarioId));
			p.put("TENANT_ID", tenantId);
			DataContainer[] rows = DataStore.query("select AUTH_CHANNELS from BP_SCENARIO where SCENARIO_ID = :ID", p, -1, -1);
			// Skips ids with no scenario and scenarios the tenant already subscribed. Repeating a
			// call with the same ids therefore inserts nothing and reports 0.
			if (rows.length == 0 || DataStore.count("select * from BP_TENANT_SCENARIO where TENANT_ID = :TENANT_ID and SCENARIO_ID = :ID", p) > 0) {
				continue;
			}
			List<String> names = new ArrayList<String>();
			// Each authorised channel code is replaced by its name from channelMap when one
			// exists. For example, "web,app" with channelMap {web=网页} gives CHANNELS "网页,app".
			for (String channel : split(rows[0].getAsString("AUTH_CHANNELS"))) {
				names.add(channelMap != null && channelMap.get(channel) != null ? (String) channelMap.get(channel) : channel);
			}
			p.put("TSID", DataStore.getNewId("BP_TENANT_SCENARIO$SEQ"));
			p.put("CHANNELS", StringUtils.join(names, ","));
			p.put("OP_ID", ObjectUtils.getLongByObj(param.get("opId")));
			DataStore.execute("insert into BP_TENANT_SCENARIO (TENANT_SCENARIO_ID, TENANT_ID, SCENARIO_ID, CHANNELS, STATUS, OP_ID, CREATE_DATE)"
					+ " values (:TSID, :TENANT_ID, :ID, :CHANNELS, 'U', :OP_ID, sysdate)", p);
			linked++;
		}
		// TOTAL reports only the subscriptions actually inserted.
		return ok(null, linked);
	}

	public Map delTenantScenarioBiz(Map param) throws Exception {
		Map p = by("ID", ObjectUtils.getLongByObj(param.get("tenantScenarioId")));
		// A delete that affects no row means the id did not exist, and the call is refused.
		if (DataStore.execute("delete from BP_TENANT_SCENARIO where TENANT_SCENARIO_ID = :ID", p) == 0) {
			return PartTool.refuse("订购关系不存在！");
		}
		return ok(null, 0);
	}

	public Map listScenarios(Map param) throws Exception {
		Map p = by("TENANT_ID", ObjectUtils.getLongByObj(param.get("tenantId")));
		p.put("SEC_TENANT_ID", ObjectUtils.getLongByObj(param.get("secTenantId")));
		StringBuilder sql = new StringBuilder(SCENARIO_SQL).append(" where").append(VISIBLE);
		// scenarioCatalogId takes precedence; catalogId is used only when the former is missing.
		Long catalogId = ObjectUtils.getLongByObj(param.get("scenarioCatalogId"));
		if (catalogId == null) {
			catalogId = ObjectUtils.getLongByObj(param.get("catalogId"));
		}
		if (catalogId != null) {
			sql.append(" and cs.SCENARIO_CATALOG_ID = :CATALOG_ID");
			p.put("CATALOG_ID", catalogId);
		}
		if (StringUtils.isNotBlank((String) param.get("status"))) {
			sql.append(" and s.STATUS = :STATUS");
			p.put("STATUS", param.get("status"));
		}
		Set<String> tags = split((String) param.get("tags"));
		if (!tags.isEmpty()) {
			// A scenario matches when it carries any of the listed tags.
			sql.append(" and s.SCENARIO_ID in (select SCENARIO_ID from BP_SCENARIO_TAG where TAG in (:TAGS))");
			p.put("TAGS", tags);
		}
		// Newest scenario ids come first.
		sql.append(search(param, p, "s.NAME", "s.CODE")).append(" order by s.SCENARIO_ID desc");
		ObjectUtils.setPageInfo(param);
		return page(sql.toString(), p, param);
	}

	public Map listAbilityByScenarioId(Map param) throws Exception {
		return page("select a.* from BP_SCENARIO_ABILITY sa join BP_ABILITY a on a.ABILITY_ID = sa.ABILITY_ID where sa.SCENARIO_ID = :ID order by a.ABILITY_CODE",
				by("ID", ObjectUtils.getLongByObj(param.get("scenarioId"))), param);
	}

	public Map getScenarioChart(Map param) throws Exception {
		Map p = by("ID", ObjectUtils.getLongByObj(param.get("scenarioId")));
		Map scenario = scenario(p.get("ID"));
		if (scenario == null) {
			return PartTool.refuse("场景不存在！");
		}
		List nodes = new ArrayList();
		List links = new ArrayList();
		// The prefixes S, A and T keep node ids from different tables apart even when their
		// numeric ids coincide.
		String id = "S" + scenario.get("SCENARIO_ID");
		nodes.add(node(id, scenario.get("NAME"), "scenario"));
		for (DataContainer a : DataStore.query("select a.ABILITY_ID, a.ABILITY_NAME from BP_SCENARIO_ABILITY sa join BP_ABILITY a on a.ABILITY_ID = sa.ABILITY_ID where sa.SCENARIO_ID = :ID", p, -1, -1)) {
			nodes.add(node("A" + a.get("ABILITY_ID"), a.get("ABILITY_NAME"), "ability"));
			links.add(link(id, "A" + a.get("ABILITY_ID")));
		}
		// The left join keeps subscriptions whose tenant row is missing; such nodes get a null
		// name.
		for (DataContainer t : DataStore.query("select ts.TENANT_ID, t.NAME from BP_TENANT_SCENARIO ts left join BP_TENANT t on t.TENANT_ID = ts.TENANT_ID where ts.SCENARIO_ID = :ID", p, -1, -1)) {
			nodes.add(node("T" + t.get("TENANT_ID"), t.get("NAME"), "tenant"));
			// Links run from tenant to scenario and from scenario to ability.
			links.add(link("T" + t.get("TENANT_ID"), id));
		}
		Map chart = by("nodes", nodes);
		chart.put("links", links);
		// TOTAL is the node count. For example, one scenario with 2 abilities and 1 subscribing
		// tenant gives 4.
		return ok(chart, nodes.size());
	}

	public Map delScenario(Map param) throws Exception {
		Map p = by("ID", ObjectUtils.getLongByObj(param.get("scenarioId")));
		// The scenario row is deleted first, and the link tables are cleaned only if that row
		// existed.
		if (DataStore.execute("delete from BP_SCENARIO where SCENARIO_ID = :ID", p) == 0) {
			return PartTool.refuse("场景不存在！");
		}
		for (String table : new String[] { "BP_CATALOG_SCENARIOS", "BP_SCENARIO_ABILITY", "BP_SCENARIO_TAG", "BP_TENANT_SCENARIO" }) {
			DataStore.execute("delete from " + table + " where SCENARIO_ID = :ID", p);
		}
		return ok(null, 0);
	}

	public Map onlineScenario(Map param) throws Exception {
		return setStatus(param.get("scenarioId"), "U", "场景已上线，请勿重复上线！");
	}

	public Map offlineScenario(Map param) throws Exception {
		return setStatus(param.get("scenarioId"), "E", "场景未上线，不能下线！");
	}

	public Map findScenarioById(Map param) throws Exception {
		Map scenario = scenario(ObjectUtils.getLongByObj(param.get("scenarioId")));
		return scenario == null ? PartTool.refuse("场景不存在！") : ok(scenario, 1);
	}

	public Map updateScenario(Map params) throws Exception {
		// This method reads upper-case keys, unlike the camelCase keys of saveScenario.
		Long id = ObjectUtils.getLongByObj(params.get("SCENARIO_ID"));
		String code = PartTool.getString(params, "CODE", "").trim();
		if (scenario(id) == null) {
			return PartTool.refuse("场景不存在！");
		}
		if (code.isEmpty() || StringUtils.isBlank((String) params.get("NAME"))) {
			return PartTool.refuse("场景编码和名称不能为空！");
		}
		// Excluding the scenario's own id lets an update keep its current code.
		if (codeUsed(code, id)) {
			return PartTool.refuse("场景编码已存在！");
		}
		// The map is copied so the trimmed CODE does not change the caller's map.
		Map p = new HashMap(params);
		p.put("CODE", code);
		DataStore.execute("update BP_SCENARIO set CODE = :CODE, NAME = :NAME, DESCRIPTION = :DESCRIPTION, AUTH_CHANNELS = :AUTH_CHANNELS,"
				+ " STATE_DATE = sysdate where SCENARIO_ID = :SCENARIO_ID", p);
		// The catalog changes only when CATALOG_ID is given. Tags are always replaced, so a
		// missing TAGS removes every tag.
		if (params.get("CATALOG_ID") != null) {
			setCatalog(id, ObjectUtils.getLongByObj(params.get("CATALOG_ID")));
		}
		setTags(id, (String) params.get("TAGS"));
		return ok(scenario(id), 1);
	}

	public Map updateScenarioXml(Map params) throws Exception {
		Long id = ObjectUtils.getLongByObj(params.get("SCENARIO_ID"));
		// Zero updated rows means no such scenario. Otherwise the ability links are rebuilt from
		// the same ABILITY_CODES.
		if (DataStore.execute("update BP_SCENARIO set PROCESS_XML = :PROCESS_XML, ABILITY_CODES = :ABILITY_CODES, STATE_DATE = sysdate"
				+ " where SCENARIO_ID = :SCENARIO_ID", params) == 0) {
			return PartTool.refuse("场景不存在！");
		}
		setAbilities(id, (String) params.get("ABILITY_CODES"));
		return ok(null, 0);
	}

	public Map listBranchScenarioCatalogs(Map params) throws Exception {
		Map p = branch(params);
		// The derived table counts only visible scenarios per catalog, so catalogs with none are
		// dropped. The catalog filter is added only when SCENARIO_CATALOG_ID was given.
		return page("select * from (select c.*, (select count(*) from BP_CATALOG_SCENARIOS cs join BP_SCENARIO s on s.SCENARIO_ID = cs.SCENARIO_ID"
				+ " where cs.SCENARIO_CATALOG_ID = c.SCENARIO_CATALOG_ID and" + VISIBLE + ") as SCENARIO_COUNT from BP_SCENARIO_CATALOG c)"
				+ " where SCENARIO_COUNT > 0" + (p.get("CATALOG_ID") == null ? "" : " and SCENARIO_CATALOG_ID = :CATALOG_ID")
				+ " order by SCENARIO_CATALOG_ID", p, params);
	}

	public Map listBranchScenariosByScenarioCatalogId(Map params) throws Exception {
		Map p = branch(params);
		return page(SCENARIO_SQL + " where" + VISIBLE + (p.get("CATALOG_ID") == null ? "" : " and cs.SCENARIO_CATALOG_ID = :CATALOG_ID")
				+ " order by s.SCENARIO_ID", p, params);
	}

	public Map getScenarioinfoByAbilityId(Map param) throws Exception {
		// Returns an empty list with TOTAL 0 without querying.
		if (param.get("abilityId") == null) {
			return ok(new ArrayList(), 0);
		}
		return page("select s.* from BP_SCENARIO s join BP_SCENARIO_ABILITY sa on sa.SCENARIO_ID = s.SCENARIO_ID where sa.ABILITY_ID = :ID order by s.SCENARIO_ID",
				by("ID", param.get("abilityId")), param);
	}

	public Map downloadScenarioSDK(Map param, OutputStream out) throws Exception {
		String code = (String) param.get("scenarioCode");
		if (StringUtils.isBlank(code)) {
			return PartTool.refuse("场景编码不能为空！");
		}
		// codeUsed with 0 as the excluded id serves here as an existence check for the code.
		if (!codeUsed(code, 0)) {
			return PartTool.refuse("场景不存在！");
		}
		Properties conf = new Properties();
		// Absent keys are written as empty strings, so the properties file always holds all four
		// keys.
		for (String key : new String[] { "scenarioCode", "tenantCode", "abilityCode", "sdkType" }) {
			conf.setProperty(key, PartTool.getString(param, key, ""));
		}
		// finish() writes the jar trailer without closing out, which leaves the caller's stream
		// open.
		JarOutputStream jar = new JarOutputStream(out);
		jar.putNextEntry(new JarEntry("bmg-sdk.properties"));
		conf.store(jar, "bmg sdk");
		jar.closeEntry();
		jar.finish();
		return ok(null, 0);
	}

	public Map addScenarioTag(Map input) throws Exception {
		Long id = ObjectUtils.getLongByObj(input.get("scenarioId"));
		if (scenario(id) == null) {
			return PartTool.refuse("场景不存在！");
		}
		// Existing tags are kept, because addTags merges rather than replacing.
		addTags(id, (String) input.get("tags"));
		return ok(null, 0);
	}

	public Map deleteScenarioTag(Map param) throws Exception {
		Map p = by("ID", ObjectUtils.getLongByObj(param.get("scenarioId")));
		p.put("TAG", param.get("tag"));
		if (DataStore.execute("delete from BP_SCENARIO_TAG where SCENARIO_ID = :ID and TAG = :TAG", p) == 0) {
			return PartTool.refuse("场景没有该标签！");
		}
		// Passing null adds no tag and only recomputes TAGS after the removal.
		addTags((Long) p.get("ID"), null);
		return ok(null, 0);
	}

	public Map modifyScenarioTag(Map param) throws Exception {
		Long id = ObjectUtils.getLongByObj(param.get("scenarioId"));
		if (scenario(id) == null) {
			return PartTool.refuse("场景不存在！");
		}
		// Replaces all tags with the comma list held in "tag".
		setTags(id, (String) param.get("tag"));
		return ok(null, 0);
	}

	public Map checkTags(Map input) throws Exception {
		Long id = ObjectUtils.getLongByObj(input.get("scenarioId"));
		// A null id becomes -1, so the duplicate check excludes no scenario unless one has id -1.
		Map p = by("ID", id == null ? -1L : id);
		p.put("TAG", input.get("tag"));
		Map scenario = scenario(id);
		if (scenario != null) {
			p.put("TENANT_ID", scenario.get("TENANT_ID"));
		} else {
			// Without a known scenario, the tenant is taken from the session user's related
			// tenant.
			ISECTenantQuerySV tenantSV = (ISECTenantQuerySV) ServiceFactory.getService(ISECTenantQuerySV.class);
			Map tenant = tenantSV.queryUserRelTenantId(WebAppSessionManager.getUserId() + "");
			p.put("TENANT_ID", ObjectUtils.getLongByObj(tenant == null ? null : tenant.get("tenantId")));
		}
		// A tag clashes when another scenario of the same tenant already uses it.
		if (DataStore.count("select t.TAG from BP_SCENARIO_TAG t join BP_SCENARIO s on s.SCENARIO_ID = t.SCENARIO_ID"
				+ " where s.TENANT_ID = :TENANT_ID and t.TAG = :TAG and t.SCENARIO_ID <> :ID", p) > 0) {
			return PartTool.refuse("该租户下已存在相同标签！");
		}
		return ok(null, 0);
	}

	private static Map setStatus(Object scenarioId, String status, String refused) throws Exception {
		Map scenario = scenario(ObjectUtils.getLongByObj(scenarioId));
		if (scenario == null) {
			return PartTool.refuse("场景不存在！");
		}
		// Setting the status the scenario already has is refused with the caller's message.
		if (status.equals(scenario.get("STATUS"))) {
			return PartTool.refuse(refused);
		}
		Map p = by("ID", scenario.get("SCENARIO_ID"));
		p.put("STATUS", status);
		DataStore.execute("update BP_SCENARIO set STATUS = :STATUS, STATE_DATE = sysdate where SCENARIO_ID = :ID", p);
		return ok(null, 0);
	}

	private static Map scenario(Object id) throws Exception {
		DataContainer[] rows = DataStore.query(SCENARIO_SQL + " where s.SCENARIO_ID = :ID", by("ID", id), -1, -1);
		// Only the first row is used. setCatalog keeps at most one catalog link per scenario.
		return rows.length == 0 ? null : PartTool.getMapsByContainers(rows[0]);
	}

	private static boolean codeUsed(String code, long exceptId) throws Exception {
		Map p = by("CODE", code);
		p.put("ID", exceptId);
		// Rows with exceptId are ignored, so a scenario does not clash with its own code.
		return DataStore.count("select * from BP_SCENARIO where CODE = :CODE and SCENARIO_ID <> :ID", p) > 0;
	}

	private static void setCatalog(long id, Long catalogId) throws Exception {
		Map p = by("ID", id);
		p.put("CATALOG_ID", catalogId);
		// Deleting before inserting keeps at most one catalog per scenario. A null catalogId
		// simply removes the link.
		DataStore.execute("delete from BP_CATALOG_SCENARIOS where SCENARIO_ID = :ID", p);
		if (catalogId != null) {
			DataStore.execute("insert into BP_CATALOG_SCENARIOS (SCENARIO_CATALOG_ID, SCENARIO_ID) values (:CATALOG_ID, :ID)", p);
		}
	}

	private static void setAbilities(long id, String abilityCodes) throws Exception {
		Map p = by("ID", id);
		p.put("CODES", split(abilityCodes));
		DataStore.execute("delete from BP_SCENARIO_ABILITY where SCENARIO_ID = :ID", p);
		// Codes that have no row in BP_ABILITY add nothing. An empty list skips the insert, so all
		// links are removed.
		if (!split(abilityCodes).isEmpty()) {
			DataStore.execute("insert into BP_SCENARIO_ABILITY (SCENARIO_ID, ABILITY_ID) select distinct cast(:ID as BIGINT), ABILITY_ID"
					+ " from BP_ABILITY where ABILITY_CODE in (:CODES)", p);
		}
	}

	private static void setTags(long id, String tags) throws Exception {
		// The removal must come first, so addTags rebuilds TAGS from the new set only.
		DataStore.execute("delete from BP_SCENARIO_TAG where SCENARIO_ID = :ID", by("ID", id));
		addTags(id, tags);
	}

	/** Adds the tags and writes the scenario's tags, comma-joined, into BP_SCENARIO.TAGS. */
	private static void addTags(long id, String tags) throws Exception {
		Map p = by("ID", id);
		for (String tag : split(tags)) {
			p.put("TAG", tag);
			// The merge is keyed on the pair (SCENARIO_ID, TAG), so a tag already present is not
			// duplicated.
			DataStore.execute("merge into BP_SCENARIO_TAG key (SCENARIO_ID, TAG) values (:ID, :TAG)", p);
		}
		// TAGS is rebuilt in sorted order, so tags b and a give "a,b". With no tag rows left it
		// becomes null.
		DataStore.execute("update BP_SCENARIO set TAGS = (select listagg(TAG, ',') within group (order by TAG) from BP_SCENARIO_TAG"
				+ " where SCENARIO_ID = :ID) where SCENARIO_ID = :ID", p);
	}

	private static Map branch(Map params) {
		// These keys are upper-case, unlike the camelCase keys of the other list methods.
		Map p = by("TENANT_ID", ObjectUtils.getLongByObj(params.get("TENANT_ID")));
		p.put("SEC_TENANT_ID", ObjectUtils.getLongByObj(params.get("SEC_TENANT_ID")));
		p.put("CATALOG_ID", ObjectUtils.getLongByObj(params.get("SCENARIO_CATALOG_ID")));
		return p;
	}

	private static String search(Map param, Map p, String nameColumn, String codeColumn) {
		if (StringUtils.isBlank((String) param.get("search"))) {
			return "";
		}
		// The term is not trimmed. For example, "pay" binds '%pay%' and matches the name or the
		// code.
		p.put("SEARCH", "%" + param.get("search") + "%");
		return " and (" + nameColumn + " like :SEARCH or " + codeColumn + " like :SEARCH)";
	}

	/** Rows startNum..endNum (or X_START..X_END) of the query, with TOTAL. */
	private static Map page(String sql, Map p, Map param) throws Exception {
		// startNum wins over X_START and endNum over X_END. When a key is absent the fallback is
		// read, down to -1.
		int start = PartTool.getInt(param, "startNum", PartTool.getInt(param, "X_START", -1));
		int end = PartTool.getInt(param, "endNum", PartTool.getInt(param, "X_END", -1));
		// TOTAL counts every matching row, not just the returned slice.
		return ok(PartTool.queryMaps(sql, p, start, end), DataStore.count(sql, p));
	}

	private static Set<String> split(String text) {
		Set<String> parts = new LinkedHashSet<String>();
		// Splits on commas, trims the parts, drops blanks and keeps first-seen order without
		// duplicates. For example, " a, b,,a" gives [a, b], and null gives an empty set.
		for (String part : StringUtils.split(StringUtils.defaultString(text), ",")) {
			if (StringUtils.isNotBlank(part)) {
				parts.add(part.trim());
			}
		}
		return parts;
	}

	private static Map node(String id, Object name, String category) {
		Map node = by("id", id);
		node.put("name", name);
		node.put("category", category);
		return node;
	}

	private static Map link(String source, String target) {
		Map link = by("source", source);
		link.put("target", target);
		return link;
	}

	private static Map by(String key, Object value) {
		Map map = new HashMap();
		map.put(key, value);
		return map;
	}

	private static Map ok(Object datas, int total) {
		// Every success uses RESULT_CODE "1"; callers choose what DATAS and TOTAL hold.
		Map result = by("RESULT_CODE", "1");
		result.put("RESULT_MSG", "执行完成");
		result.put("DATAS", datas);
		result.put("TOTAL", total);
		return result;
	}}
