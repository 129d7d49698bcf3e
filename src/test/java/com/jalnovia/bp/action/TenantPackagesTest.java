/*
 * Runs the TenantAction calls that store files or move through approvals, with an embedded FTP
 * server rooted in a temporary folder for the whole class. startFtp starts the server before any
 * test and stopFtp stops it after the last. The @Before method merges a tenant tp1 with one
 * taken-up ability, identifier 0001, a domain with two extension points and a second user tpuser,
 * then logs in as admin. Tests use t for the whole JSON reply and msg for just RESULT_MSG, and
 * read files the actions write straight from the temporary folder. The approval helper switches
 * the session between tpuser and admin and leaves it on admin.
 */
package com.jalnovia.bp.action;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.ftpserver.FtpServer;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.ai.appframe2.common.DataStore;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.bp.ActionTestBase;

/** TenantAction part 2 on an embedded FTP server: packages, environments, app signs, approvals, downloads. */
public class TenantPackagesTest extends ActionTestBase {
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();
	private static FtpServer server;

	@BeforeClass
	public static void startFtp() throws Exception {
		// The server serves the temporary root, so the jar test can read customPackage/tmp and the
		// built jar directly from disk.
		server = startFtp(home.getRoot(), "DOMAIN_PATH", "CUSTOM_PACKAGE_PATH");
	}

	@AfterClass
	public static void stopFtp() {
		server.stop();
	}

	@Before
	public void rows() throws Exception {
		// tpuser copies USER_ID 1's stored PASSWORD, so it logs in with the same password as
		// admin; scenario 9771 carries two channel codes and 9772 an empty AUTH_CHANNELS.
		sql("merge into BP_TENANT (TENANT_ID, CODE, STATE) key(TENANT_ID) values (9701, 'tp1', 'U')",
				"merge into BP_ABILITY (ABILITY_ID, ABILITY_CODE) key(ABILITY_ID) values (9711, 'abl')",
				"merge into BP_TENANT_ABILITY (TENANT_ABILITY_ID, TENANT_ID, ABILITY_ID) key(TENANT_ABILITY_ID) values (9721, 9701, 9711)",
				"merge into BP_BIZ_IDENTIFIER (BIZ_ID, TENANT_ABILITY_ID, BIZ_CODE) key(BIZ_ID) values (9731, 9721, '0001')",
				"merge into BP_DOMAIN (DOMAIN_ID, DOMAIN_CODE) key(DOMAIN_ID) values (9741, 'dmTp')",
				"merge into BP_DOMAIN_SERVICE (SERVICE_ID, DOMAIN_ID) key(SERVICE_ID) values (9751, 9741)",
				"merge into BP_ABILITY_SERVICE_RELA key(ABILITY_ID, SERVICE_ID) values (9711, 9751)",
				"merge into BP_EXTENSION (EXTENSION_ID, SERVICE_ID, EXTENSION_CODE) key(EXTENSION_ID) values (9761, 9751, 'price'), (9762, 9751, 'stock')",
				"merge into SEC_USER (USER_ID, USER_CODE, PASSWORD, STATE) key(USER_ID) select 9791, 'tpuser', PASSWORD, 'U' from SEC_USER where USER_ID = 1",
				"merge into BP_SCENARIO (SCENARIO_ID, AUTH_CHANNELS) key(SCENARIO_ID) values (9771, 'APP,WEB'), (9772, '')");
		login("admin", "bpAdmin2026");
	}

	private JSONObject t(String method, String... args) throws Exception {
		return call("TenantAction", method, args);
	}

	private String msg(String method, String... args) throws Exception {
		return t(method, args).getString("RESULT_MSG");
	}

