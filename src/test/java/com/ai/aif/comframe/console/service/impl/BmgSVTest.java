/*
 * Tests the IBmgSV service against the database. Each test empties the CSF registration,
 * service-info and service-param tables, then saves services through saveVoidDomainService or
 * saveDomainService. It checks the stored param rows, the registration XML, the service info and
 * the JSON trees rebuilt by TemplateEditAction. Small helpers build nested param JSON and read
 * back rows and XML for service code SV1.
 */
package com.ai.aif.comframe.console.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import com.ai.aif.comframe.console.service.interfaces.IBmgSV;
import com.ai.aif.comframe.console.web.TemplateEditAction;
import com.ai.appframe2.common.DataStore;
import com.ai.appframe2.service.ServiceFactory;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class BmgSVTest {
	private final IBmgSV bmg = ServiceFactory.getService(IBmgSV.class);

	@Before
	public void clean() throws Exception {
		// Runs before every test, and domainServiceParamPairs also calls it directly to reset the
		// tables between its two halves.
		for (String t : new String[] { "CSF_REGISTER_BY_CODE_INFO", "CSF_SRV_SERVICE_INFO", "CSF_SRV_SERVICE_PARAM" }) {
			DataStore.execute("delete from " + t, null);
		}
	}

	/**
	 * Builds one param node whose key doubles as its name; children is raw JSON text of nested
	 * nodes, empty for a leaf.
	 */
	private static String node(String key, String type, String children) {
		return "{\"paramKey\":\"" + key + "\",\"paramName\":\"" + key + "\",\"paramType\":\"" + type + "\",\"children\":["
				+ children + "]}";
	}

	private static JSONObject child(JSONObject parent, int i) {
		return parent.getJSONArray("children").getJSONObject(i);
	}

	private static int rows(String table) throws Exception {
		// Counts only SV1 rows, so a sum of zero over the three tables means every SV1 row is
		// gone.
		return DataStore.count("select * from " + table + " where SERVICE_CODE = 'SV1'", null);
	}

	private String registeredType(String element) throws Exception {
		// Parses the first registration's XML and returns the type attribute of the first element
		// with the given tag name.
		InputSource xml = new InputSource(new StringReader(bmg.getRegisterByCode("SV1")[0].getXmlContent1()));
		return ((Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getElementsByTagName(element).item(0)).getAttribute("type");
	}

	@Test
	public void voidServiceTreeReadsBackThenDeletes() throws Exception {
		bmg.saveVoidDomainService("BAO", "SV1", "com.x.IFoo", "[" + node("inparam", "", node("cust", "java.util.Map",
				node("id", "java.lang.Long", ""))) + "," + node("return", "", node("ret", "java.util.List",
				node("ok", "java.lang.String", ""))) + "]");
		assertEquals(8, bmg.getServiceParamByCode("SV1").length);
		JSONArray tree = new TemplateEditAction().getCSF_RegisterByCode("SV1");
		// The rebuilt input side nests the params under an "input" node with a "templateTag"
		// sibling, and the return side puts them under "OUTDATA".
		JSONObject input = child(child(tree.getJSONObject(0), 0), 0);
		assertEquals("input", input.getString("paramKey"));
		assertEquals("id", child(child(input, 0), 0).getString("paramKey"));
		assertEquals("templateTag", child(tree.getJSONObject(0), 1).getString("paramKey"));
		JSONObject outdata = child(tree.getJSONObject(1), 0);
		assertEquals("OUTDATA", outdata.getString("paramKey"));
		assertEquals("ok", child(child(outdata, 0), 0).getString("paramKey"));
		assertEquals("java.util.Map", bmg.getServiceInfoByCode("SV1")[0].getSrvReturn());

		// A second save under an existing code is refused with a message instead of overwriting
		// the service.
		assertEquals("code已存在", bmg.saveDomainService("SV1", "1.0", "m", "I", "C", "java.lang.String a", "").get("RESULT_MSG"));
		assertEquals("1", bmg.delVoidDomainService("SV1").get("RESULT_CODE"));
		assertEquals(0, rows("CSF_SRV_SERVICE_PARAM") + rows("CSF_SRV_SERVICE_INFO") + rows("CSF_REGISTER_BY_CODE_INFO"));
		// Deleting the same code again reports that it does not exist.
		assertTrue(((String) bmg.delVoidDomainService("SV1").get("RESULT_MSG")).contains("不存在"));
	}

	@Test
	public void voidReturnAndEscapedXml() throws Exception {
		// The interface name and a param key contain XML-special characters so the test can check
		// they are escaped in the registration XML.
		bmg.saveVoidDomainService("BAO", "SV1", "I<F>", "[" + node("inparam", "", node("a&b", "java.lang.String", ""))
				+ "," + node("return", "", "") + "]");
		String xml = bmg.getRegisterByCode("SV1")[0].getXmlContent1();
		assertTrue(xml, xml.contains("interface=\" I&lt;F&gt; \"") && xml.contains("<a&amp;b type='java.lang.String'>"));
		assertTrue(xml.contains("<return type=\"void\"></return>"));
		// An empty return subtree is registered as type void and leaves SrvReturn null.
		assertNull(bmg.getServiceInfoByCode("SV1")[0].getSrvReturn());
		JSONObject ret = new TemplateEditAction().getCSF_RegisterByCode("SV1").getJSONObject(1);
		assertEquals(0, child(ret, 0).getJSONArray("children").size());
	}

	@Test
	public void domainServiceParamPairs() throws Exception {
		// Parameters must be "type name" pairs; a bare type is rejected, and the same rule applies
		// to the output.
		assertEquals("输入参数不符合规范", bmg.saveDomainService("SV1", "1", "m", "I", "C", "java.lang.String", "").get("RESULT_MSG"));
		assertEquals("1", bmg.saveDomainService("SV1", "1", "m", "I", "C", "java.lang.String a, java.lang.Long b", "")
				.get("RESULT_CODE"));
		assertEquals(2, rows("CSF_SRV_SERVICE_PARAM"));
		assertEquals("java.lang.Long", registeredType("b"));
		clean();
		assertEquals("输出参数不符合规范", bmg.saveDomainService("SV1", "1", "m", "I", "C", "", "java.util.Map").get("RESULT_MSG"));
		assertEquals("1", bmg.saveDomainService("SV1", "1", "m", "I", "C", "", "java.util.Map r").get("RESULT_CODE"));
		// A named output is stored as one param row marked OUT, and its type becomes the service
		// return type.
		assertEquals("OUT", bmg.getServiceParamByCode("SV1")[0].getParamInout());
		assertEquals("java.util.Map", bmg.getServiceInfoByCode("SV1")[0].getSrvReturn());
		assertEquals("java.util.Map", registeredType("return"));
	}

	@Test
	public void activeServicesWithTreesIn50CodeBatches() throws Exception {
		// SV1 gets a tree with one inparam node; SV2 and SV3 get none.
		bmg.saveVoidDomainService("BAO", "SV1", "I", "[" + node("inparam", "", "") + "]");
		bmg.saveDomainService("SV2", "1", "m", "I", "C", "", "");
		bmg.saveDomainService("SV3", "1", "m", "I", "C", "", "");
		// Only SV1 and SV2 become status U, so two services are listed, and only SV1 carries a
		// non-empty INOUT_MAP_KEY tree.
		DataStore.execute("update CSF_SRV_SERVICE_INFO set STATUS = 'U' where SERVICE_CODE <> 'SV3'", null);
		List<Map> services = bmg.getCsfSrvServiceInfo();
		assertEquals(2, services.size());
		for (Map s : services) {
			assertEquals("SV1".equals(s.get("serviceCode")) ? 2 : 0, JSONArray.parseArray((String) s.get("INOUT_MAP_KEY")).size());
		}

		// The list has 120 codes: index 0 is X, index 50 becomes Y, index 119 is SV1 and the rest
		// are C1..C118. The three known codes therefore fall in the slices 0-49, 50-99 and
		// 100-119, so all three tree entries appear only if every slice is looked up.
		List<String> codes = new ArrayList<String>();
		for (int i = 0; i < 120; i++) {
			codes.add(i == 0 ? "X" : i == 119 ? "SV1" : "C" + i);
		}
		codes.set(50, "Y");
		DataStore.execute("insert into CSF_SRV_SERVICE_PARAM (PARAM_ID, SERVICE_CODE, PARAM_INOUT, PARAM_KEY) values "
				+ "(1, 'X', 'IN', 'x'), (2, 'Y', 'OUT', 'y')", null);
		Map trees = ((BmgSVImpl) bmg).getAllCsfSrvServiceParam(codes);
		assertEquals(3, trees.size());
		// Y's only row is an OUT param, and it appears under the second element of Y's tree.
		assertEquals("y", child(((JSONArray) trees.get("Y")).getJSONObject(1), 0).getString("paramKey"));
	}
}
