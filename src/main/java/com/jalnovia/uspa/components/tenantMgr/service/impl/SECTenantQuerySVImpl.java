/*
 * Answers tenant questions about a user. queryForUser asks the home-page unit service for the
 * user's BP tenant ids and loads those BP_TENANT rows, optionally narrowed to one security
 * tenant's catalogs. It wraps the rows in a map with DATAS, TOTAL, RESULT_CODE and RESULT_MSG.
 * queryUserRelTenantId looks up the user's relation rows and copies tenantId and secTenantId from
 * the first active one. Both methods start from an empty HashMap and add keys only as data is
 * found.
 */
package com.jalnovia.uspa.components.tenantMgr.service.impl;

import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.service.ServiceFactory;
import com.jalnovia.bp.components.homemgr.service.interfaces.IBPHomePageUnitQuerySV;
import com.jalnovia.bp.utils.ObjectUtils;
import com.jalnovia.bp.utils.PartTool;
import com.jalnovia.uspa.atom.ivalues.IBOSecTenantUserRelaValue;
import com.jalnovia.uspa.atom.service.interfaces.ISecTenantUserRelaQuerySV;
import com.jalnovia.uspa.common.utils.UspaExecSqlUtil;
import com.jalnovia.uspa.components.tenantMgr.service.interfaces.ISECTenantQuerySV;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SECTenantQuerySVImpl implements ISECTenantQuerySV {
	/** 用户可见的BP租户(BP_TENANT行)；secTenantId大于0时只取该安全租户的租户目录下的租户. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Map queryForUser(Long userId, Long secTenantId) throws Exception {
		Map retMap = new HashMap();
		List<Long> tenantIds = ServiceFactory.getService(IBPHomePageUnitQuerySV.class).queryTenantIds(userId + "");
		// The empty array is the default, so when the user has no tenant ids no SQL runs and the
		// reply still carries an empty DATAS and TOTAL 0.
		DataContainerInterface[] tenants = new DataContainerInterface[0];
		if (!tenantIds.isEmpty()) {
			StringBuilder sql = new StringBuilder("select * from BP_TENANT where TENANT_ID in (:TENANT_IDS)");
			Map param = new HashMap();
			// The whole id list is passed as the value of the single :TENANT_IDS placeholder.
			param.put("TENANT_IDS", tenantIds);
			// A null, zero or negative secTenantId leaves the extra filter off. For example,
			// secTenantId 5 keeps only tenants listed in BP_CATALOG_TENANTS under a
			// BP_TENANT_CATALOG whose SEC_TENANT_ID is 5.
			if (secTenantId != null && secTenantId > 0) {
				sql.append(" and TENANT_ID in (select c.TENANT_ID from BP_CATALOG_TENANTS c, BP_TENANT_CATALOG t")
						.append(" where c.TENANT_CATALOG_ID = t.TENANT_CATALOG_ID and t.SEC_TENANT_ID = :SEC_TENANT_ID)");
				param.put("SEC_TENANT_ID", secTenantId);
			}
			// The order clause is appended only after the optional filter, so it always ends the
			// statement.
			tenants = UspaExecSqlUtil.queryOracle(sql.append(" order by TENANT_ID").toString(), param, -1, -1);
		}
		retMap.put("DATAS", PartTool.getMapsByContainers(tenants));
		// TOTAL is the number of rows actually returned by this query.
		retMap.put("TOTAL", tenants.length);
		retMap.put("RESULT_CODE", "1");
		retMap.put("RESULT_MSG", "执行完成");
		return retMap;
	}

	/** tenantId、secTenantId取自用户的第一条有效SEC_TENANT_USER_RELA；没有时返回空Map. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Map queryUserRelTenantId(String userId) throws Exception {
		Map retMap = new HashMap();
		Long id = ObjectUtils.getLongByObj(userId);
		// When userId cannot be turned into a Long, the caller gets the empty map with no tenantId
		// or secTenantId keys.
		if (id == null) {
			return retMap;
		}
		Map param = new HashMap();
		param.put("USER_ID", id);
		// Only rows in state 'U' count, and they are ordered by TENANT_USER_RELA_ID, so the lowest
		// relation id wins.
		IBOSecTenantUserRelaValue[] relas = ServiceFactory.getService(ISecTenantUserRelaQuerySV.class)
				.getSecTenantUserRelaInfos(null, "USER_ID = :USER_ID and STATE = 'U' order by TENANT_USER_RELA_ID", param, 1, 1);
		// With no matching relation the map stays empty, so callers must allow both keys to be
		// missing.
		if (relas.length > 0) {
			retMap.put("tenantId", relas[0].get("TENANT_ID"));
			retMap.put("secTenantId", relas[0].get("SEC_TENANT_ID"));
		}
		return retMap;
	}
}
