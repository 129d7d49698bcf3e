/*
 * Serves home page figures, rankings, the approval message list and notice upkeep by building SQL
 * text with named parameters and running it through PartTool.queryMaps, DataStore.count and
 * DataStore.execute. Each answer is a map from ok with RESULT_CODE "1", filled with one aggregate
 * row, a DATAS list or a paged TOTAL plus DATAS. Tenant limits pass through a shared parameter
 * map: scope sets ALL and TIDS, in and scenarioScope write conditions that read them, and
 * userScope or tenant choose the list from request parameters. period adds P_FROM and P_TO to the
 * same map, so it must be the map the query later runs with.
 */
package com.jalnovia.bp.service.impl;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ai.appframe2.common.DataStore;
import com.ai.appframe2.service.ServiceFactory;
import com.jalnovia.bp.components.homemgr.service.interfaces.IBPHomePageUnitQuerySV;
import com.jalnovia.bp.service.interfaces.IHomePageSV;
import com.jalnovia.bp.service.interfaces.IMonitorSV;
import com.jalnovia.bp.utils.ObjectUtils;
import com.jalnovia.bp.utils.PageUtil;
import com.jalnovia.bp.utils.PartTool;
import com.jalnovia.uspa.common.service.interfaces.UserInfoInterface;
import com.jalnovia.uspa.common.utils.WebAppSessionManager;
import com.jalnovia.utils.StringUtil;

