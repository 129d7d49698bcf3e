/*
 * Drives DomainAction, plus HomePageAction and TenantAction, through the dispatcher, mostly logged
 * in as admin. The tests cover domains with nested classes and interfaces, domain services with
 * extensions and approval, tenant submissions that are approved or rejected, and void services
 * written to both the BP and CSF tables. Before each test the domain, extension and approval
 * tables and the APPROVAL static data are emptied, and admin logs in to the current session.
 */
package com.jalnovia.bp.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

import com.ai.appframe2.common.DataStore;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.bp.ActionTestBase;
import com.jalnovia.uspa.common.EncryptFactory;

public class DomainActionTest extends ActionTestBase {
	private static final String A = "DomainAction";

	@Before
	public void clean() throws Exception {
		for (String t : "BP_DOMAIN BP_DOMAIN_CLASS BP_CLASS_INTERFACE BP_DOMAIN_SERVICE BP_EXTENSION BP_EXTENSION_ENUM BP_APPROVAL".split(" ")) {
			sql("delete from " + t);
		}
		// Only APPROVAL static rows are removed; the tests that need approval insert
		// domainServiceOnlineApply themselves.
		sql("delete from BS_STATIC_DATA where CODE_TYPE = 'APPROVAL'");
		// Later assertions expect this login to act as operator 1 in BP_APPROVAL.
		login("admin", "bpAdmin2026");
	}

	/**
	 * Always uses code T7D and fixed group and artifact ids; type is add or mod, and classes is
	 * JSON listing per-class operations.
	 */
	private JSONObject domain(String type, String id, String name, String classes) throws Exception {
		return call(A, "operateDomain", "operateType", type, "domainId", id, "code", "T7D", "name", name, "groupId", "g", "artifactId", "a", "domainClassList", classes);
	}

	/**
	 * Returns only RESULT_CODE, so tests concatenate two calls; for example, "01" means the first
	 * check found a clash and the second passed.
	 */
	private String rc(String method, String... nameValues) throws Exception {
		return call(A, method, nameValues).getString("RESULT_CODE");
	}

	private static long count(String sql) throws Exception {
		return DataStore.count(sql, null);
	}

	@Test
	public void domainWithClassesIsCreatedChangedAndDeleted() throws Exception {
		// Adds a domain with two classes, each holding one interface; the second interface has no
		// operateType.
		String id = domain("add", "", "领域", "[{'operateType':'add','code':'x.C1','name':'类1','classInterface':[{'operateType':'add','code':'m1',"
				+ "'name':'方法1','parameters':'java.lang.String a'}]},{'operateType':'add','code':'x.C2','name':'类2','classInterface':[{'code':'m2'}]}]")
				.getJSONObject("DATAS").getString("DOMAIN_ID");
		JSONArray classes = call(A, "queryDomain", "domainId", id).getJSONObject("DATAS").getJSONArray("DOMAIN_CLASS_LIST");
		assertEquals("m1", classes.getJSONObject(0).getJSONArray("CLASS_INTERFACE_LIST").getJSONObject(0).getString("INTERFACE_CODE"));
		String c1 = classes.getJSONObject(0).getString("DOMAIN_CLASS_ID");
		String c2 = classes.getJSONObject(1).getString("DOMAIN_CLASS_ID");
		// Deletes the second class and changes the first, adding m3 next to m1, so the first class
		// ends with two interfaces.
		domain("mod", id, "领域2", "[{'operateType':'del','domainClassId':" + c2 + "},{'operateType':'mod','domainClassId':" + c1 + ",'code':'x.C1',"
				+ "'name':'类1b','classInterface':[{'operateType':'add','code':'m3'}]}]");
		JSONObject d = call(A, "queryDomain", "domainId", id).getJSONObject("DATAS");
		assertEquals("领域2", d.getString("DOMAIN_NAME"));
		assertEquals("类1b", d.getJSONArray("DOMAIN_CLASS_LIST").getJSONObject(0).getString("CLASS_NAME"));
		assertEquals(1, d.getJSONArray("DOMAIN_CLASS_LIST").size());
		assertEquals(2, call(A, "queryDomainClassById", "domainClassId", c1).getJSONObject("DATAS").getJSONArray("CLASS_INTERFACE_LIST").size());
		// A second domain with code T7D is refused.
		assertEquals("领域编码已存在！", domain("add", "", "x", "[]").getString("RESULT_MSG"));
		// The code clashes when no id is given, but passes when the id of the domain that owns it
		// is given.
		assertEquals("01", rc("checkDomainCode", "code", "T7D") + rc("checkDomainCode", "code", "T7D", "domainId", id));
		// Existing codes x.C1 and m3 give "0", while unused x.C9 and m9 give "1".
		assertEquals("01", rc("checkDomainClassCode", "code", "x.C1") + rc("checkDomainClassCode", "code", "x.C9"));
		assertEquals("01", rc("checkClassInterfaceCode", "code", "m3") + rc("checkClassInterfaceCode", "code", "m9"));
		// Calls without the required id or code are answered with a message naming the missing
		// value.
		assertEquals("领域Id为空！", call(A, "deleteDomain").getString("RESULT_MSG"));
		assertEquals("领域类Id为空！", call(A, "queryDomainClassById").getString("RESULT_MSG"));
		assertEquals("领域编码为空！", call(A, "checkDomainCode").getString("RESULT_MSG"));
		// Deleting the domain also removes its class interfaces.
		assertEquals("1", rc("deleteDomain", "domainId", id));
		assertEquals(0, count("select * from BP_CLASS_INTERFACE"));
	}

