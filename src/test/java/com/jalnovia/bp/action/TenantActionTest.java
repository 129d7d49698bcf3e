/*
 * Drives TenantAction through tenant catalogs, tenant characteristic specs and their values, and
 * the taking up of abilities with business identifiers, checking both accepted and refused
 * requests. The @Before method clears the tenant tables, merges the catalog, ability, service and
 * extension rows the tests rely on, and logs in as admin. ok asserts RESULT_CODE "1" with
 * RESULT_MSG as the failure text, while refused asserts "0" and returns the message. spec and
 * tenant build the records the tests start from.
 */
package com.jalnovia.bp.action;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.bp.ActionTestBase;

public class TenantActionTest extends ActionTestBase {
	@Before
	public void rows() throws Exception {
		// The merge statements upsert by key, so catalog 91, abilities 81 and 82, service 71 and
		// extensions 95 and 96 exist on every run without duplicates.
		sql("delete from BP_TENANT_CHAR", "delete from BP_TENANT_CHAR_VALUE_SPEC", "delete from BP_TENANT_CHAR_SPEC",
				"delete from BP_BIZ_EXT_IMPL", "delete from BP_BIZ_DMN", "delete from BP_BIZ_IDENTIFIER",
				"delete from BP_TENANT_ABILITY", "delete from BP_CATALOG_TENANTS", "delete from BP_TENANT",
				"merge into BP_TENANT_CATALOG (TENANT_CATALOG_ID, NAME) key(TENANT_CATALOG_ID) values (91, 'C')",
				"merge into BP_ABILITY (ABILITY_ID, ABILITY_CODE, STATUS) key(ABILITY_ID) values (81, 'A1', 'U'), (82, 'A2', 'U')",
				"merge into BP_ABILITY_SERVICE_RELA key(ABILITY_ID, SERVICE_ID) values (81, 71)",
				"merge into BP_DOMAIN_SERVICE (SERVICE_ID) key(SERVICE_ID) values (71)",
				"merge into BP_EXTENSION (EXTENSION_ID, SERVICE_ID) key(EXTENSION_ID) values (95, 71), (96, 71)",
				"merge into BP_EXTENSION_ENUM (ENUM_VALUE_ID, EXTENSION_ID) key(ENUM_VALUE_ID) values (91, 96), (92, 96)");
		assertEquals("1", login("admin", "bpAdmin2026").getString("RESULT_CODE"));
	}

	private JSONObject ok(String method, String... args) throws Exception {
		JSONObject r = call("TenantAction", method, args);
		assertEquals(r.getString("RESULT_MSG"), "1", r.getString("RESULT_CODE"));
		return r;
	}

	private String refused(String method, String... args) throws Exception {
		JSONObject r = call("TenantAction", method, args);
		assertEquals("0", r.getString("RESULT_CODE"));
		return r.getString("RESULT_MSG");
	}

	private long spec() throws Exception {
		// Creates spec LEVEL with values A (甲) and B (乙) and returns the id the action generated.
		return ok("operateTenantCharSpec", "operateType", "add", "code", "LEVEL", "name", "等级", "type", "1",
				"tenantCharValueSpecs", "[{\"code\":\"A\",\"name\":\"甲\"},{\"code\":\"B\",\"name\":\"乙\"}]")
				.getJSONObject("DATAS").getLongValue("TENANT_CHAR_SPEC_ID");
	}

	private long tenant(String code, String chars) throws Exception {
		// Every tenant goes into catalog 91; chars may be null to add a tenant with no
		// characteristics.
		return ok("operateTenant", "OPER_TYPE", "add", "CATALOG_ID", "91", "TENANT_CODE", code, "TENANT_NAME", "租户" + code,
				"CHAR_LIST", chars).getJSONObject("DATAS").getLongValue("TENANT_ID");
	}

