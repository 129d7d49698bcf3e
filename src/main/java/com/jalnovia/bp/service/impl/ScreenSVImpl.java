package com.jalnovia.bp.service.impl;

import java.util.HashMap;
import java.util.Map;

import com.ai.appframe2.service.ServiceFactory;
import com.jalnovia.bp.service.interfaces.IHomePageSV;
import com.jalnovia.bp.service.interfaces.IScreenSV;
import com.jalnovia.bp.utils.PartTool;
import com.jalnovia.utils.StringUtil;

/**
 * Big screen figures over the whole platform. The figures the home page has too are computed there (as the
 * administrator); the others from BP_WORKFLOW_RUN_DAY, BP_ABILITY_RUN_DAY and the scenario, tenant and domain rows.
 * TYPE selects the days as HomePageSVImpl.period does. Scenarios: those not deleted (STATUS E), NAME like scenarioName.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class ScreenSVImpl implements IScreenSV {
	private static final String DONE = "coalesce(sum(w.DONE_COUNT),0)";
	private static final String FAIL = "coalesce(sum(w.FAIL_COUNT),0)";
	private static final String RUNS = "(" + DONE + " + " + FAIL + ")";
	private static final String RATE = "case when " + RUNS + " > 0 then round(100.0 * " + DONE + " / " + RUNS + ", 2) else 0 end SUCCESS_RATE";
	private static final String BY_TENANT_ABILITY = " join BP_TENANT_ABILITY ta on ta.TENANT_ABILITY_ID = x.TENANT_ABILITY_ID"
			+ " join BP_SCENARIO_ABILITY sa on sa.ABILITY_ID = ta.ABILITY_ID where sa.SCENARIO_ID = s.SCENARIO_ID";

	private static IHomePageSV home() {
		return ServiceFactory.getService(IHomePageSV.class);
	}

	private static Map asAdmin(Map params) {
		Map p = new HashMap(params);
		p.put("userType", "admin");
		return p;
	}

	public Map getSystemInfo(Map params) throws Exception {
		return home().getSystemInfo(asAdmin(params));
	}

	public Map getSceUsedByClassify(Map params) throws Exception {
		return home().getSceneSort(asAdmin(params));
	}

	public Map getTenantUsedNum(Map params) throws Exception {
		return home().getTenantUsedNum(asAdmin(params));
	}

	/** Top 10. */
	public Map getBusinessSceneUsedTop(Map params) throws Exception {
		Map p = asAdmin(params);
		p.put("top", 10);
		return home().getBusinessSceneUsedTop(p);
	}

	/** Runs of all scenarios over the period: DONE_COUNT, FAIL_COUNT, RUN_COUNT, SUCCESS_RATE (percent, 0 without runs). */
	public Map getBusinessUsedSuccessRate(Map params) throws Exception {
		Map p = new HashMap();
		Map map = HomePageSVImpl.ok("RESULT_MSG", "执行完成");
		map.putAll(PartTool.queryMaps("select " + DONE + " DONE_COUNT, " + FAIL + " FAIL_COUNT, " + RUNS + " RUN_COUNT, "
				+ RATE + " from BP_WORKFLOW_RUN_DAY w join BP_SCENARIO s on s.CODE = w.SCENARIO_CODE where coalesce(s.STATUS,'U') <> 'E'"
				+ HomePageSVImpl.period("w.RUN_DATE", params.get("type"), p), p, -1, -1).get(0));
		return map;
	}

	/** Per domain, the calls over the period of the abilities bound to one of its services (an ability once per domain). */
	public Map getDomainUsedNum(Map params) throws Exception {
		Map p = new HashMap();
		String calls = " from BP_ABILITY_RUN_DAY r where exists (select 1 from BP_ABILITY_SERVICE_RELA sr join BP_DOMAIN_SERVICE ds"
				+ " on ds.SERVICE_ID = sr.SERVICE_ID where sr.ABILITY_ID = r.ABILITY_ID and ds.DOMAIN_ID = d.DOMAIN_ID)"
				+ HomePageSVImpl.period("r.RUN_DATE", params.get("type"), p);
		return HomePageSVImpl.ok("DATAS", PartTool.queryMaps("select d.DOMAIN_ID, d.DOMAIN_CODE, d.DOMAIN_NAME,"
				+ " (select coalesce(sum(r.CALL_COUNT),0)" + calls + ") CALL_COUNT, (select coalesce(sum(r.SUCCESS_COUNT),0)" + calls + ") SUCCESS_COUNT,"
				+ " (select coalesce(sum(r.FAIL_COUNT),0)" + calls + ") FAIL_COUNT from BP_DOMAIN d order by CALL_COUNT desc, d.DOMAIN_ID", p, -1, -1));
	}

	/** The scenarios with the given figures, runs (w) over the period. */
	private static Map scenes(Map params, String figures, String order) throws Exception {
		Map p = new HashMap();
		String sql = "select s.SCENARIO_ID, s.CODE, s.NAME, " + figures + " from BP_SCENARIO s left join BP_WORKFLOW_RUN_DAY w on w.SCENARIO_CODE = s.CODE"
				+ HomePageSVImpl.period("w.RUN_DATE", params.get("type"), p) + " where coalesce(s.STATUS,'U') <> 'E'";
		if (StringUtil.isNotBlank((String) params.get("scenarioName"))) {
			sql += " and s.NAME like :SCENARIO_NAME";
			p.put("SCENARIO_NAME", "%" + ((String) params.get("scenarioName")).trim() + "%");
		}
		return HomePageSVImpl.ok("DATAS", PartTool.queryMaps(sql + " group by s.SCENARIO_ID, s.CODE, s.NAME order by "
				+ order + ", s.SCENARIO_ID", p, -1, -1));
	}

	public Map getSceneHealth(Map params) throws Exception {
		return scenes(params, DONE + " DONE_COUNT, " + FAIL + " FAIL_COUNT, " + RUNS + " RUN_COUNT, " + RATE, "SUCCESS_RATE desc, FAIL_COUNT");
	}

	/** ABILITY_COUNT: abilities (not deleted) the scenario uses. */
	public Map getSceneRichness(Map params) throws Exception {
		return scenes(params, "(select count(*) from BP_SCENARIO_ABILITY sa join BP_ABILITY a on a.ABILITY_ID = sa.ABILITY_ID"
				+ " where sa.SCENARIO_ID = s.SCENARIO_ID and a.STATUS <> 'E') ABILITY_COUNT", "ABILITY_COUNT desc");
	}

	public Map getSceneHot(Map params) throws Exception {
		return scenes(params, RUNS + " RUN_COUNT", "RUN_COUNT desc");
	}

	/** On the scenario's abilities: tenants' business identifiers, extension implementations, and the tenants with either. */
	public Map getSceneCustomization(Map params) throws Exception {
		return scenes(params, "(select count(*) from BP_BIZ_IDENTIFIER x" + BY_TENANT_ABILITY + ") BIZ_COUNT,"
				+ " (select count(*) from BP_BIZ_EXT_IMPL x" + BY_TENANT_ABILITY + ") EXT_IMPL_COUNT,"
				+ " (select count(distinct ta.TENANT_ID) from BP_TENANT_ABILITY x" + BY_TENANT_ABILITY
				+ " and (exists (select 1 from BP_BIZ_IDENTIFIER b where b.TENANT_ABILITY_ID = x.TENANT_ABILITY_ID)"
				+ " or exists (select 1 from BP_BIZ_EXT_IMPL e where e.TENANT_ABILITY_ID = x.TENANT_ABILITY_ID))) TENANT_COUNT",
				"TENANT_COUNT desc, BIZ_COUNT desc, EXT_IMPL_COUNT desc");
	}

	/** TENANT_COUNT: tenants in use subscribed to the scenario; RUN_COUNT over the period. */
	public Map getSceneReuse(Map params) throws Exception {
		return scenes(params, "(select count(distinct ts.TENANT_ID) from BP_TENANT_SCENARIO ts join BP_TENANT t on t.TENANT_ID = ts.TENANT_ID"
				+ " where ts.SCENARIO_ID = s.SCENARIO_ID and ts.STATUS = 'U' and t.STATE = 'U') TENANT_COUNT, " + RUNS + " RUN_COUNT",
				"TENANT_COUNT desc, RUN_COUNT desc");
	}
}
