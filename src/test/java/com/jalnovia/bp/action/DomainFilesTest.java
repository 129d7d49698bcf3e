/*
 * Tests the domain action's service-catalog, tag, Excel-import and jar endpoints against the
 * database and a temporary FTP root that the whole class shares. Catalog and tag requests go
 * through the base class's call helper and come back as JSON. Uploads build a multipart request by
 * hand and invoke the action method reflectively. Files put under the temporary folder, by an
 * upload or by a direct write, are what later calls such as importDomainExcel, collectdomain and
 * jarDownload read.
 */
package com.jalnovia.bp.action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.ftpserver.FtpServer;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.ai.appframe2.common.DataStore;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.bp.ActionTestBase;
import com.jalnovia.bp.utils.ObjectUtils;
import com.jalnovia.bp.utils.PageUtil;

/** DomainAction part 2: service catalog and tags; files on an embedded FTP server (bp/bp). */
public class DomainFilesTest extends ActionTestBase {
	private static final String D = "DomainAction";
	/**
	 * As a class rule the folder exists before startFtp runs and is removed after stopFtp, so one
	 * FTP root serves every test.
	 */
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();
	/**
	 * Started once per class and shared by all tests; stopFtp relies on startFtp having assigned
	 * it.
	 */
	private static FtpServer server;

	@BeforeClass
	public static void startFtp() throws Exception {
		server = startFtp(home.getRoot(), "DOMAIN_PATH", "DOMAIN_SERVICE_PATH");
	}

	@AfterClass
	public static void stopFtp() {
		server.stop();
	}

	/**
	 * Returns the new SERVICE_CATALOG_ID only for an add with RESULT_CODE "1". Any other outcome,
	 * including a delete or a refused add, returns RESULT_MSG so callers can assert on the message
	 * text.
	 */
	private String catalog(String operType, String id, String parentId, String name, String tag) throws Exception {
		JSONObject ret = call(D, "operateServiceCatalog", "operType", operType, "serviceCatalogId", id, "parentId", parentId,
				"name", name, "tag", tag);
		return "add".equals(operType) && "1".equals(ret.get("RESULT_CODE")) ? ret.getJSONObject("DATAS").getString("SERVICE_CATALOG_ID") : ret.getString("RESULT_MSG");
	}

	/**
	 * Reads only TOTAL from the first page of up to ten rows; an empty catalog id or name is
	 * passed as it is.
	 */
	private int tagged(String catalogId, String name) throws Exception {
		return call(D, "getTagInfo", "serviceCatalogId", catalogId, "name", name, "page", "1", "pageSize", "10").getIntValue("TOTAL");
	}

	@Test
	public void catalogOfThreeLevelsTagsServices() throws Exception {
		sql("insert into BP_DOMAIN_SERVICE (SERVICE_ID, SERVICE_CODE, SERVICE_NAME) values (9801, 'srvOpen', '开户')",
				"insert into BP_DOMAIN_SERVICE (SERVICE_ID, SERVICE_CODE, SERVICE_NAME) values (9802, 'srvClose', '销户')");
		// Each add's returned id becomes the next parent, giving top, then mid, then leaf; only
		// the leaf carries pkgTag.
		String top = catalog("add", "", "0", "通信", ""), mid = catalog("add", "", top, "移动", ""), leaf = catalog("add", "", mid, "套餐", "pkgTag");
		assertEquals("标签已存在！", catalog("add", "", mid, "另一个", "pkgTag"));
		for (String id : new String[] { "9801", "9802" }) {
			assertEquals("1", call(D, "addServiceCatalog", "domainServiceId", id, "tag", "pkgTag").get("RESULT_CODE"));
		}
		assertEquals("该微服务已有此标签！", call(D, "checkTags", "domainServiceId", "9801", "tag", "pkgTag").get("RESULT_MSG"));
		// Counting at the top catalog gives 2 although both services are tagged on the leaf, so
		// the count covers descendants.
		assertEquals(2, tagged(top, ""));
		JSONObject found = null;
		// Keeps the last node whose id equals top; found stays null when none matches.
		for (Object node : call(D, "getServiceCatalogInfoAndTags").getJSONArray("DATAS")) {
			found = top.equals(((JSONObject) node).getString("SERVICE_CATALOG_ID")) ? (JSONObject) node : found;
		}
		assertEquals(2, found.getIntValue("COUNT"));
		// mid was added without a tag, yet its TAGS is expected to be JSON array text holding the
		// leaf's tag.
		assertEquals("[\"pkgTag\"]", found.getJSONArray("children").getJSONObject(0).getString("TAGS"));
		assertEquals("1", call(D, "delCatalogServices", "domainServiceId", "9801", "tag", "pkgTag").get("RESULT_CODE"));
		assertEquals(1, tagged(mid, ""));
		// mid still has leaf below it, so deleting it is refused; deleting leaf first succeeds.
		assertEquals("该分类下存在子分类，不能删除！", catalog("del", mid, "", "", ""));
		assertEquals("删除成功", catalog("del", leaf, "", "", ""));
		// After the leaf is deleted, the name of service 9802 finds no tagged rows in any catalog.
		assertEquals(0, tagged("", "销户"));
	}

