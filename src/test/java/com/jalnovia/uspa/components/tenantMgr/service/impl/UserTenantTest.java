/*
 * Seeds security tenants, business tenants, catalogs, users and their relations, then checks who
 * sees which users and tenant ids, the tenant action's listing after a login, and binding and
 * unbinding a user to a tenant. ST1 (9801) owns catalog 9821, which holds T1 and T2. ST2 (9802)
 * owns catalog 9822, which holds nothing, and T3 is in no catalog. User st1 (9111) relates to ST1,
 * t1 (9112) to T1, t3 (9113) to T3, and st2 (9114) to ST2. Every row uses the ID ranges that the
 * setup deletes first, so each test starts from this same state.
 */
package com.jalnovia.uspa.components.tenantMgr.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import com.ai.appframe2.service.ServiceFactory;
import com.jalnovia.bp.ActionTestBase;
import com.jalnovia.bp.components.homemgr.service.interfaces.IBPHomePageUnitQuerySV;
import com.jalnovia.uspa.common.EncryptFactory;
import com.jalnovia.uspa.components.tenantMgr.service.interfaces.ISECTenantOperateSV;
import com.jalnovia.uspa.components.tenantMgr.service.interfaces.ISECTenantQuerySV;
import com.jalnovia.uspa.components.usermgr.service.interfaces.IBPSecUserQuerySV;

public class UserTenantTest extends ActionTestBase {
	private ISECTenantQuerySV tenantQuery = ServiceFactory.getService(ISECTenantQuerySV.class);
	private IBPHomePageUnitQuerySV unitQuery = ServiceFactory.getService(IBPHomePageUnitQuerySV.class);

	@Before
	public void rows() throws Exception {
		// The deletes touch only the test's ID ranges, so other rows in these tables are left in
		// place. st1's password is stored as EncryptFactory's encryption of pw, the password that
		// the login below gives.
		sql("delete from SEC_USER where USER_ID between 9110 and 9119", "delete from SEC_TENANT_USER_RELA where USER_ID between 9110 and 9119",
				"delete from BP_TENANT where TENANT_ID > 9800", "delete from BP_TENANT_CATALOG where TENANT_CATALOG_ID > 9800",
				"delete from BP_CATALOG_TENANTS where TENANT_CATALOG_ID > 9800", "delete from SEC_TENANT where TENANT_ID > 9800",
				"insert into SEC_TENANT (TENANT_ID, TENANT_NAME) values (9801, 'ST1'), (9802, 'ST2')",
				"insert into BP_TENANT (TENANT_ID, NAME, STATE) values (9811, 'T1', 'U'), (9812, 'T2', 'U'), (9813, 'T3', 'U')",
				"insert into BP_TENANT_CATALOG (TENANT_CATALOG_ID, SEC_TENANT_ID) values (9821, 9801), (9822, 9802)",
				"insert into BP_CATALOG_TENANTS values (9821, 9811), (9821, 9812)",
				"insert into SEC_USER (USER_ID, USER_CODE, PASSWORD, USER_TYPE, STATE) values (9111, 'st1', '"
						+ EncryptFactory.getIEncrypt().encrypt("pw") + "', 'tenant', 'U'), (9112, 't1', null, 'bpTenant', 'U'),"
						+ " (9113, 't3', null, 'bpTenant', 'U'), (9114, 'st2', null, 'tenant', 'U')",
				"insert into SEC_TENANT_USER_RELA (TENANT_USER_RELA_ID, USER_ID, TENANT_ID, SEC_TENANT_ID, STATE) values "
						+ "(9901, 9111, null, 9801, 'U'), (9902, 9112, 9811, null, 'U'), (9903, 9113, 9813, null, 'U'), (9904, 9114, null, 9802, 'U')");
	}

	@Test
	public void tenantUserSeesUsersOfTenantsInItsCatalog() throws Exception {
		// st1, a tenant user of ST1, sees itself and t1, because T1 is in ST1's catalog. t3 is
		// left out because T3 is in no catalog.
		assertEquals(Arrays.asList(9111L, 9112L), userIds(9111));
		// ST2's catalog holds no tenants, so st2 sees only itself.
		assertEquals(Arrays.asList(9114L), userIds(9114));
		// For st1 the ids are those of the tenants in catalog 9821, namely T1 and T2.
		assertEquals(Arrays.asList(9811L, 9812L), unitQuery.queryTenantIds("9111"));
		// User 1 is not seeded here, so the test only requires the three seeded tenants to be
		// among its ids, and other rows may add more.
		assertTrue(unitQuery.queryTenantIds("1").containsAll(Arrays.asList(9811L, 9812L, 9813L)));
		assertEquals(9801L, tenantQuery.queryUserRelTenantId("9111").get("secTenantId"));
		assertEquals(9811L, tenantQuery.queryUserRelTenantId("9112").get("tenantId"));
		// The text null names no user and gives an empty map.
		assertTrue(tenantQuery.queryUserRelTenantId("null").isEmpty());
	}

	@Test
	public void queryForUserListsTheUsersTenants() throws Exception {
		login("st1", "pw");
		// A total of 2 matches T1 and T2 in ST1's catalog 9821, and ST2's catalog 9822 holds no
		// tenants, giving 0.
		assertEquals(2, call("TenantAction", "queryForUser", "secTenantId", "9801").getIntValue("TOTAL"));
		assertEquals(0, call("TenantAction", "queryForUser", "secTenantId", "9802").getIntValue("TOTAL"));
	}

	@Test
	public void approvalBindsAndRejectionUnbinds() throws Exception {
		ISECTenantOperateSV operate = ServiceFactory.getService(ISECTenantOperateSV.class);
		// Without STATUS the map binds user 9113 to T2, adding it next to T3. With STATUS R the
		// same call removes that binding and leaves only T3.
		Map approval = new HashMap();
		approval.put("USER_ID", "9113");
		approval.put("TENANT_ID", 9812L);
		operate.userTenantBindUnbind(approval);
		assertEquals(Arrays.asList(9812L, 9813L), unitQuery.queryTenantIds("9113"));
		approval.put("STATUS", "R");
		operate.userTenantBindUnbind(approval);
		assertEquals(Arrays.asList(9813L), unitQuery.queryTenantIds("9113"));
	}

	/**
	 * Collects USER_ID from each row that getUserInfos returns for a tenant-type user and sorts
	 * the ids, so the assertions do not depend on row order.
	 */
	private List<Object> userIds(long userId) throws Exception {
		Map input = new HashMap();
		input.put("USER_TYPE", "tenant");
		input.put("USER_ID", userId);
		List<Map> rows = (List<Map>) ServiceFactory.getService(IBPSecUserQuerySV.class).getUserInfos(input).get("DATAS");
		Object[] ids = new Object[rows.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = rows.get(i).get("USER_ID");
		}
		Arrays.sort(ids);
		return Arrays.asList(ids);
	}
}