	@Test
	public void tenantsInCatalogWithCharacteristics() throws Exception {
		long specId = spec();
		// Searching by the value name 乙 returns the spec with a VALUE_LIST whose first entry is A,
		// not the matched B.
		JSONArray values = ok("getTenantCharSpecWithValue", "codeOrNameOfValue", "乙").getJSONArray("DATAS")
				.getJSONObject(0).getJSONArray("VALUE_LIST");
		long valueA = values.getJSONObject(0).getLongValue("TENANT_CHAR_VALUE_SPEC_ID");
		// CHAR_LIST is a JSON array of spec and value id pairs, here giving T1 the value A.
		String chars = "[{\"TENANT_CHAR_SPEC_ID\":" + specId + ",\"TENANT_CHAR_VALUE_SPEC_ID\":" + valueA + "}]";
		long t1 = tenant("T1", chars);
		tenant("T2", null);
		assertEquals("租户编码已存在！", refused("operateTenant", "OPER_TYPE", "add", "TENANT_CODE", "T1", "TENANT_NAME", "x"));
		// Value id 1 does not belong to the spec, so the whole add is refused.
		assertEquals("租户特征或特征值不存在！", refused("operateTenant", "OPER_TYPE", "add", "TENANT_CODE", "T3",
				"TENANT_NAME", "x", "CHAR_LIST", "[{\"TENANT_CHAR_SPEC_ID\":" + specId + ",\"TENANT_CHAR_VALUE_SPEC_ID\":1}]"));
		// TOTAL counts both tenants of the catalog even though pageSize 1 returns one row.
		assertEquals(2, ok("getTenantInfos", "catalogId", "91", "page", "1", "pageSize", "1").getIntValue("TOTAL"));
		ok("operateTenant", "OPER_TYPE", "mod", "TENANT_ID", "" + t1, "TENANT_NAME", "新名");
		assertEquals("T1", ok("getTenantInfos", "KEY_NAME", "新名").getJSONArray("DATAS").getJSONObject(0).getString("CODE"));
		assertEquals("A", ok("getTenantCharList", "TENANT_ID", "" + t1).getJSONArray("DATAS").getJSONObject(0)
				.getString("VALUE_CODE"));
		// A value in use by a tenant can't be deleted; the same call succeeds at the end once T1
		// is gone.
		assertEquals("该特征值已被租户使用，不能删除！", refused("delTenantCharSpecValue", "tenantCharSpecId", "" + specId,
				"tenantCharSpecValueId", "" + valueA));
		ok("operateTenant", "OPER_TYPE", "del", "TENANT_ID", "" + t1);
		// Only T2 remains after T1's deletion.
		assertEquals(1, ok("getAllTenantInfos").getIntValue("TOTAL"));
		ok("delTenantCharSpecValue", "tenantCharSpecId", "" + specId, "tenantCharSpecValueId", "" + valueA);
	}

	@Test
	public void characteristicSpecChangedAndChecked() throws Exception {
		long specId = spec();
		// Adding LEVEL again is refused on its code even though the name differs.
		assertEquals("特征编码已存在！", refused("operateTenantCharSpec", "operateType", "add", "code", "LEVEL", "name", "x"));
		ok("modTenantCharSpec", "tenantCharSpecId", "" + specId, "code", "GRADE", "name", "级别", "type", "2");
		JSONObject s = ok("getTenantCharSpecWithValue", "codeOrName", "级别", "type", "2").getJSONArray("DATAS")
				.getJSONObject(0);
		// Index 1 of VALUE_LIST is B, the second value spec created.
		long valueB = s.getJSONArray("VALUE_LIST").getJSONObject(1).getLongValue("TENANT_CHAR_VALUE_SPEC_ID");
		// Renaming B to code A collides with the spec's other value.
		assertEquals("特征值编码已存在！", refused("modTenantCharSpecValue", "tenantCharSpecId", "" + specId,
				"tenantCharValueSpecId", "" + valueB, "code", "A", "name", "乙"));
		ok("modTenantCharSpecValue", "tenantCharSpecId", "" + specId, "tenantCharValueSpecId", "" + valueB, "code", "C",
				"name", "丙");
		ok("delTenantCharSpecValue", "tenantCharSpecId", "" + specId, "tenantCharSpecValueId", "" + valueB);
		// After B's deletion only A is left in the list.
		assertEquals(1, ok("getTenantCharSpecWithValue").getJSONArray("DATAS").getJSONObject(0).getJSONArray("VALUE_LIST")
				.size());
		ok("delTenantCharSpec", "tenantCharSpecId", "" + specId);
		// Deleting the spec while A is still in it succeeds and leaves no specs.
		assertEquals(0, ok("getTenantCharSpecWithValue").getIntValue("TOTAL"));
	}