	@Test
	public void newServiceWaitsForApprovalAndKeepsItsExtensions() throws Exception {
		// With this static row present, a new service comes back in STATUS P and a waiting
		// approval row is written.
		sql("insert into BS_STATIC_DATA (CODE_TYPE, CODE_VALUE, CODE_NAME) values ('APPROVAL', 'domainServiceOnlineApply', 'x')");
		// Adds a service with two extensions, where E1 carries two enum values.
		JSONObject ret = call(A, "operateService", "service", "{'operateType':'add','code':'T7S','name':'s','domainClassInterfaceId':5,'extensionList':["
				+ "{'code':'E1','name':'e1','extensionEnumList':[{'code':'A'},{'code':'B'}]},{'code':'E2','defaultImplClass':'x.Y'}]}");
		String sid = ret.getJSONObject("DATAS").getString("SERVICE_ID");
		assertEquals("P", ret.getJSONObject("DATAS").getString("STATUS"));
		JSONArray exts = call(A, "queryDomainServiceById", "domainServiceId", sid).getJSONObject("DATAS").getJSONArray("EXTENSION_LIST");
		assertEquals(2, exts.size());
		JSONObject e1 = exts.getJSONObject(0);
		assertEquals(2, e1.getJSONArray("ENUM_LIST").size());
		String ext = e1.getString("EXTENSION_ID");
		// E2 clashes when no extension id is given, but passes when its own id is passed.
		assertEquals("01", rc("checkExtensionCode", "domainClassInterfaceId", "5", "code", "E2")
				+ rc("checkExtensionCode", "domainClassInterfaceId", "5", "code", "E2", "extensionId", exts.getJSONObject(1).getString("EXTENSION_ID")));
		// Enum code A already exists under E1 and gives "0", while C is free and gives "1".
		assertEquals("01", rc("checkEnumCode", "domainClassInterfaceId", "5", "extensionId", ext, "enumValueId", "0", "code", "A")
				+ rc("checkEnumCode", "domainClassInterfaceId", "5", "extensionId", ext, "enumValueId", "0", "code", "C"));
		assertEquals("01", rc("checkDomainServiceCode", "code", "T7S") + rc("checkDomainServiceCode", "code", "T7S", "domainServiceId", sid));
		// The edit lists only E1 with enum C, so E2 and the old enums are gone afterwards.
		call(A, "operateService", "service", "{'operateType':'mod','domainServiceId':" + sid + ",'code':'T7S','extensionList':[{'extensionId':" + ext
				+ ",'code':'E1','extensionEnumList':[{'code':'C'}]}]}");
		assertEquals(1, count("select * from BP_EXTENSION"));
		assertEquals(1, count("select * from BP_EXTENSION_ENUM where ENUM_CODE = 'C'"));
		assertEquals(1, count("select * from BP_APPROVAL where STATUS = 'W' and APPLY_OP_ID = 1 and BIZ_OBJECT_ID = '" + sid + "'"));
		// Setting status U approves the waiting request with operator 1; a second attempt returns
		// "0".
		assertEquals("1", rc("changeDomainServiceStatus", "domainServiceId", sid, "status", "U"));
		assertEquals(1, count("select * from BP_APPROVAL where STATUS = 'P' and APPROVAL_OP_ID = 1"));
		assertEquals("0", rc("changeDomainServiceStatus", "domainServiceId", sid, "status", "U"));
		// An implementation row for E1 makes checkDeleteExtension answer "0".
		sql("insert into BP_BIZ_EXT_IMPL (BIZ_EXT_IMPL_ID, EXTENSION_ID, BIZ_ID) values (9701, " + ext + ", 1)");
		assertEquals(1, call(A, "queryBizExtImplInfo", "extensionId", ext).getJSONArray("DATAS").size());
		assertEquals("0", rc("checkDeleteExtension", "domainServiceId", sid));
		// Linking the service to ability 9701 removes it from the unrelated list, makes it
		// findable by that ability, and blocks its deletion.
		sql("insert into BP_ABILITY_SERVICE_RELA values (9701, " + sid + ")");
		assertEquals(0, call(A, "listUnRelatedDomainService").getIntValue("TOTAL"));
		assertEquals("T7S", call(A, "findDomainServiceCodeByAbilityId", "abilityId", "9701").getJSONArray("DATAS").getJSONObject(0).getString("SERVICE_CODE"));
		assertEquals("0", rc("deleteDomainService", "domainServiceId", sid));
	}