	@Test
	public void jarOfTwoUploadedClassesListedWithItsLog() throws Exception {
		// Builds a multipart/form-data body by hand with boundary b: each part carries the class
		// file of PageUtil or ObjectUtils from the test classpath under field f with its file
		// name, and --b-- closes the body.
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (String name : new String[] { "PageUtil", "ObjectUtils" }) {
			body.write(("--b\r\nContent-Disposition: form-data; name=\"f\"; filename=\"" + name + ".class\"\r\n\r\n").getBytes());
			body.write(Files.readAllBytes(new File(getClass().getResource("/com/jalnovia/bp/utils/" + name + ".class").toURI()).toPath()));
			body.write("\r\n".getBytes());
		}
		body.write("--b--\r\n".getBytes());
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/");
		request.setContentType("multipart/form-data; boundary=b");
		request.setContent(body.toByteArray());
		// The action is called directly with a mock request and response, storing the two classes
		// in customPackage/tmp.
		new TenantAction().uploadTenantCustomJarTemp(request, new MockHttpServletResponse());
		Path tmp = home.getRoot().toPath().resolve("customPackage/tmp");
		// Writes a three-byte a.txt beside them so a non-class name can be listed and refused.
		Files.write(tmp.resolve("a.txt"), new byte[3]);
		String[] jar = { "TENANT_ID", "9701", "TENANT_ABILITY_ID", "9721", "FILE_NAMES", "PageUtil.class,a.txt" };
		assertEquals("文件a.txt不是class文件！", msg("uploadTenantCustomJar", jar));
		// Index 5 is the FILE_NAMES value; with two class files the jar is built.
		jar[5] = "PageUtil.class,ObjectUtils.class";
		String id = t("uploadTenantCustomJar", jar).getJSONObject("DATAS").getString("TENANT_PACKAGE_ID");
		// The jar is named after tenant code tp1, one level above tmp, and holds the classes under
		// their package paths in the order given.
		try (JarFile file = new JarFile(tmp.resolve("../tp1.jar").toFile())) {
			assertEquals("[com/jalnovia/bp/utils/PageUtil.class, com/jalnovia/bp/utils/ObjectUtils.class]", Collections.list(file.entries()).toString());
		}
		assertEquals(1, t("getTenantCustPackageList", "search", "tp1").getIntValue("TOTAL"));
		// The log records the packed classes as dotted names joined by commas.
		assertEquals("com.jalnovia.bp.utils.PageUtil,com.jalnovia.bp.utils.ObjectUtils",
				t("getTenantCustPackageLog", "tenantPackageId", id).getJSONArray("DATAS").getJSONObject(0).get("CLASS_NAMES"));
		assertEquals("删除成功！", msg("deleteTenantCustPackage", "tenantPackageId", id));
		assertEquals(0, t("getTenantCustPackageList", "search", "tp1").getIntValue("TOTAL"));
	}

	private String spec(String oper, String id, String parent, String code) throws Exception {
		// Returns ENV_SPEC_ID when DATAS is present and RESULT_MSG otherwise, so one helper serves
		// both successful and refused calls; parent "0" creates a top-level type.
		JSONObject r = t("operateEnvSpec", "operType", oper, "envSpecId", id, "parentEnvSpecId", parent, "code", code, "name", code);
		return r.get("DATAS") != null ? r.getJSONObject("DATAS").getString("ENV_SPEC_ID") : r.getString("RESULT_MSG");
	}

	@Test
	public void environmentTreeOfTwoLevelsEdited() throws Exception {
		String top = spec("add", "", "0", "TEST"), child = spec("add", "", top, "T1");
		assertEquals("同级环境类型编码已存在！", spec("add", "", top, "T1"));
		spec("mod", child, "", "T2");
		JSONObject leaf = null;
		// Scans the tree for TEST and takes its first child; leaf stays null if TEST is missing,
		// failing on the next line.
		for (Object o : t("getAllEnvSpecInfo").getJSONArray("DATAS")) {
			leaf = top.equals(((JSONObject) o).getString("ENV_SPEC_ID")) ? ((JSONObject) o).getJSONArray("children").getJSONObject(0) : leaf;
		}
		// Renaming keeps the child at ENV_LEVEL 2 under TEST.
		assertEquals("T2 2", leaf.get("CODE") + " " + leaf.get("ENV_LEVEL"));
		String env = "{\"tenantId\": 9701, \"envSpecId\": " + child + "}";
		assertEquals("保存成功！", msg("operateTenantEnv", "operType", "add", "tenantEnvInfo", env));
		// TEST is refused because it has a child, and the child because the tenant environment
		// just saved uses it.
		assertEquals("该环境类型下有子类型，不能删除！", spec("del", top, "", ""));
		assertEquals("该环境类型已被租户环境使用，不能删除！", spec("del", child, "", ""));
	}