/**
 * Home page figures, counted from the stored rows: abilities, tenant abilities, the daily counts
 * BP_ABILITY_RUN_DAY / BP_WORKFLOW_RUN_DAY, scenarios, catalogs, approvals (messages) and BP_NOTICE.
 * A tenant scope is a list of BP_TENANT ids, null meaning all tenants.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class HomePageSVImpl implements IHomePageSV {
	// Run count of a scenario as done plus failed, with null counts taken as 0; the outer coalesce
	// turns a null sum into 0.
	private static final String RUNS = "coalesce(sum(coalesce(w.DONE_COUNT,0)+coalesce(w.FAIL_COUNT,0)),0)";
	// Format template for a tenant condition: ALL = 1 lets every row through, otherwise the column
	// must be in the bound TIDS list; both values come from scope.
	private static final String IN_SCOPE = "(:ALL = 1 or %s in (:TIDS))";

	/**
	 * What TYPE selects wherever figures are summed over days: 1 yesterday, 2 the last 7 days, 3 the last 30
	 * days (each ending with yesterday); anything else all days. Puts P_FROM / P_TO into params and answers the
	 * condition on the DATE column (empty for all days).
	 */
	public static String period(String column, Object type, Map params) {
		// The result feeds a string equality test, so surrounding spaces in the type are ignored.
		String t = ObjectUtils.getStringByObj(type).trim();
		// Type "1" gives 1 day, "2" gives 7, "3" gives 30, and anything else gives 0, which means
		// no limit.
		int days = "1".equals(t) ? 1 : "2".equals(t) ? 7 : "3".equals(t) ? 30 : 0;
		// No window adds no parameters, so the returned condition must be empty or P_FROM would be
		// unbound.
		if (days == 0) {
			return "";
		}
		LocalDate today = LocalDate.now();
		// With today D and type "2", P_FROM is D-7 and P_TO is D, and the half-open range covers
		// D-7 through D-1, seven days that exclude today.
		params.put("P_FROM", java.sql.Date.valueOf(today.minusDays(days)));
		params.put("P_TO", java.sql.Date.valueOf(today));
		return " and " + column + " >= :P_FROM and " + column + " < :P_TO";
	}

	// Puts the success code and one entry into a fresh map; callers add further keys afterwards.
	static Map ok(String key, Object value) {
		Map map = new HashMap();
		map.put("RESULT_CODE", "1");
		map.put(key, value);
		return map;
	}

	// Callers pass -1, -1 where they want every row and 1, n where they want the first n rows of
	// the ordered result.
	private static List<Map<String, Object>> list(String sql, Map p, int start, int end) throws Exception {
		return PartTool.queryMaps(sql, p, start, end);
	}

	// Meant for single-row aggregate queries, so get(0) finds the row; its columns are merged over
	// the message entry.
	private static Map figures(String sql, Map p) throws Exception {
		Map map = ok("RESULT_MSG", "执行完成");
		map.putAll(list(sql, p, -1, -1).get(0));
		return map;
	}

	// A null list gives ALL = 1, which means all tenants. A non-null list gives ALL = 0. An empty
	// list is bound as [-1] because an empty in (...) list is not valid SQL, so only rows with
	// tenant id -1 pass.
	private static Map scope(List<Long> tenantIds) {
		Map p = new HashMap();
		p.put("ALL", tenantIds == null ? 1 : 0);
		p.put("TIDS", tenantIds == null || tenantIds.isEmpty() ? Collections.singletonList(-1L) : tenantIds);
		return p;
	}

	// A missing or unparsable tenant id becomes -1, so the scope stays a one-element list and is
	// never the all-tenants null.
	private static List<Long> tenant(Object tenantId) {
		Long id = ObjectUtils.getLongByObj(tenantId);
		return Collections.singletonList(id == null ? -1L : id);
	}

	/** An administrator sees all tenants, another user the tenants of IBPHomePageUnitQuerySV.queryTenantIds. */
	private static List<Long> userScope(Map params) throws Exception {
		if ("admin".equals(params.get("userType"))) {
			return null;
		}
		// The user id is passed as text; String.valueOf turns a missing id into "null".
		return ServiceFactory.getService(IBPHomePageUnitQuerySV.class).queryTenantIds(String.valueOf(params.get("userId")));
	}

	private static String in(String column) {
		return String.format(IN_SCOPE, column);
	}

	// A 10-character value is read as a day and padded to midnight; longer values must already be
	// in Timestamp.valueOf form, or an IllegalArgumentException is thrown. Blank input gives null.
	private static Timestamp time(Object text, int plusDays) {
		String s = ObjectUtils.getStringByObj(text).trim();
		if (s.isEmpty()) {
			return null;
		}
		Timestamp t = Timestamp.valueOf(s.length() == 10 ? s + " 00:00:00" : s);
		// plusDays 1 moves a day string to the next midnight, so a strict < bound still covers the
		// whole named day.
		return Timestamp.valueOf(t.toLocalDateTime().plusDays(plusDays));
	}

	private static Map paged(String sql, Map p, int start, int end) throws Exception {
		// TOTAL counts every row of the same query and parameters, whatever the page bounds are.
		Map map = ok("TOTAL", DataStore.count(sql, p));
		map.put("DATAS", list(sql, p, start, end));
		return map;
	}

	/** Abilities of the owner tenants, the tenants that took them up, and their calls. */
	private Map abilityUsers(List<Long> owners) throws Exception {
		// One condition on alias a is shared by all three subqueries, which all read the ALL and
		// TIDS values from a single scope map.
		String owner = in("a.TENANT_ID");
		return figures("select (select count(*) from BP_ABILITY a where a.STATUS <> 'E' and " + owner + ") ABILITY_COUNT,"
				+ " (select count(distinct ta.TENANT_ID) from BP_TENANT_ABILITY ta join BP_ABILITY a on a.ABILITY_ID = ta.ABILITY_ID"
				+ " where ta.STATUS = 'U' and " + owner + ") USER_COUNT,"
				+ " (select coalesce(sum(r.CALL_COUNT),0) from BP_ABILITY_RUN_DAY r join BP_ABILITY a on a.ABILITY_ID = r.ABILITY_ID"
				+ " where " + owner + ") CALL_COUNT from dual", scope(owners));
	}

	/** All abilities when the session has no tenant; else those of the user's tenants (a tenant user's session holds its security tenant). */
	public Map getAbilitiyUserInfo(Map param) throws Exception {
		UserInfoInterface user = WebAppSessionManager.getUser();
		// The parameter is cast to String, so tenantId must be a String or absent. With no session
		// user or a blank tenantId the scope is null, meaning all tenants.
		return abilityUsers(user == null || !StringUtil.isNotBlank((String) param.get("tenantId")) ? null
				: ServiceFactory.getService(IBPHomePageUnitQuerySV.class).queryTenantIds(String.valueOf(user.getUserId())));
	}

	public Map abilityUserInfo(List<Long> tenantIds) throws Exception {
		return abilityUsers(tenantIds);
	}

	public Map getAbilitiyOnlineInfo() throws Exception {
		// Rows with STATUS 'E' are left out of both figures; ONLINE_COUNT needs STATUS and
		// RUN_STATUS both 'U'.
		return figures("select count(*) ABILITY_COUNT, coalesce(sum(case when STATUS = 'U' and RUN_STATUS = 'U' then 1 else 0 end),0) ONLINE_COUNT"
				+ " from BP_ABILITY where STATUS <> 'E'", null);
	}

	public Map getExtentionApplyInfo() throws Exception {
		// APPLY_COUNT counts every extension row; ONLINE_COUNT counts distinct abilities that have
		// an extension and have both status codes 'U'.
		return figures("select (select count(*) from BP_BIZ_EXT_IMPL) APPLY_COUNT, (select count(distinct a.ABILITY_ID) from BP_BIZ_EXT_IMPL e"
				+ " join BP_TENANT_ABILITY ta on ta.TENANT_ABILITY_ID = e.TENANT_ABILITY_ID"
				+ " join BP_ABILITY a on a.ABILITY_ID = ta.ABILITY_ID where a.STATUS = 'U' and a.RUN_STATUS = 'U') ONLINE_COUNT from dual", null);
	}

	public Map getAnalysisCount() throws Exception {
		// The recursive CTE puts root catalogs (parent null or 0) at level 1 and each child one
		// level below. It stops growing at level 10. Inner joins leave out levels that have no
		// abilities, and count distinct keeps the join fan-out from inflating the counts.
		return ok("DATAS", list("with LV (TENANT_CATALOG_ID, CATALOG_LEVEL) as (select TENANT_CATALOG_ID, 1 from BP_TENANT_CATALOG"
				+ " where coalesce(PARENT_CATALOG_ID,0) = 0 union all select c.TENANT_CATALOG_ID, LV.CATALOG_LEVEL + 1 from BP_TENANT_CATALOG c"
				+ " join LV on c.PARENT_CATALOG_ID = LV.TENANT_CATALOG_ID where LV.CATALOG_LEVEL < 10)"
				+ " select LV.CATALOG_LEVEL, count(distinct a.ABILITY_ID) ABILITY_COUNT, count(distinct sr.SERVICE_ID) SERVICE_COUNT"
				+ " from LV join BP_CATALOG_TENANTS ct on ct.TENANT_CATALOG_ID = LV.TENANT_CATALOG_ID"
				+ " join BP_ABILITY a on a.TENANT_ID = ct.TENANT_ID and a.STATUS <> 'E'"
				+ " left join BP_ABILITY_SERVICE_RELA sr on sr.ABILITY_ID = a.ABILITY_ID group by LV.CATALOG_LEVEL order by LV.CATALOG_LEVEL", null, -1, -1));
	}

	public Map getAbilityTypeCount(Map param) throws Exception {
		Map p = new HashMap();
		// The period goes into the left join's ON clause, so abilities with no runs in the window
		// still count, with 0 calls. The %s placeholder chooses between tenants outside any
		// catalog and tenants inside one.
		String sql = "select count(distinct a.ABILITY_ID) ABILITY_COUNT, coalesce(sum(r.CALL_COUNT),0) CALL_COUNT from BP_ABILITY a"
				+ " left join BP_ABILITY_RUN_DAY r on r.ABILITY_ID = a.ABILITY_ID" + period("r.RUN_DATE", param.get("type"), p)
				+ " where a.STATUS <> 'E' and %s exists (select 1 from BP_CATALOG_TENANTS ct where ct.TENANT_ID = a.TENANT_ID)";
		// OWN takes "not exists" and MEMBER takes "exists"; both runs reuse p, which already holds
		// the period bounds.
		Map map = ok("OWN", list(String.format(sql, "not"), p, -1, -1).get(0));
		map.put("MEMBER", list(String.format(sql, ""), p, -1, -1).get(0));
		return map;
	}

	public Map getTenantAbilityCount() throws Exception {
		return figures("select count(*) ABILITY_COUNT, coalesce(sum(case when STATUS = 'U' then 1 else 0 end),0) PUBLISHED_COUNT,"
				+ " coalesce(sum(case when STATUS = 'P' then 1 else 0 end),0) WAIT_PUBLISH_COUNT,"
				+ " coalesce(sum(case when STATUS = 'U' and RUN_STATUS = 'U' then 1 else 0 end),0) ENABLED_COUNT,"
				+ " coalesce(sum(case when STATUS = 'U' and RUN_STATUS <> 'U' then 1 else 0 end),0) SUSPENDED_COUNT,"
				+ " (select count(*) from BP_TENANT_ABILITY where STATUS = 'U') SUBSCRIBE_COUNT from BP_ABILITY where STATUS <> 'E'", null);
	}

	public Map getTenantAnalysisCount() throws Exception {
		return figures("select (select count(*) from BP_TENANT where STATE = 'U') MEMBER_COUNT,"
				+ " (select count(*) from BP_ABILITY where STATUS <> 'E') ABILITY_COUNT,"
				+ " (select count(*) from BP_SCENARIO where coalesce(STATUS,'U') <> 'E') SCENARIO_COUNT,"
				+ " (select count(*) from BP_APPROVAL) APPLY_COUNT, (select count(*) from BP_APPROVAL where STATUS = 'W') WAIT_APPROVAL_COUNT from dual", null);
	}

	public Map getWaitPublished(List<Long> tenantIds) throws Exception {
		Map p = scope(tenantIds);
		// One fragment feeds both the total and the per-TYPE breakdown, so the two always agree; a
		// type with no pending abilities gets no row.
		String sql = " from BP_ABILITY a where a.STATUS = 'P' and " + in("a.TENANT_ID");
		Map map = figures("select count(*) WAIT_COUNT" + sql, p);
		map.put("DATAS", list("select a.TYPE, count(*) ABILITY_COUNT" + sql + " group by a.TYPE order by a.TYPE", p, -1, -1));
		return map;
	}

	public Map getAbilityRanking() throws Exception {
		// Ranks over every recorded day; equal call counts fall back to ability id so the top ten
		// are stable.
		return ok("DATAS", list("select a.ABILITY_ID, a.ABILITY_CODE, a.ABILITY_NAME, sum(r.CALL_COUNT) CALL_COUNT from BP_ABILITY_RUN_DAY r"
				+ " join BP_ABILITY a on a.ABILITY_ID = r.ABILITY_ID group by a.ABILITY_ID, a.ABILITY_CODE, a.ABILITY_NAME"
				+ " order by CALL_COUNT desc, a.ABILITY_ID", null, 1, 10));
	}

	public Map getNewAbility() throws Exception {
		return ok("DATAS", list("select ABILITY_ID, ABILITY_CODE, ABILITY_NAME, TYPE, PUBLISH_DATE from BP_ABILITY"
				+ " where STATUS = 'U' and PUBLISH_DATE is not null order by PUBLISH_DATE desc, ABILITY_ID desc", null, 1, 10));
	}

	/** The tenants in scope with their abilities taken up (enabled / suspended), scenarios and calls over the period. */
	private Map tenantFigures(List<Long> tenantIds, Object type) throws Exception {
		Map p = scope(tenantIds);
		// The correlated subquery ends in a where clause, so appending " and ..." narrows it to
		// the enabled or suspended subsets.
		String ta = "select count(*) from BP_TENANT_ABILITY ta join BP_ABILITY a on a.ABILITY_ID = ta.ABILITY_ID"
				+ " where ta.TENANT_ID = t.TENANT_ID and ta.STATUS = 'U'";
		// period runs while this string is built, before list is called, so P_FROM and P_TO are
		// already in p; the window limits only CALL_COUNT.
		return ok("DATAS", list("select t.TENANT_ID, t.CODE, t.NAME, (" + ta + ") SUBSCRIBE_COUNT, (" + ta + " and a.RUN_STATUS = 'U') ENABLED_COUNT,"
				+ " (" + ta + " and a.RUN_STATUS <> 'U') SUSPENDED_COUNT,"
				+ " (select count(*) from BP_TENANT_SCENARIO ts where ts.TENANT_ID = t.TENANT_ID and ts.STATUS = 'U') SCENARIO_COUNT,"
				+ " (select coalesce(sum(r.CALL_COUNT),0) from BP_ABILITY_RUN_DAY r where r.TENANT_ID = t.TENANT_ID" + period("r.RUN_DATE", type, p)
				+ ") CALL_COUNT from BP_TENANT t where t.STATE = 'U' and " + in("t.TENANT_ID") + " order by CALL_COUNT desc, t.TENANT_ID", p, -1, -1));
	}

	public Map myTenantInfos(List<Long> tenantIds) throws Exception {
		// Null is replaced by an empty list, so here it does not mean all tenants: scope binds
		// [-1] and only a tenant with id -1 can appear.
		return tenantFigures(tenantIds == null ? new ArrayList<Long>() : tenantIds, null);
	}

	public Map getTenantUsedNum(Map params) throws Exception {
		return tenantFigures(userScope(params), params.get("type"));
	}

	/** Domains (systems), tenants, abilities and scenarios in scope, and the calls of the tenants. */
	private Map systemInfo(List<Long> tenantIds) throws Exception {
		// Counts abilities taken up by the scoped tenants through active BP_TENANT_ABILITY rows,
		// not abilities they own; SYSTEM_COUNT and ABILITY_COUNT reuse it.
		String abilities = " from BP_ABILITY a where a.STATUS <> 'E' and (:ALL = 1 or exists (select 1 from BP_TENANT_ABILITY ta"
				+ " where ta.ABILITY_ID = a.ABILITY_ID and ta.STATUS = 'U' and ta.TENANT_ID in (:TIDS)))";
		// SYSTEM_COUNT counts the distinct domains of the services linked to those abilities.
		return figures("select (select count(distinct s.DOMAIN_ID) from BP_DOMAIN_SERVICE s join BP_ABILITY_SERVICE_RELA sr"
				+ " on sr.SERVICE_ID = s.SERVICE_ID where sr.ABILITY_ID in (select a.ABILITY_ID" + abilities + ")) SYSTEM_COUNT,"
				+ " (select count(*) from BP_TENANT t where t.STATE = 'U' and " + in("t.TENANT_ID") + ") TENANT_COUNT,"
				+ " (select count(*)" + abilities + ") ABILITY_COUNT,"
				+ " (select count(*) from BP_SCENARIO s where coalesce(s.STATUS,'U') <> 'E' and (:ALL = 1 or exists (select 1 from BP_TENANT_SCENARIO ts"
				+ " where ts.SCENARIO_ID = s.SCENARIO_ID and ts.STATUS = 'U' and ts.TENANT_ID in (:TIDS)))) SCENARIO_COUNT,"
				+ " (select coalesce(sum(r.CALL_COUNT),0) from BP_ABILITY_RUN_DAY r where " + in("r.TENANT_ID") + ") CALL_COUNT from dual",
				scope(tenantIds));
	}

	public Map getSystemInfoByBranch(Map params) throws Exception {
		return systemInfo(tenant(params.get("tenantId")));
	}

	public Map getSystemInfo(Map params) throws Exception {
		return systemInfo(userScope(params));
	}

	/** The tenant's abilities by success rate (percent of calls, 0 without calls), best five. */
	public Map getCallAbilitySuccessRateByBranch(Map params) throws Exception {
		Map p = new HashMap();
		// Binds the single id from tenant, which is -1 when the request gives none.
		p.put("TENANT_ID", tenant(params.get("tenantId")).get(0));
		// For example, 45 successes out of 60 calls gives 75.00. Abilities with no run rows stay
		// through the left join with CALL_COUNT 0, and their null sum falls to the else branch,
		// giving rate 0.
		return ok("DATAS", list("select a.ABILITY_ID, a.ABILITY_CODE, a.ABILITY_NAME, coalesce(sum(r.CALL_COUNT),0) CALL_COUNT,"
				+ " coalesce(sum(r.SUCCESS_COUNT),0) SUCCESS_COUNT, case when sum(r.CALL_COUNT) > 0"
				+ " then round(100.0 * sum(r.SUCCESS_COUNT) / sum(r.CALL_COUNT), 2) else 0 end SUCCESS_RATE"
				+ " from BP_TENANT_ABILITY ta join BP_ABILITY a on a.ABILITY_ID = ta.ABILITY_ID"
				+ " left join BP_ABILITY_RUN_DAY r on r.ABILITY_ID = ta.ABILITY_ID and r.TENANT_ID = ta.TENANT_ID"
				+ " where ta.TENANT_ID = :TENANT_ID and ta.STATUS = 'U' group by a.ABILITY_ID, a.ABILITY_CODE, a.ABILITY_NAME"
				+ " order by SUCCESS_RATE desc, CALL_COUNT desc, a.ABILITY_ID", p, 1, 5));
	}

	// Needs the scenario alias s and the ALL and TIDS parameters from scope; a null STATUS counts
	// as not deleted.
	private static String scenarioScope() {
		return "coalesce(s.STATUS,'U') <> 'E' and (:ALL = 1 or exists (select 1 from BP_TENANT_SCENARIO ts"
				+ " where ts.SCENARIO_ID = s.SCENARIO_ID and ts.STATUS = 'U' and ts.TENANT_ID in (:TIDS)))";
	}

	/** The scenarios in scope ordered by runs over the period, the first n. */
	private Map scenarioTop(List<Long> tenantIds, Object type, int n) throws Exception {
		Map p = scope(tenantIds);
		// Runs join by scenario code, with the period in the ON clause, so scenarios without runs
		// keep RUN_COUNT 0 and can still fill the top n.
		return ok("DATAS", list("select s.SCENARIO_ID, s.CODE, s.NAME, coalesce(sum(w.DONE_COUNT),0) DONE_COUNT, coalesce(sum(w.FAIL_COUNT),0) FAIL_COUNT, "
				+ RUNS + " RUN_COUNT from BP_SCENARIO s left join BP_WORKFLOW_RUN_DAY w on w.SCENARIO_CODE = s.CODE" + period("w.RUN_DATE", type, p)
				+ " where " + scenarioScope() + " group by s.SCENARIO_ID, s.CODE, s.NAME order by RUN_COUNT desc, s.SCENARIO_ID", p, 1, n));
	}

	public Map getScenarioTop5ByBranch(Map params) throws Exception {
		return scenarioTop(tenant(params.get("tenantId")), params.get("type"), 5);
	}

	/** Top 5, or the first params.top. */
	public Map getBusinessSceneUsedTop(Map params) throws Exception {
		// top defaults to 5 when the request does not give it.
		return scenarioTop(userScope(params), params.get("type"), PartTool.getInt(params, "top", 5));
	}

	/** Scenarios and their runs (all days) per scenario catalog. */
	private Map catalogUse(List<Long> tenantIds) throws Exception {
		// No period applies here, so runs cover all days. A scenario in two catalogs adds its runs
		// to both. count distinct keeps SCENARIO_COUNT right despite the run rows, and a null
		// catalog STATE counts as 'U'.
		return ok("DATAS", list("select c.SCENARIO_CATALOG_ID, c.NAME, count(distinct s.SCENARIO_ID) SCENARIO_COUNT, " + RUNS + " RUN_COUNT"
				+ " from BP_SCENARIO_CATALOG c join BP_CATALOG_SCENARIOS cs on cs.SCENARIO_CATALOG_ID = c.SCENARIO_CATALOG_ID"
				+ " join BP_SCENARIO s on s.SCENARIO_ID = cs.SCENARIO_ID left join BP_WORKFLOW_RUN_DAY w on w.SCENARIO_CODE = s.CODE"
				+ " where coalesce(c.STATE,'U') = 'U' and " + scenarioScope() + " group by c.SCENARIO_CATALOG_ID, c.NAME order by c.SCENARIO_CATALOG_ID",
				scope(tenantIds), -1, -1));
	}

	public Map getScenarioCatalogByBranch(Map params) throws Exception {
		return catalogUse(tenant(params.get("tenantId")));
	}

	public Map getSceneSort(Map params) throws Exception {
		return catalogUse(userScope(params));
	}

	public Map getTenantUsedScenarioDetails(String type, String scenarioCatalogName, String tenantCode, String scenarioName,
			String scenarioCode, int curPage, int pageSize) throws Exception {
		Map p = new HashMap();
		// This fragment appears in two subqueries, and both read the same P_FROM and P_TO.
		String runs = " from BP_WORKFLOW_RUN_DAY w where w.SCENARIO_CODE = s.CODE" + period("w.RUN_DATE", type, p);
		String catalogs = " from BP_CATALOG_SCENARIOS cs join BP_SCENARIO_CATALOG c on c.SCENARIO_CATALOG_ID = cs.SCENARIO_CATALOG_ID"
				+ " where cs.SCENARIO_ID = s.SCENARIO_ID";
		String tenants = " from BP_TENANT_SCENARIO ts join BP_TENANT t on t.TENANT_ID = ts.TENANT_ID where ts.SCENARIO_ID = s.SCENARIO_ID and ts.STATUS = 'U'";
		// max(c.NAME) picks one name when a scenario belongs to several catalogs.
		StringBuilder sql = new StringBuilder("select s.SCENARIO_ID, s.CODE, s.NAME, (select max(c.NAME)" + catalogs + ") SCENARIO_CATALOG_NAME,"
				+ " (select count(distinct ts.TENANT_ID)" + tenants + ") TENANT_COUNT, (select coalesce(sum(w.DONE_COUNT),0)" + runs + ") DONE_COUNT,"
				+ " (select coalesce(sum(w.FAIL_COUNT),0)" + runs + ") FAIL_COUNT from BP_SCENARIO s where coalesce(s.STATUS,'U') <> 'E'");
		if (StringUtil.isNotBlank(scenarioCatalogName)) {
			// Filters reuse the correlated fragments inside exists, matching on a trimmed
			// substring; characters such as % or _ in the input act as LIKE wildcards.
			sql.append(" and exists (select 1" + catalogs + " and c.NAME like :CATALOG_NAME)");
			p.put("CATALOG_NAME", "%" + scenarioCatalogName.trim() + "%");
		}
		if (StringUtil.isNotBlank(tenantCode)) {
			sql.append(" and exists (select 1" + tenants + " and t.CODE like :TENANT_CODE)");
			p.put("TENANT_CODE", "%" + tenantCode.trim() + "%");
		}
		if (StringUtil.isNotBlank(scenarioName)) {
			sql.append(" and s.NAME like :SCENARIO_NAME");
			p.put("SCENARIO_NAME", "%" + scenarioName.trim() + "%");
		}
		if (StringUtil.isNotBlank(scenarioCode)) {
			sql.append(" and s.CODE like :SCENARIO_CODE");
			p.put("SCENARIO_CODE", "%" + scenarioCode.trim() + "%");
		}
		// PageUtil turns the page number and size into the X_START and X_END bounds that paged
		// passes on.
		Map<String, Integer> page = PageUtil.getStartAndEnd(curPage, pageSize);
		return paged(sql.append(" order by s.SCENARIO_ID").toString(), p, page.get("X_START"), page.get("X_END"));
	}

	public Map getListAbilityMonitorInfoByScenarioId(String scenarioCode, int curPage, int pageSize) throws Exception {
		Map params = new HashMap();
		params.put("SCENARIO_CODE", scenarioCode);
		params.put("page", curPage);
		params.put("pageSize", pageSize);
		// Delegates to the monitor service, with the scenario code and paging under the keys it
		// reads.
		return ServiceFactory.getService(IMonitorSV.class).listAbilityMonitorInfoByScenarioId(params);
	}

	/**
	 * The approvals addressed to the user or applied for by the user (for an administrator also those
	 * naming no approver), newest first, filtered as the message list asks.
	 */
	private Map messages(Map param, int start, int end) throws Exception {
		Map p = new HashMap();
		// If userId is missing or not a number, USER_ID is null, the equality tests match nothing,
		// and only an administrator's rows with no approver remain.
		p.put("USER_ID", ObjectUtils.getLongByObj(param.get("userId")));
		p.put("ADMIN", "admin".equals(param.get("userType")) ? 1 : 0);
		StringBuilder sql = new StringBuilder("select a.*, u.USER_NAME APPLY_USER_NAME from BP_APPROVAL a left join SEC_USER u on u.USER_ID = a.APPLY_OP_ID"
				+ " where (a.APPROVAL_OP_ID = :USER_ID or a.APPLY_OP_ID = :USER_ID or (:ADMIN = 1 and a.APPROVAL_OP_ID is null))");
		if (StringUtil.isNotBlank((String) param.get("search"))) {
			sql.append(" and (a.APPLY_DESC like :SEARCH or a.APPROVAL_DESC like :SEARCH)");
			// Unlike the scenario filters, the search text is not trimmed, and one SEARCH value is
			// bound to both columns.
			p.put("SEARCH", "%" + param.get("search") + "%");
		}
		if (StringUtil.isNotBlank((String) param.get("status"))) {
			sql.append(" and a.STATUS = :STATUS");
			p.put("STATUS", param.get("status"));
		}
		if (StringUtil.isNotBlank((String) param.get("type"))) {
			sql.append(" and a.APPROVAL_TYPE = :TYPE");
			p.put("TYPE", param.get("type"));
		}
		if (StringUtil.isNotBlank((String) param.get("startDate"))) {
			sql.append(" and a.APPLY_DATE >= :START_DATE");
			// The start date is inclusive from midnight, while the end date below is shifted one
			// day, so "a day" to "the same day" covers that whole day.
			p.put("START_DATE", time(param.get("startDate"), 0));
		}
		if (StringUtil.isNotBlank((String) param.get("endDate"))) {
			sql.append(" and a.APPLY_DATE < :END_DATE");
			p.put("END_DATE", time(param.get("endDate"), 1));
		}
		// APPROVAL_ID breaks ties between equal dates, so paging by startNum and endNum gives the
		// same order each time.
		return paged(sql.append(" order by a.APPLY_DATE desc, a.APPROVAL_ID desc").toString(), p, start, end);
	}

	public Map getMessageTop5(Map param) throws Exception {
		return messages(param, 1, 5);
	}

	public Map getMessageList(Map param) throws Exception {
		return messages(param, PartTool.getInt(param, "startNum", -1), PartTool.getInt(param, "endNum", -1));
	}

	public Map setMessageRead(Map param) throws Exception {
		List<Long> ids = new ArrayList<Long>();
		// Splits on commas and keeps only the pieces that getLongByObj turns into a number; empty
		// or non-numeric pieces are dropped.
		for (String id : ObjectUtils.getStringByObj(param.get("approvalIds")).split(",")) {
			if (ObjectUtils.getLongByObj(id) != null) {
				ids.add(ObjectUtils.getLongByObj(id));
			}
		}
		if (ids.isEmpty()) {
			return PartTool.refuse("消息id为空");
		}
		Map p = new HashMap();
		p.put("IDS", ids);
		// TOTAL is the count of rows updated, which includes rows already marked read.
		return ok("TOTAL", DataStore.execute("update BP_APPROVAL set IS_READ = 'Y' where APPROVAL_ID in (:IDS)", p));
	}

	public Map getNoticeInfos(Map param) throws Exception {
		Map p = new HashMap();
		String status = ObjectUtils.getStringByObj(param.get("status")).trim();
		// A blank or missing status shows notices with status 'U'.
		p.put("STATUS", status.isEmpty() ? "U" : status);
		StringBuilder sql = new StringBuilder("select * from BP_NOTICE where STATUS = :STATUS");
		if (ObjectUtils.getLongByObj(param.get("noticeId")) != null) {
			sql.append(" and NOTICE_ID = :NOTICE_ID");
			p.put("NOTICE_ID", ObjectUtils.getLongByObj(param.get("noticeId")));
		}
		if (StringUtil.isNotBlank((String) param.get("noticeTitle"))) {
			sql.append(" and NOTICE_TITLE like :TITLE");
			p.put("TITLE", "%" + param.get("noticeTitle") + "%");
		}
		if (StringUtil.isNotBlank((String) param.get("validDate"))) {
			sql.append(" and VALID_DATE >= :VALID_DATE");
			// VALID_DATE is an inclusive lower bound; EXPIRE_DATE below is shifted one day so the
			// named day is included.
			p.put("VALID_DATE", time(param.get("validDate"), 0));
		}
		if (StringUtil.isNotBlank((String) param.get("expireDate"))) {
			sql.append(" and EXPIRE_DATE < :EXPIRE_DATE");
			p.put("EXPIRE_DATE", time(param.get("expireDate"), 1));
		}
		return paged(sql.append(" order by CREATE_DATE desc, NOTICE_ID desc").toString(), p,
				PartTool.getInt(param, "startNum", -1), PartTool.getInt(param, "endNum", -1));
	}

	// Fields missing from the request become null; the expire date is not shifted here, unlike the
	// list filter. NOW stamps the write.
	private static Map notice(Map param) {
		Map p = new HashMap();
		p.put("TITLE", param.get("noticeTitle"));
		p.put("CONTENT", param.get("noticeContent"));
		p.put("VALID_DATE", time(param.get("validDate"), 0));
		p.put("EXPIRE_DATE", time(param.get("expireDate"), 0));
		p.put("EXAMINE_STATUS", param.get("examineStatus"));
		p.put("NOW", new Timestamp(System.currentTimeMillis()));
		return p;
	}

	public Map addNotice(Map param) throws Exception {
		// A blank title is refused before a sequence id is drawn.
		if (!StringUtil.isNotBlank((String) param.get("noticeTitle"))) {
			return PartTool.refuse("公告标题不能为空");
		}
		Map p = notice(param);
		// The id comes from the sequence before the insert and is returned to the caller as
		// NOTICE_ID.
		long id = DataStore.getNewId("BP_NOTICE$SEQ");
		p.put("ID", id);
		p.put("EXAMINE_ID", ObjectUtils.getLongByObj(param.get("examineId")));
		p.put("OP_ID", ObjectUtils.getLongByObj(param.get("opId")));
		DataStore.execute("insert into BP_NOTICE (NOTICE_ID, NOTICE_TITLE, NOTICE_CONTENT, EXAMINE_ID, EXAMINE_STATUS, VALID_DATE, EXPIRE_DATE,"
				+ " OP_ID, STATUS, CREATE_DATE, STATE_DATE) values (:ID, :TITLE, :CONTENT, :EXAMINE_ID, :EXAMINE_STATUS, :VALID_DATE, :EXPIRE_DATE,"
				+ " :OP_ID, 'U', :NOW, :NOW)", p);
		return ok("NOTICE_ID", id);
	}

	private static Map changed(int rows) {
		// Zero rows means no notice with that id still had STATUS 'U'.
		return rows > 0 ? ok("RESULT_MSG", "执行完成") : PartTool.refuse("公告不存在");
	}

	public Map modifyNotice(Map param) throws Exception {
		Map p = notice(param);
		p.put("ID", ObjectUtils.getLongByObj(param.get("noticeId")));
		// coalesce keeps the stored value for every null parameter, so absent fields stay as they
		// are and this call can never clear a field to null.
		return changed(DataStore.execute("update BP_NOTICE set NOTICE_TITLE = coalesce(:TITLE, NOTICE_TITLE), NOTICE_CONTENT = coalesce(:CONTENT, NOTICE_CONTENT),"
				+ " VALID_DATE = coalesce(:VALID_DATE, VALID_DATE), EXPIRE_DATE = coalesce(:EXPIRE_DATE, EXPIRE_DATE),"
				+ " EXAMINE_STATUS = coalesce(:EXAMINE_STATUS, EXAMINE_STATUS), STATE_DATE = :NOW where NOTICE_ID = :ID and STATUS = 'U'", p));
	}

	public Map deleteNotice(Map param) throws Exception {
		Map p = notice(param);
		p.put("ID", ObjectUtils.getLongByObj(param.get("noticeId")));
		// The row is kept with STATUS 'E'; a second delete of the same notice changes no row and
		// is refused.
		return changed(DataStore.execute("update BP_NOTICE set STATUS = 'E', STATE_DATE = :NOW where NOTICE_ID = :ID and STATUS = 'U'", p));
	}

	/** NOTICE_DATAS: the five newest notices in force now; MESSAGE_DATAS: the five newest messages. */
	public Map getNoticeAndMessageTop5(Map param) throws Exception {
		Map p = new HashMap();
		p.put("NOW", new Timestamp(System.currentTimeMillis()));
		// A null VALID_DATE or EXPIRE_DATE leaves that side open, and both bounds include the
		// current instant.
		Map map = ok("NOTICE_DATAS", list("select * from BP_NOTICE where STATUS = 'U' and (VALID_DATE is null or VALID_DATE <= :NOW)"
				+ " and (EXPIRE_DATE is null or EXPIRE_DATE >= :NOW) order by CREATE_DATE desc, NOTICE_ID desc", p, 1, 5));
		// Reuses the message query with the same request, keeping DATAS and dropping its TOTAL.
		map.put("MESSAGE_DATAS", getMessageTop5(param).get("DATAS"));
		return map;
	}
}