	@Test
	public void tenantServicesOnlinedOrRejectedFromAdministratorsMessages() throws Exception {
		// A tenant user of type bpTenant is created whose password is encrypted with the same
		// EncryptFactory, so login("t7u", "pw") can succeed.
		sql("insert into BS_STATIC_DATA (CODE_TYPE, CODE_VALUE, CODE_NAME) values ('APPROVAL', 'domainServiceOnlineApply', 'x')",
				"delete from SEC_USER where USER_ID = 9702", "insert into SEC_USER (USER_ID, USER_CODE, USER_NAME, PASSWORD, USER_TYPE, STATE, ERR_NUM)"
						+ " values (9702, 't7u', 'T', '" + EncryptFactory.getIEncrypt().encrypt("pw") + "', 'bpTenant', 'U', 0)");
		// A fresh session drops the admin login before the tenant logs in.
		session = new MockHttpSession();
		login("t7u", "pw");
		String[] ids = new String[2];
		for (int i = 0; i < 2; i++) {
			// The tenant submits services T7O0 and T7O1.
			ids[i] = call(A, "operateService", "service", "{'operateType':'add','code':'T7O" + i + "','name':'o','extensionList':[]}").getJSONObject("DATAS").getString("SERVICE_ID");
		}
		// Admin logs in again in a new session to handle both waiting messages.
		session = new MockHttpSession();
		login("admin", "bpAdmin2026");
		JSONArray messages = call("HomePageAction", "getMessageList", "type", "DOMAIN_SERVICE_ONLINE", "status", "W").getJSONArray("DATAS");
		assertEquals(2, messages.size());
		for (int i = 0; i < 2; i++) {
			// Message 1 is paired with ids[0] and message 0 with ids[1], so the list is expected
			// newest first.
			String approval = messages.getJSONObject(1 - i).getString("APPROVAL_ID");
			// The first service is passed and becomes U, the second is rejected and becomes E, and
			// approving either one again is refused.
			assertEquals("1", call("TenantAction", "approveForBizObject", "approvalId", approval, "isPass", i == 0 ? "Y" : "N").getString("RESULT_CODE"));
			assertEquals(i == 0 ? "U" : "E", call(A, "getDomainServiceToPo", "domainServiceId", ids[i]).getJSONObject("DATAS").getString("STATUS"));
			assertEquals("该申请已审批！", call("TenantAction", "approveForBizObject", "approvalId", approval, "isPass", "Y").getString("RESULT_MSG"));
		}
	}