	@Test
	public void appSignCreatedListedDeleted() throws Exception {
		String[] add = { "operateType", "add", "tenantCode", "tp1", "signType", "MD5", "appKey", "k1" };
		JSONObject sign = t("operateAppSign", add).getJSONObject("DATAS");
		// The generated secret is 32 characters long.
		assertEquals(32, sign.getString("APP_SECRET").length());
		// Resending the same add hits the duplicate AppKey k1.
		assertEquals("该AppKey已存在！", msg("operateAppSign", add));
		assertEquals(1, t("findAppSignList", "tenantCode", "tp1", "signType", "MD5").getIntValue("TOTAL"));
		assertEquals("删除成功！", msg("operateAppSign", "operateType", "del", "id", sign.getString("APP_SIGN_ID")));
		// Listing without signType still finds nothing after the delete.
		assertEquals(0, t("findAppSignList", "tenantCode", "tp1").getIntValue("TOTAL"));
	}

	/**
	 * Applies as tpuser for tenant 9701 with approver 1 and checks that a second pending request
	 * and tpuser's own approval are refused. Admin then decides with isPass, and the helper
	 * returns how many links between user 9791 and tenant 9701 exist afterward.
	 */
	private int applyAndDecide(String isPass) throws Exception {
		login("tpuser", "bpAdmin2026");
		String id = t("applyForTenant", "tenantId", "9701", "approvalOpId", "1").getJSONObject("DATAS").getString("APPROVAL_ID");
		assertEquals("已有相同的申请待审批！", msg("applyForTenant", "tenantId", "9701", "approvalOpId", "1"));
		assertEquals("您不是该申请的审批人！", msg("approveForBizObject", "approvalId", id, "isPass", "1"));
		login("admin", "bpAdmin2026");
		assertEquals("1", t("approveForBizObject", "approvalId", id, "isPass", isPass).get("RESULT_CODE"));
		return DataStore.count("select 1 from SEC_TENANT_USER_RELA where USER_ID = 9791 and TENANT_ID = 9701", null);
	}

	@Test
	public void tenantApplicationBindsOnlyWhenApproved() throws Exception {
		sql("delete from SEC_TENANT_USER_RELA where USER_ID = 9791");
		// Rejection leaves no link. The second application is accepted because the first is no
		// longer pending once decided, and its approval adds the link.
		assertEquals(0, applyAndDecide("0"));
		assertEquals(1, applyAndDecide("1"));
	}

	@Test
	public void subscriptionToTwoScenariosApproved() throws Exception {
		sql("delete from BP_TENANT_SCENARIO where TENANT_ID = 9701");
		// One application covers both scenarios given as a comma list.
		String id = t("applyForTenantSubscribeScenario", "tenantId", "9701", "scenarioIds", "9771,9772", "approvalOpId", "1")
				.getJSONObject("DATAS").getString("APPROVAL_ID");
		// Approval subscribes both, TOTAL 2; a second approval of the same id is refused as
		// already decided.
		assertEquals(2, t("approveForBizObject", "approvalId", id, "isPass", "1").getIntValue("TOTAL"));
		assertEquals("该申请已审批！", msg("approveForBizObject", "approvalId", id, "isPass", "1"));
		// Only 9771's subscription gets the two channel names, from its AUTH_CHANNELS APP,WEB.
		assertEquals(1, DataStore.count("select 1 from BP_TENANT_SCENARIO where CHANNELS = '手机客户端,网上营业厅' and TENANT_ID = 9701", null));
	}

	@Test
	public void scaffoldListsExtensionPointsAndSdkIsChecked() throws Exception {
		List<String> names = new ArrayList<String>();
		// callRaw returns the raw response so the zip bytes can be read entry by entry.
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(callRaw("TenantAction", "downloadTenantScaffold", "BIZ_ID", "9731")
				.getContentAsByteArray()));
		for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
			// The folder tp1-abl-0001 joins tenant, ability and identifier codes; stripping the
			// source path leaves just the file names.
			names.add(e.getName().replace("tp1-abl-0001/src/main/java/com/tp1/abl/ext/", ""));
		}
		// After the pom comes one implementation class per extension point, price and stock,
		// capitalised with an Impl suffix.
		assertEquals("[tp1-abl-0001/pom.xml, PriceImpl.java, StockImpl.java]", names.toString());
		// With CHECK_FILE 1 the call reports that no SDK package exists for the ability's domain
		// dmTp.
		assertEquals("编码dmTp对应的SDK包不存在，请确认！", msg("sdkDownload", "CHECK_FILE", "1", "ABILITY_ID", "9711"));
	}
}
