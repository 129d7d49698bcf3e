/*
 * Lists the tenant ids a user may see with one query through UspaExecSqlUtil.queryOracle, after
 * turning the user id text into a Long.
 */
package com.jalnovia.bp.components.homemgr.service.impl;

import com.ai.appframe2.common.DataContainerInterface;
import com.jalnovia.bp.components.homemgr.service.interfaces.IBPHomePageUnitQuerySV;
import com.jalnovia.bp.utils.ObjectUtils;
import com.jalnovia.uspa.common.utils.UspaExecSqlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BPHomePageUnitQuerySVImpl implements IBPHomePageUnitQuerySV {
	/** All tenants in use for a user of type admin; else the tenants the user is bound to and those under the tenant catalog of the user's security tenant. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public List<Long> queryTenantIds(String userId) throws Exception {
		List<Long> ids = new ArrayList<Long>();
		Long id = ObjectUtils.getLongByObj(userId);
		// When getLongByObj gives null, the empty list is returned and no query runs.
		if (id == null) {
			return ids;
		}
		Map param = new HashMap();
		param.put("USER_ID", id);
		// The admin test is not tied to the outer row, so for an admin it holds for every in-use
		// tenant. The catalog branch goes from the user's SEC_TENANT_USER_RELA rows to
		// BP_TENANT_CATALOG by SEC_TENANT_ID, then to BP_CATALOG_TENANTS by TENANT_CATALOG_ID.
		DataContainerInterface[] rows = UspaExecSqlUtil.queryOracle("select TENANT_ID from BP_TENANT where STATE = 'U' and ("
				+ " exists (select 1 from SEC_USER where USER_ID = :USER_ID and USER_TYPE = 'admin')"
				+ " or TENANT_ID in (select TENANT_ID from SEC_TENANT_USER_RELA where USER_ID = :USER_ID and STATE = 'U')"
				+ " or TENANT_ID in (select c.TENANT_ID from BP_CATALOG_TENANTS c, BP_TENANT_CATALOG t, SEC_TENANT_USER_RELA r"
				+ " where c.TENANT_CATALOG_ID = t.TENANT_CATALOG_ID and t.SEC_TENANT_ID = r.SEC_TENANT_ID"
				+ " and r.USER_ID = :USER_ID and r.STATE = 'U')) order by TENANT_ID", param, -1, -1);
		for (DataContainerInterface row : rows) {
			ids.add(row.getAsLong("TENANT_ID"));
		}
		return ids;
	}
}