	@Test
	public void abilityTakenUpWithIdentifiersBoundAndReleased() throws Exception {
		String t = "" + tenant("T1", null);
		// Taking up ability 81 activates extension 95 with implementation a.B and creates the
		// first business identifier, coded 0001.
		JSONObject biz = ok("saveTenantAbilityBiz", "TENANT_ID", t, "ABILITY_ID", "81", "ACTIVE_LIST",
				"[{\"EXTENSION_ID\":95,\"IMPL_CLASS\":\"a.B\"}]").getJSONObject("DATAS");
		assertEquals("0001", biz.getString("BIZ_CODE"));
		String ta = biz.getString("TENANT_ABILITY_ID");
		JSONArray ext = ok("getTenantAbilityExtensionList", "TENANT_ID", t, "ABILITY_ID", "81", "BIZ_ID",
				biz.getString("BIZ_ID")).getJSONArray("DATAS");
		assertEquals("a.B", ext.getJSONObject(0).getString("IMPL_CLASS"));
		// Extension 96 was not in ACTIVE_LIST, so it is listed as inactive with its two enum
		// values 91 and 92.
		assertEquals("N", ext.getJSONObject(1).getString("IS_ACTIVE"));
		assertEquals(2, ext.getJSONObject(1).getJSONArray("ENUM_LIST").size());
		// getAutoBizCodeMax yields the next free code: with 0001 taken it gives 0002, and after
		// 0002 is added it gives 0003.
		String next = ok("getAutoBizCodeMax", "tenantAbilityId", ta).getString("DATAS");
		ok("operateBizIdentifier", "operType", "add", "bizInfo", "{\"TENANT_ABILITY_ID\":" + ta + ",\"BIZ_CODE\":\"" + next + "\"}");
		assertEquals("0003", ok("getAutoBizCodeMax", "tenantAbilityId", ta).getString("DATAS"));
		assertEquals("业务标识编码已存在！", refused("operateBizIdentifier", "operType", "add", "bizInfo",
				"{\"TENANT_ABILITY_ID\":" + ta + ",\"BIZ_CODE\":\"0001\"}"));
		// The tenant's one ability now has identifiers 0001 and 0002.
		assertEquals(2, ok("getTenantAbility", "TENANT_ID", t).getJSONArray("DATAS").getJSONObject(0).getIntValue("BIZ_COUNT"));
		// Ability 82 (A2) is the one the tenant has not taken up.
		assertEquals("A2", ok("getTenantUnusedAbilityList", "TENANT_ID", t).getJSONArray("DATAS").getJSONObject(0)
				.getString("ABILITY_CODE"));
		JSONArray bizs = ok("getTenantAbilityBizList", "TENANT_ABILITY_ID", ta).getJSONArray("DATAS");
		// The identifiers just listed are bound to table D1, one row each, so the table count is
		// 2.
		ok("saveTenantAbilityBmnTable", "TENANT_ID", t, "ABILITY_ID", "81", "TENANT_ABILITY_ID", ta, "DMN_TABLE", "D1",
				"BIZ_LIST", bizs.toJSONString());
		assertEquals(2, ok("getTenantAbilityBmnTable", "TENANT_ABILITY_ID", ta).getIntValue("TOTAL"));
		// Both refusals check what still hangs on a record: identifiers block removing the
		// ability, and a taken ability blocks deleting the tenant.
		assertEquals("该能力下还有业务标识，请先解除领用！", refused("deleteTenantAbility", "TENANT_ID", t, "ABILITY_ID", "81"));
		assertEquals("该租户已领用能力，请先解除后再删除！", refused("operateTenant", "OPER_TYPE", "del", "TENANT_ID", t));
		// Releasing the tenant ability removes its D1 bindings and frees ability 81, so both
		// abilities show as unused and the tenant can then be deleted.
		ok("releareTenantRelAbiInfo", "TENANT_ABILITY_ID", ta);
		assertEquals(0, ok("getTenantAbilityBmnTable", "TENANT_ABILITY_ID", ta).getIntValue("TOTAL"));
		assertEquals(2, ok("getTenantUnusedAbilityList", "TENANT_ID", t).getIntValue("TOTAL"));
		ok("operateTenant", "OPER_TYPE", "del", "TENANT_ID", t);
	}
}