	@Test
	public void excelOfTwoDomainsUploadedAndImported() throws Exception {
		// Rows 0 and 1 are headers. The next three give domain dmX with two interfaces on
		// com.x.Order and dmY with one on com.y.Cust. The last row has an empty domain code. Only
		// the first data row has a parameter column, written with a space after the colon.
		String[][] cells = { { "head" }, { "head" }, { "dmX", "领域X", "", "g", "a", "订单", "com.x.Order", "下单", "create", "[{\"code\": \"id\"}]" },
				{ "dmX", "领域X", "", "g", "a", "订单", "com.x.Order", "查询", "query" }, { "dmY", "领域Y", "", "", "", "客户", "com.y.Cust", "", "get" }, { "", "无编码" } };
		XSSFWorkbook book = new XSSFWorkbook();
		Sheet sheet = book.createSheet();
		for (int i = 0; i < cells.length; i++) {
			Row row = sheet.createRow(i);
			for (int j = 0; j < cells[i].length; j++) {
				row.createCell(j).setCellValue(cells[i][j]);
			}
		}
		ByteArrayOutputStream xlsx = new ByteArrayOutputStream();
		book.write(xlsx);
		assertEquals("1", upload("uploadExcel", "domains.xlsx", xlsx.toByteArray()).get("RESULT_CODE"));
		JSONObject ret = call(D, "importDomainExcel", "fileName", "domains.xlsx");
		// Three data rows succeed and the row with no code fails, giving 2 domains, 2 classes and
		// 3 interfaces.
		assertEquals("导入完成：成功3条，失败1条", ret.get("RESULT_MSG"));
		assertEquals("[2,2,3]", JSON.toJSONString(new Object[] { ret.get("DOMAIN_COUNT"), ret.get("CLASS_COUNT"), ret.get("INTERFACE_COUNT") }));
		assertEquals("领域编码为空", ret.getJSONArray("DATAS").getJSONObject(0).get("REASON"));
		assertEquals(2, DataStore.count("select 1 from BP_DOMAIN where DOMAIN_CODE in ('dmX', 'dmY')", null));
		// The stored parameters have no space, so the import rewrites the JSON in compact form.
		assertEquals(1, DataStore.count("select 1 from BP_CLASS_INTERFACE where PARAMETERS = '[{\"code\":\"id\"}]'", null));

		assertEquals("文件名不能为空！", call(D, "importDomainExcel", "fileName", " ").get("RESULT_MSG"));
		// A one-byte file is written straight into the domain folder so that the .txt name exists
		// and the type check is what refuses it.
		Files.write(home.getRoot().toPath().resolve("domain/domains.txt"), new byte[1]);
		assertEquals("文件类型错误！请确认！", call(D, "importDomainExcel", "fileName", "domains.txt").get("RESULT_MSG"));
		assertTrue(call(D, "importDomainExcel", "fileName", "../domain/domains.xlsx").getString("RESULT_MSG").contains("Invalid file name"));
		// Each upload may throw, arriving wrapped in InvocationTargetException, or may return;
		// either way no up.xlsx may appear in the FTP root.
		for (String method : new String[] { "uploadExcel", "preJarUpload" }) {
			try {
				upload(method, "../up.xlsx", new byte[1]);
			} catch (java.lang.reflect.InvocationTargetException refused) {
			}
			assertFalse(method, Files.exists(home.getRoot().toPath().resolve("up.xlsx")));
		}
	}

	@Test
	public void jarOfTwoClassesUploadedCollectedAndDownloaded() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (JarOutputStream jar = new JarOutputStream(bytes)) {
			// Each class file is read from its classpath location, which must be a plain file for
			// Paths.get to accept the URI, and stored under its binary name, so the jar holds real
			// bytecode for two classes of one package.
			for (Class<?> type : new Class<?>[] { PageUtil.class, ObjectUtils.class }) {
				String name = type.getName().replace('.', '/') + ".class";
				jar.putNextEntry(new JarEntry(name));
				jar.write(Files.readAllBytes(Paths.get(type.getResource("/" + name).toURI())));
			}
		}
		// FILE_NAME lists the uploaded names, each followed by a comma.
		assertEquals("bputils.jar,", upload("preJarUpload", "bputils.jar", bytes.toByteArray()).get("FILE_NAME"));
		JSONObject ret = call(D, "collectdomain", "fileNames", "bputils.jar", "path", "");
		// Both classes share one package, and the test expects that to count as one domain with
		// two classes.
		assertEquals("[1,2]", JSON.toJSONString(new Object[] { ret.get("DOMAIN_COUNT"), ret.get("CLASS_COUNT") }));
		assertEquals(1, DataStore.count("select 1 from BP_CLASS_INTERFACE I, BP_DOMAIN_CLASS C where I.DOMAIN_CLASS_ID = C.DOMAIN_CLASS_ID"
				+ " and C.CLASS_CODE = 'com.jalnovia.bp.utils.PageUtil' and I.INTERFACE_CODE = 'getStartAndEnd'", null));
		assertArrayEquals(bytes.toByteArray(), callRaw(D, "jarDownload", "fileName", "bputils.jar", "path", "").getContentAsByteArray());
	}

	/**
	 * Builds a one-part multipart/form-data body by hand, with boundary b0, field name file and
	 * the given file name, then calls the named action method on a new DomainAction. Because the
	 * call goes through Method.invoke, exceptions thrown by the action arrive wrapped in
	 * InvocationTargetException. The response body is parsed as a JSON object.
	 */
	private static JSONObject upload(String method, String fileName, byte[] data) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n\r\n").getBytes("UTF-8"));
		body.write(data);
		body.write("\r\n--b0--\r\n".getBytes("UTF-8"));
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/");
		request.setContentType("multipart/form-data; boundary=b0");
		request.setContent(body.toByteArray());
		MockHttpServletResponse response = new MockHttpServletResponse();
		DomainAction.class.getMethod(method, HttpServletRequest.class, HttpServletResponse.class).invoke(new DomainAction(), request, response);
		return JSON.parseObject(response.getContentAsString());
	}
}