	@Test
	public void voidServiceEditedKeepsOnlyTheNewTree() throws Exception {
		String classes = "[{'operateType':'add','code':'x.W','classInterface':[{'code':'run'}]}]";
		// Adds void service vs.edit with a cust map tree, and the following mod replaces it with a
		// tree holding only a&b.
		call(A, "operateVoidDomainService", "operateType", "add", "voidDomainServiceCode", "vs.edit", "classCode", "x.W", "domainClassList", classes, "INOUT_MAP_KEY",
				"[{'paramKey':'inparam','children':[{'paramKey':'cust','paramType':'java.util.Map','children':[{'paramKey':'c1','paramType':'java.lang.String'},"
						+ "{'paramKey':'c2','paramType':'java.lang.String'}]}]},{'paramKey':'return','children':[{'paramKey':'r','paramType':'java.util.Map'}]}]");
		assertEquals("1", rc("operateVoidDomainService", "operateType", "mod", "voidDomainServiceCode", "vs.edit", "classCode", "x.W", "domainClassList", "[]",
				"INOUT_MAP_KEY", "[{'paramKey':'inparam','children':[{'paramKey':'a&b','paramType':'java.lang.String'}]},{'paramKey':'return','children':[]}]"));
		JSONArray tree = call(A, "domainParamInfos", "srvCode", "vs.edit", "type", "2").getJSONArray("DATAS");
		assertEquals(2, tree.size() * tree.getJSONObject(0).getJSONArray("children").size() / 2);
		assertTrue(tree.toJSONString().contains("a&b") && !tree.toJSONString().contains("cust"));
		// The product is 1 only when each CSF table holds exactly one vs.edit row.
		assertEquals(1, count("select * from CSF_SRV_SERVICE_INFO where SERVICE_CODE = 'vs.edit'") * count("select * from CSF_REGISTER_BY_CODE_INFO where SERVICE_CODE = 'vs.edit'"));
		assertEquals("1", rc("delVoidDomainService", "domainServiceCode", "vs.edit"));
	}

	@Test
	public void servicesAreSavedOnBothSidesAndImportedFromBmg() throws Exception {
		// Both parameters and the named output appear in the rebuilt tree as b under the input
		// side and r under the return side.
		assertEquals("1", rc("addDomainService", "code", "T7A", "version", "1", "classCode", "x.Impl", "interfaceCode", "x.I", "methodCode", "m",
				"parameters", "java.lang.String a,java.lang.Long b", "outputType", "java.util.Map r"));
		JSONArray tree = call(A, "domainParamInfos", "srvCode", "T7A").getJSONArray("DATAS");
		assertEquals("b", tree.getJSONObject(0).getJSONArray("children").getJSONObject(1).getString("paramKey"));
		assertEquals("r", tree.getJSONObject(1).getJSONArray("children").getJSONObject(0).getString("paramKey"));
		String io = "[{'paramKey':'inparam','children':[{'paramKey':'k','paramName':'k','paramType':'java.lang.String'}]},{'paramKey':'return','children':[]}]";
		assertEquals("1", rc("operateVoidDomainService", "operateType", "add", "voidDomainServiceCode", "T7V", "classCode", "x.V", "INOUT_MAP_KEY", io,
				"domainClassList", "[{'operateType':'add','code':'x.V','classInterface':[{'code':'run'}]}]"));
		// The void service is filed under the domain with code BAO.
		assertEquals(1, count("select s.SERVICE_ID from BP_DOMAIN_SERVICE s join BP_DOMAIN d on d.DOMAIN_ID = s.DOMAIN_ID where DOMAIN_CODE = 'BAO' and SERVICE_CODE = 'T7V'"));
		assertEquals(1, count("select * from CSF_SRV_SERVICE_INFO where SERVICE_CODE = 'T7V'"));
		assertEquals("1", rc("delVoidDomainService", "domainServiceCode", "T7V"));
		// Deleting clears both the CSF and BP_DOMAIN_SERVICE rows.
		assertEquals(0, count("select * from CSF_SRV_SERVICE_INFO where SERVICE_CODE = 'T7V'") + count("select * from BP_DOMAIN_SERVICE where SERVICE_CODE = 'T7V'"));
		// A service is inserted straight into the CSF tables, then imported twice.
		sql("insert into CSF_SRV_SERVICE_INFO (SERVICE_ID, SERVICE_CODE, SERVICE_NAME, STATUS) values (9701, 'T7B', 'bmg', 'U')",
				"insert into CSF_SRV_SERVICE_PARAM (PARAM_ID, SERVICE_CODE, PARAM_INOUT, PARAM_KEY, PARAM_TYPE) values (9701, 'T7B', 'IN', 'p', 'java.lang.String')");
		call(A, "importCsfServiceToBmg");
		call(A, "importCsfServiceToBmg");
		JSONObject b = call(A, "queryDomainServiceByCondition", "code", "T7B").getJSONArray("DATAS").getJSONObject(0);
		assertEquals("bmg", b.getString("SERVICE_NAME"));
		assertEquals("p", call(A, "queryParameters", "domainServiceCode", "T7B").getJSONArray("DATAS").getJSONObject(0)
				.getJSONArray("children").getJSONObject(0).getString("paramKey"));
		// Exactly one IS_ESB row after two imports shows that repeating the import adds no
		// duplicate.
		assertEquals(1, count("select * from BP_DOMAIN_SERVICE where SERVICE_CODE = 'T7B' and IS_ESB = 1"));
	}
}
