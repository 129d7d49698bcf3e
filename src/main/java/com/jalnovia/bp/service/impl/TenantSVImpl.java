/*
 * Maintains tenants and the records attached to them: characteristic specs and values,
 * tenant-ability links with their business identifiers, extension implementations and table
 * bindings, custom class jars kept on FTP, environment types, tenant environments, approvals and
 * app signatures. Each public method turns its request map into named SQL parameters with p(),
 * which also supplies the NOW timestamp, runs them through DataStore or PartTool, and answers with
 * a map built by result(), where RESULT_CODE "1" means done and "0" means refused with a message.
 * Child rows are removed before their parents: deleteTenantAbility refuses while identifiers
 * remain, and releareTenantRelAbiInfo clears implementations, table bindings and identifiers
 * before the link itself. Approvals are written by apply() with status W and settled by
 * approveForBizObject, which starts the follow-up work for scenario subscriptions and domain
 * service launches.
 */
package com.jalnovia.bp.service.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.poi.util.IOUtils;

import com.ai.appframe2.common.DataContainer;
import com.ai.appframe2.common.DataStore;
import com.ai.appframe2.service.ServiceFactory;
import com.alibaba.fastjson.JSON;
import com.jalnovia.bp.service.interfaces.IDomainSV;
import com.jalnovia.bp.service.interfaces.IScenarioSV;
import com.jalnovia.bp.service.interfaces.ITenantSV;
import com.jalnovia.bp.utils.ClassFile;
import com.jalnovia.bp.utils.HttpUtils;
import com.jalnovia.bp.utils.ObjectUtils;
import com.jalnovia.bp.utils.PartTool;
import com.jalnovia.bp.utils.ftp.FtpUtil;

/** 租户、特征、租户能力与业务标识. */
public class TenantSVImpl implements ITenantSV {
	/**
	 * Base answer of every method here: RESULT_CODE "1" marks success and "0" a refusal whose
	 * reason is in RESULT_MSG; callers add DATAS, TOTAL or ids on top.
	 */
	private static Map result(String code, String msg) {
		Map ret = new HashMap();
		ret.put("RESULT_CODE", code);
		ret.put("RESULT_MSG", msg);
		return ret;
	}

	/**
	 * Always a success answer; TOTAL is passed in separately so paged queries can report the full
	 * match count rather than the size of the page in DATAS.
	 */
	private static Map result(String msg, Object datas, int total) {
		Map ret = result("1", msg);
		ret.put("DATAS", datas);
		ret.put("TOTAL", total);
		return ret;
	}

	/** Named SQL parameters; NOW is always there. */
	private static Map p(Object... nameValues) {
		Map map = new HashMap();
		// Arguments are read as name/value pairs; the i + 1 < length test drops a trailing name
		// without a value, so p("A", 1, "B") holds only A and NOW.
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			map.put(nameValues[i], nameValues[i + 1]);
		}
		// NOW is put after the pairs, so it replaces any NOW a caller passes; every insert and
		// update in this class stamps its date columns from it, which gives all rows written with
		// one map the same time.
		map.put("NOW", new Timestamp(System.currentTimeMillis()));
		return map;
	}

	private static List<Map<String, Object>> rows(String sql, Map params) throws Exception {
		// Both bounds are -1, the value page() also falls back to when the request carries no
		// bounds.
		return PartTool.queryMaps(sql, params, -1, -1);
	}

	private static Map page(String sql, Map params, Map input, String start, String end) throws Exception {
		// Page bounds come from whichever request keys the caller names (X_START/X_END, start/end
		// or startNum/endNum); TOTAL runs DataStore.count on the same SQL and parameters without
		// bounds, so the statement is executed twice.
		return result("查询成功！", PartTool.queryMaps(sql, params,
				PartTool.getInt(input, start, -1), PartTool.getInt(input, end, -1)), DataStore.count(sql, params));
	}

	private static boolean exists(String sql, Map params) throws Exception {
		// Serves both as an existence test and as a uniqueness test, depending on the SQL passed.
		return DataStore.count(sql, params) > 0;
	}

	private static int exec(String sql, Map params) throws Exception {
		return DataStore.execute(sql, params);
	}

	private static Long id(Object value) {
		// Callers treat a null result as "not given", and SQL comparisons against a null parameter
		// match no row.
		return ObjectUtils.getLongByObj(value);
	}

	private static String like(Object value) {
		// Null becomes "%null%" by string concatenation; callers add the LIKE condition only when
		// the search text is non-blank, so the pattern is otherwise bound but unused.
		return "%" + value + "%";
	}

	private static String str(Object value) {
		// Null and blank text both become null, anything else is trimmed: "  ab " gives "ab", "
		// " gives null.
		return value == null || StringUtils.isBlank(value.toString()) ? null : value.toString().trim();
	}

	/** A JSON array text or a list, as a list of maps. */
	private static List<Map> list(Object json) {
		// A List is returned as it is, blank text gives a new empty list, and any other value is
		// parsed by fastjson as a JSON array.
		return json instanceof List ? (List<Map>) json
				: str(json) == null ? new ArrayList<Map>() : (List) JSON.parseArray(json.toString());
	}

	/** The value under the request's camel-case name or under the column name. */
	private static Object get(Map map, String camel, String column) {
		// The camel-case key wins whenever its value is non-null: {code: null, CODE: "x"} gives
		// "x", so front ends using either naming are accepted.
		return map.get(camel) != null ? map.get(camel) : map.get(column);
	}

	private static Map saved(String key, Object id) {
		// DATAS is a one-entry map from the given key to the id, e.g. {BIZ_ID: 42}.
		Map ret = result("1", "保存成功！");
		ret.put("DATAS", Collections.singletonMap(key, id));
		return ret;
	}

	public Map getTenantAbility(Map input) throws Exception {
		// KEY is always bound; the SQL below only uses it when SEARCH is non-blank.
		Map params = p("TENANT_ID", id(input.get("TENANT_ID")), "KEY", like(input.get("SEARCH")));
		// BIZ_COUNT is a correlated count of identifiers per tenant ability; newest links come
		// first because of the descending TENANT_ABILITY_ID order.
		String sql = "select ta.TENANT_ABILITY_ID, ta.TENANT_ID, a.ABILITY_ID, a.ABILITY_CODE, a.ABILITY_NAME, a.DESCRIPTION,"
				+ " a.STATUS, a.RUN_STATUS, (select count(*) from BP_BIZ_IDENTIFIER b"
				+ " where b.TENANT_ABILITY_ID = ta.TENANT_ABILITY_ID) as BIZ_COUNT from BP_TENANT_ABILITY ta"
				+ " join BP_ABILITY a on ta.ABILITY_ID = a.ABILITY_ID where ta.TENANT_ID = :TENANT_ID"
				+ (str(input.get("SEARCH")) == null ? "" : " and (a.ABILITY_CODE like :KEY or a.ABILITY_NAME like :KEY)")
				+ " order by ta.TENANT_ABILITY_ID desc";
		return page(sql, params, input, "X_START", "X_END");
	}

	public Map getTenantCharList(Map input) throws Exception {
		// The value spec is left-joined because a characteristic may hold free text in CHAR_VALUE
		// with no value spec id, as operateTenantInfos can insert it.
		List rows = rows("select c.*, s.CODE, s.NAME, s.TYPE, v.CODE as VALUE_CODE, v.NAME as VALUE_NAME"
				+ " from BP_TENANT_CHAR c join BP_TENANT_CHAR_SPEC s on c.TENANT_CHAR_SPEC_ID = s.TENANT_CHAR_SPEC_ID"
				+ " left join BP_TENANT_CHAR_VALUE_SPEC v on c.TENANT_CHAR_VALUE_SPEC_ID = v.TENANT_CHAR_VALUE_SPEC_ID"
				+ " where c.TENANT_ID = :TENANT_ID order by c.TENANT_CHAR_ID", p("TENANT_ID", id(input.get("TENANT_ID"))));
		return result("查询成功！", rows, rows.size());
	}

	public Map saveTenantAbilityBiz(Map input) throws Exception {
		// Two paths follow: with BIZ_ID the existing identifier is reused after it is checked
		// against this tenant ability; without it the link and a new identifier are created.
		Map params = p("TENANT_ID", id(input.get("TENANT_ID")), "ABILITY_ID", id(input.get("ABILITY_ID")), "BIZ_ID",
				id(input.get("BIZ_ID")));
		// Only tenants in use (STATE U) qualify; the ability is checked for existence only, not
		// for its status.
		if (!exists("select 1 from BP_TENANT where TENANT_ID = :TENANT_ID and STATE = 'U'", params)
				|| !exists("select 1 from BP_ABILITY where ABILITY_ID = :ABILITY_ID", params)) {
			return result("0", "租户或能力不存在！");
		}
		DataContainer[] found = DataStore.query("select TENANT_ABILITY_ID from BP_TENANT_ABILITY"
				+ " where TENANT_ID = :TENANT_ID and ABILITY_ID = :ABILITY_ID", params, -1, -1);
		// TENANT_ABILITY_ID stays null when the tenant has not taken the ability; a given BIZ_ID
		// then fails the check below, because comparing with a null parameter matches no row.
		params.put("TENANT_ABILITY_ID", found.length > 0 ? found[0].getAsLong("TENANT_ABILITY_ID") : null);
		if (params.get("BIZ_ID") != null) {
			if (!exists("select 1 from BP_BIZ_IDENTIFIER where BIZ_ID = :BIZ_ID and TENANT_ABILITY_ID = :TENANT_ABILITY_ID",
					params)) {
				return result("0", "业务标识不存在！");
			}
		} else {
			if (found.length == 0) {
				// The link is created before the identifier because addBiz stores the new
				// identifier under this TENANT_ABILITY_ID.
				params.put("TENANT_ABILITY_ID", DataStore.getNewId("BP_TENANT_ABILITY$SEQ"));
				exec("insert into BP_TENANT_ABILITY (TENANT_ABILITY_ID, TENANT_ID, ABILITY_ID, STATUS, CREATE_DATE)"
						+ " values (:TENANT_ABILITY_ID, :TENANT_ID, :ABILITY_ID, 'U', :NOW)", params);
			}
			// A blank BIZ_CODE makes addBiz pick the next numeric code; a code already used under
			// this link makes it return null, and the link inserted just above stays in place.
			Map biz = addBiz(params.get("TENANT_ABILITY_ID"), input.get("BIZ_CODE"), null, null, null);
			if (biz == null) {
				return result("0", "业务标识编码已存在！");
			}
			params.put("BIZ_ID", biz.get("BIZ_ID"));
		}
		// Implementations are replaced only when ACTIVE_LIST is non-null: all rows of the
		// identifier are deleted and the list reinserted, so an empty list clears them and a
		// missing key leaves them untouched.
		if (input.get("ACTIVE_LIST") != null) {
			exec("delete from BP_BIZ_EXT_IMPL where BIZ_ID = :BIZ_ID", params);
			for (Map impl : list(input.get("ACTIVE_LIST"))) {
				// Each row gets its id from the sequence inside the SQL and its own p() map, so
				// each insert carries its own NOW.
				exec("insert into BP_BIZ_EXT_IMPL (BIZ_EXT_IMPL_ID, TENANT_ABILITY_ID, BIZ_ID, EXTENSION_ID, IMPL_CLASS,"
						+ " IMPL_METHOD, ENUM_VALUE, CREATE_DATE) values (next value for BP_BIZ_EXT_IMPL$SEQ,"
						+ " :TENANT_ABILITY_ID, :BIZ_ID, :EXTENSION_ID, :IMPL_CLASS, :IMPL_METHOD, :ENUM_VALUE, :NOW)",
						p("TENANT_ABILITY_ID", params.get("TENANT_ABILITY_ID"), "BIZ_ID", params.get("BIZ_ID"),
								"EXTENSION_ID", id(impl.get("EXTENSION_ID")), "IMPL_CLASS", str(impl.get("IMPL_CLASS")),
								"IMPL_METHOD", str(impl.get("IMPL_METHOD")), "ENUM_VALUE", str(impl.get("ENUM_VALUE"))));
			}
		}
		Map ret = result("1", "保存成功！");
		// get(0) has a row to return because both paths end with an identifier that was either
		// verified or just inserted.
		ret.put("DATAS", rows("select * from BP_BIZ_IDENTIFIER where BIZ_ID = :BIZ_ID", params).get(0));
		return ret;
	}

	public Map getTenantAbilityBmnTable(Map input) throws Exception {
		Map params = p("TENANT_ABILITY_ID", id(input.get("TENANT_ABILITY_ID")), "TENANT_ID", id(input.get("TENANT_ID")),
				"ABILITY_ID", id(input.get("ABILITY_ID")));
		// AND binds tighter than OR, so a link matches by its own id or by the tenant and ability
		// pair together; either form of request finds the bindings.
		List rows = rows("select d.*, b.BIZ_CODE, b.NAME from BP_BIZ_DMN d join BP_BIZ_IDENTIFIER b on d.BIZ_ID = b.BIZ_ID"
				+ " where d.TENANT_ABILITY_ID in (select TENANT_ABILITY_ID from BP_TENANT_ABILITY where TENANT_ABILITY_ID"
				+ " = :TENANT_ABILITY_ID or TENANT_ID = :TENANT_ID and ABILITY_ID = :ABILITY_ID) order by d.DMN_TABLE, b.BIZ_CODE",
				params);
		return result("查询成功！", rows, rows.size());
	}

	/**
	 * Writes a zip of a Maven project for one business identifier straight into the response: a
	 * pom.xml listing the domain artifacts of the ability's services and one stub class per
	 * extension of those services. An unknown identifier answers with a JSON refusal instead.
	 */
	public void downloadTenantScaffold(Map input, HttpServletResponse response) throws Exception {
		Map params = p("BIZ_ID", id(input.get("BIZ_ID")));
		List<Map<String, Object>> found = rows("select b.BIZ_CODE, t.CODE as TENANT_CODE, a.ABILITY_ID, a.ABILITY_CODE from BP_BIZ_IDENTIFIER b"
				+ " join BP_TENANT_ABILITY ta on b.TENANT_ABILITY_ID = ta.TENANT_ABILITY_ID join BP_TENANT t on ta.TENANT_ID = t.TENANT_ID"
				+ " join BP_ABILITY a on ta.ABILITY_ID = a.ABILITY_ID where b.BIZ_ID = :BIZ_ID", params);
		if (found.isEmpty()) {
			HttpUtils.showMapToJson(response, result("0", "业务标识不存在！"));
			return;
		}
		Map biz = found.get(0);
		params.put("ABILITY_ID", biz.get("ABILITY_ID"));
		// For tenant code "T-1" and ability code "ORD", javaName gives "t_1" and "ord", so pkg is
		// "com.t_1.ord"; it serves as groupId and as the base package of generated stubs.
		String pkg = "com." + javaName(biz.get("TENANT_CODE"), false) + "." + javaName(biz.get("ABILITY_CODE"), false);
		// Characters other than word characters, dots and hyphens become underscores: "T 1",
		// "ORD", "0001" give "T_1-ORD-0001", used as artifactId, top folder and zip file name.
		String root = (biz.get("TENANT_CODE") + "-" + biz.get("ABILITY_CODE") + "-" + biz.get("BIZ_CODE")).replaceAll("[^\\w.-]", "_");
		StringBuilder pom = new StringBuilder("<project xmlns=\"http://maven.apache.org/POM/4.0.0\">\n\t<modelVersion>4.0.0</modelVersion>\n"
				+ "\t<groupId>" + pkg + "</groupId>\n\t<artifactId>" + root + "</artifactId>\n\t<version>1.0.0</version>\n"
				+ "\t<properties>\n\t\t<maven.compiler.source>1.8</maven.compiler.source>\n\t\t<maven.compiler.target>1.8</maven.compiler.target>\n"
				+ "\t</properties>\n\t<dependencies>\n");
		// distinct keeps a domain reached through several services from being listed twice;
		// domains without GROUP_ID or ARTIFACT_ID are left out of the pom.
		for (Map d : rows("select distinct d.GROUP_ID, d.ARTIFACT_ID, d.VERSION from BP_ABILITY_SERVICE_RELA r join BP_DOMAIN_SERVICE s"
				+ " on r.SERVICE_ID = s.SERVICE_ID join BP_DOMAIN d on s.DOMAIN_ID = d.DOMAIN_ID where r.ABILITY_ID = :ABILITY_ID"
				+ " and d.GROUP_ID is not null and d.ARTIFACT_ID is not null", params)) {
			pom.append("\t\t<dependency><groupId>" + d.get("GROUP_ID") + "</groupId><artifactId>" + d.get("ARTIFACT_ID")
					+ "</artifactId><version>" + d.get("VERSION") + "</version></dependency>\n");
		}
		// Insertion order puts pom.xml first and the stubs in extension order; two extensions
		// mapping to the same class path leave only the later file.
		Map<String, String> files = new LinkedHashMap<String, String>();
		files.put(root + "/pom.xml", pom.append("\t</dependencies>\n</project>\n").toString());
		for (Map e : rows("select e.*, i.IMPL_CLASS from BP_ABILITY_SERVICE_RELA r join BP_EXTENSION e on e.SERVICE_ID = r.SERVICE_ID"
				+ " left join BP_BIZ_EXT_IMPL i on i.EXTENSION_ID = e.EXTENSION_ID and i.BIZ_ID = :BIZ_ID"
				+ " where r.ABILITY_ID = :ABILITY_ID order by e.EXTENSION_ID", params)) {
			// The implementation class already stored for this identifier is used when present;
			// otherwise the name is built under pkg.ext, e.g. EXTENSION_CODE "price-calc" gives
			// "com.t_1.ord.ext.Price_calcImpl", and a missing code falls back to "Ext" plus the
			// extension id.
			String cls = str(e.get("IMPL_CLASS")) != null ? str(e.get("IMPL_CLASS")) : pkg + ".ext."
					+ javaName(str(e.get("EXTENSION_CODE")) == null ? "Ext" + e.get("EXTENSION_ID") : e.get("EXTENSION_CODE"), true) + "Impl";
			// With no dot the class sits in the default package: no package line is written and
			// substring(dot + 1) with dot -1 keeps the whole name.
			int dot = cls.lastIndexOf('.');
			files.put(root + "/src/main/java/" + cls.replace('.', '/') + ".java", (dot > 0 ? "package " + cls.substring(0, dot) + ";\n\n" : "")
					+ "/** 扩展点 " + e.get("EXTENSION_NAME") + "(" + e.get("EXTENSION_CODE") + ") 的实现. */\npublic class "
					+ cls.substring(dot + 1) + (str(e.get("INTERFACE_CODE")) == null ? "" : " implements " + str(e.get("INTERFACE_CODE")))
					+ " {\n\t// TODO " + ObjectUtils.getStringByObj(e.get("DEFAULT_IMPL_METHOD_NAME")) + "\n}\n");
		}
		response.setContentType("application/x-download");
		// The file name is root, which already has characters outside word characters, dots and
		// hyphens replaced.
		response.addHeader("Content-Disposition", "attachment;filename=" + root + ".zip");
		ZipOutputStream zip = new ZipOutputStream(response.getOutputStream());
		for (Map.Entry<String, String> file : files.entrySet()) {
			zip.putNextEntry(new ZipEntry(file.getKey()));
			// Entries are written as UTF-8 so the Chinese text in stub comments survives.
			zip.write(file.getValue().getBytes("UTF-8"));
		}
		// finish() writes the zip's central directory without closing the response stream.
		zip.finish();
	}

	/** code as a Java package part (lower case) or type name (capitalised). */
	private static String javaName(Object code, boolean type) {
		// String.valueOf turns a null code into "null"; every character outside ASCII letters,
		// digits and underscore becomes an underscore.
		String name = String.valueOf(code).replaceAll("[^A-Za-z0-9_]", "_");
		// Types get a capitalised first letter with the rest kept, packages are lower-cased whole;
		// an empty code makes charAt(0) throw StringIndexOutOfBoundsException.
		name = type ? Character.toUpperCase(name.charAt(0)) + name.substring(1) : name.toLowerCase();
		// A leading digit gets an underscore prefix, so "1ord" becomes "_1ord" and still compiles
		// as an identifier.
		return Character.isJavaIdentifierStart(name.charAt(0)) ? name : "_" + name;
	}

	public Map getTenantUnusedAbilityList(Map input) throws Exception {
		Map params = p("TENANT_ID", id(input.get("TENANT_ID")), "KEY", like(input.get("SEARCH")));
		// Offers abilities in use that are public (no TENANT_ID) or owned by this tenant and that
		// the tenant has not yet taken.
		String sql = "select a.* from BP_ABILITY a where a.STATUS = 'U' and (a.TENANT_ID is null or a.TENANT_ID = :TENANT_ID)"
				+ " and not exists (select 1 from BP_TENANT_ABILITY ta where ta.ABILITY_ID = a.ABILITY_ID"
				+ " and ta.TENANT_ID = :TENANT_ID)"
				+ (str(input.get("SEARCH")) == null ? "" : " and (a.ABILITY_CODE like :KEY or a.ABILITY_NAME like :KEY)")
				+ " order by a.ABILITY_ID";
		return page(sql, params, input, "X_START", "X_END");
	}

	public Map getTenantAbilityExtensionList(Map input) throws Exception {
		// IS_ACTIVE is Y when this identifier has an implementation row for the extension; with no
		// BIZ_ID the left join matches nothing and every row shows N.
		List<Map<String, Object>> rows = rows("select e.*, s.SERVICE_CODE, s.SERVICE_NAME, i.BIZ_EXT_IMPL_ID, i.IMPL_CLASS,"
				+ " i.IMPL_METHOD, i.ENUM_VALUE, case when i.BIZ_EXT_IMPL_ID is null then 'N' else 'Y' end as IS_ACTIVE"
				+ " from BP_ABILITY_SERVICE_RELA r join BP_DOMAIN_SERVICE s on r.SERVICE_ID = s.SERVICE_ID"
				+ " join BP_EXTENSION e on e.SERVICE_ID = s.SERVICE_ID left join BP_BIZ_EXT_IMPL i"
				+ " on i.EXTENSION_ID = e.EXTENSION_ID and i.BIZ_ID = :BIZ_ID where r.ABILITY_ID = :ABILITY_ID"
				+ " order by s.SERVICE_ID, e.EXTENSION_ID", p("ABILITY_ID", id(input.get("ABILITY_ID")), "BIZ_ID",
						id(input.get("BIZ_ID"))));
		for (Map<String, Object> row : rows) {
			// One extra query per extension row attaches its enum values as ENUM_LIST.
			row.put("ENUM_LIST", rows("select * from BP_EXTENSION_ENUM where EXTENSION_ID = :ID order by ENUM_VALUE_ID",
					p("ID", row.get("EXTENSION_ID"))));
		}
		return result("查询成功！", rows, rows.size());
	}

	/**
	 * Merges uploaded class files into the tenant's single jar on FTP: the existing jar is read
	 * when the tenant has an active package, each named upload is parsed for its class name and
	 * stored under that path, and the rebuilt jar replaces the old one. The package row is then
	 * created with VERSION 1 or bumped, and a log row records the classes.
	 */
	public Map uploadTenantCustomJar(Map input) throws Exception {
		Map params = p("TENANT_ID", id(input.get("TENANT_ID")), "TENANT_ABILITY_ID", id(input.get("TENANT_ABILITY_ID")));
		// TENANT_PACKAGE_ID is the newest active package of the tenant, or null when it has none;
		// the join makes the query empty unless this tenant in use owns the given link.
		List<Map<String, Object>> found = rows("select t.CODE, (select max(c.TENANT_PACKAGE_ID) from BP_TENANT_CUST_PACKAGE c"
				+ " where c.TENANT_ID = t.TENANT_ID and c.STATUS = 'U') as TENANT_PACKAGE_ID from BP_TENANT t join BP_TENANT_ABILITY ta"
				+ " on ta.TENANT_ID = t.TENANT_ID where t.TENANT_ID = :TENANT_ID and ta.TENANT_ABILITY_ID = :TENANT_ABILITY_ID"
				+ " and t.STATE = 'U'", params);
		Set<String> fileNames = new LinkedHashSet<String>();
		// The set drops repeated names and keeps their order; blank parts of the comma list are
		// skipped.
		for (String name : StringUtils.split(ObjectUtils.getStringByObj(input.get("FILE_NAMES")), ",")) {
			if (StringUtils.isNotBlank(name)) {
				fileNames.add(name.trim());
			}
		}
		if (found.isEmpty()) {
			return result("0", "租户未领用该能力！");
		}
		if (fileNames.isEmpty()) {
			return result("0", "请先上传class文件！");
		}
		FtpUtil ftp = new FtpUtil("CUSTOM_PACKAGE_PATH");
		// The jar is named after the tenant code, so all abilities of one tenant share a single
		// jar.
		String jarName = found.get(0).get("CODE") + ".jar";
		params.put("ID", found.get(0).get("TENANT_PACKAGE_ID"));
		Map<String, byte[]> entries = new LinkedHashMap<String, byte[]>();
		// The old jar is only reused when an active package row exists and the file is listed on
		// FTP; otherwise the new jar holds just this upload, e.g. after deleteTenantCustPackage
		// the next upload starts empty and overwrites the file.
		if (params.get("ID") != null && Arrays.asList(ftp.list()).contains(jarName)) {
			ByteArrayOutputStream old = new ByteArrayOutputStream();
			ftp.download(jarName, old);
			JarInputStream in = new JarInputStream(new ByteArrayInputStream(old.toByteArray()));
			for (JarEntry entry = in.getNextJarEntry(); entry != null; entry = in.getNextJarEntry()) {
				// IOUtils.toByteArray reads the current entry up to its end, and the next
				// getNextJarEntry moves on.
				entries.put(entry.getName(), IOUtils.toByteArray(in));
			}
		}
		List<String> classes = new ArrayList<String>();
		for (String name : fileNames) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try {
				// Names containing a path separator are treated as missing, so only files directly
				// under the tmp location are read.
				if (name.contains("/") || name.contains("\\")) {
					throw new FileNotFoundException(name);
				}
				// Each file is read into memory; a FileNotFoundException becomes a refusal naming
				// that file, and because nothing has been uploaded or written yet the refusal
				// leaves FTP and the database as they were.
				ftp.downloads(name, "tmp", bytes);
			} catch (FileNotFoundException e) {
				return result("0", "文件" + name + "不存在，请先上传！");
			}
			// The class name comes from the class file itself, so the upload's file name does not
			// matter and a class already in the jar is replaced under the same entry.
			String className = className(bytes.toByteArray());
			if (className == null) {
				return result("0", "文件" + name + "不是class文件！");
			}
			// Dotted names are kept for the log; the entry key keeps the slash form plus ".class".
			classes.add(className.replace('/', '.'));
			entries.put(className + ".class", bytes.toByteArray());
		}
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		// The jar is rebuilt in memory in map order: old entries first, then new classes not
		// already present.
		JarOutputStream out = new JarOutputStream(jar);
		for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
			out.putNextEntry(new JarEntry(entry.getKey()));
			out.write(entry.getValue());
		}
		out.close();
		ftp.upload(jarName, new ByteArrayInputStream(jar.toByteArray()));
		// The first upload creates the package row at VERSION 1; later ones raise VERSION by one
		// and refresh STATE_DATE.
		if (params.get("ID") == null) {
			params.put("ID", DataStore.getNewId("BP_TENANT_CUST_PACKAGE$SEQ"));
			params.put("NAME", jarName);
			exec("insert into BP_TENANT_CUST_PACKAGE (TENANT_PACKAGE_ID, TENANT_ID, PACKAGE_NAME, VERSION, STATUS, CREATE_DATE, STATE_DATE)"
					+ " values (:ID, :TENANT_ID, :NAME, 1, 'U', :NOW, :NOW)", params);
		} else {
			exec("update BP_TENANT_CUST_PACKAGE set VERSION = VERSION + 1, STATE_DATE = :NOW where TENANT_PACKAGE_ID = :ID", params);
		}
		// Logged after the version change so the log copies the new VERSION; the class list is cut
		// to 4000 characters by abbreviate, which ends it with "...".
		packageLog(params.get("ID"), params.get("TENANT_ABILITY_ID"), "UPLOAD", StringUtils.abbreviate(StringUtils.join(classes, ","), 4000));
		return saved("TENANT_PACKAGE_ID", params.get("ID"));
	}

	/** The internal name (a/b/C) of the class file; null when the bytes are not a class file. */
	private static String className(byte[] bytes) {
		try {
			// Any exception while parsing, such as truncated or non-class bytes, is mapped to null
			// so the caller can refuse the file.
			return new ClassFile(new DataInputStream(new ByteArrayInputStream(bytes))).name;
		} catch (Exception e) {
			return null;
		}
	}

	private static void packageLog(Object packageId, Object tenantAbilityId, String operType, String classNames) throws Exception {
		// The insert-select copies VERSION from the package row at this moment; a package id with
		// no row inserts nothing.
		exec("insert into BP_TENANT_CUST_PACKAGE_LOG (LOG_ID, TENANT_PACKAGE_ID, TENANT_ABILITY_ID, OPER_TYPE, VERSION, CLASS_NAMES,"
				+ " CREATE_DATE) select next value for BP_TENANT_CUST_PACKAGE_LOG$SEQ, TENANT_PACKAGE_ID, :TENANT_ABILITY_ID, :OPER_TYPE,"
				+ " VERSION, :CLASS_NAMES, :NOW from BP_TENANT_CUST_PACKAGE where TENANT_PACKAGE_ID = :ID", p("ID", packageId,
				"TENANT_ABILITY_ID", tenantAbilityId, "OPER_TYPE", operType, "CLASS_NAMES", classNames));
	}

	public Map deleteTenantAbility(Map input) throws Exception {
		Map params = p("TENANT_ID", id(input.get("TENANT_ID")), "ABILITY_ID", id(input.get("ABILITY_ID")));
		// Identifiers must be removed first; their implementations and table bindings hang off
		// them.
		if (exists("select 1 from BP_BIZ_IDENTIFIER b join BP_TENANT_ABILITY ta on b.TENANT_ABILITY_ID = ta.TENANT_ABILITY_ID"
				+ " where ta.TENANT_ID = :TENANT_ID and ta.ABILITY_ID = :ABILITY_ID", params)) {
			return result("0", "该能力下还有业务标识，请先解除领用！");
		}
		// Zero deleted rows means the tenant never took the ability.
		return exec("delete from BP_TENANT_ABILITY where TENANT_ID = :TENANT_ID and ABILITY_ID = :ABILITY_ID", params) > 0
				? result("1", "删除成功！") : result("0", "租户未领用该能力！");
	}

	public Map tenantAbilityBindBmnTableNew(Map input) throws Exception {
		// Binds a set of identifiers of one tenant ability to a data table, replacing the previous
		// set for that table.
		Map params = p("TENANT_ABILITY_ID", id(input.get("TENANT_ABILITY_ID")), "DMN_TABLE", str(input.get("DMN_TABLE")));
		if (params.get("DMN_TABLE") == null) {
			return result("0", "数据表不能为空！");
		}
		List<Long> ids = new ArrayList<Long>();
		for (Map biz : list(input.get("BIZ_LIST"))) {
			ids.add(id(biz.get("BIZ_ID")));
		}
		params.put("IDS", ids);
		// The in-list counts distinct rows, so every id must belong to this link: [5, 5] counts 1
		// against a size of 2 and is refused, as is a null id.
		if (!ids.isEmpty() && DataStore.count("select 1 from BP_BIZ_IDENTIFIER where BIZ_ID in (:IDS)"
				+ " and TENANT_ABILITY_ID = :TENANT_ABILITY_ID", params) < ids.size()) {
			return result("0", "业务标识不属于该租户能力！");
		}
		// Clearing the table's old bindings first makes the list the complete new set; an empty
		// list only clears.
		exec("delete from BP_BIZ_DMN where TENANT_ABILITY_ID = :TENANT_ABILITY_ID and DMN_TABLE = :DMN_TABLE", params);
		for (Long bizId : ids) {
			params.put("BIZ_ID", bizId);
			// merge on key BIZ_ID keeps at most one binding per identifier, so binding an
			// identifier here moves it off any other table; the values follow the column order
			// BIZ_ID, TENANT_ABILITY_ID, DMN_TABLE, date.
			exec("merge into BP_BIZ_DMN key(BIZ_ID) values (:BIZ_ID, :TENANT_ABILITY_ID, :DMN_TABLE, :NOW)", params);
		}
		return result("1", "绑定成功！");
	}

	public Map getTenantAbilityBizList(Map input) throws Exception {
		Map params = p("TENANT_ABILITY_ID", id(input.get("TENANT_ABILITY_ID")), "KEY", like(input.get("SEARCH")));
		// The left join keeps identifiers without a table, with DMN_TABLE null.
		String sql = "select b.*, d.DMN_TABLE from BP_BIZ_IDENTIFIER b left join BP_BIZ_DMN d on b.BIZ_ID = d.BIZ_ID"
				+ " where b.TENANT_ABILITY_ID = :TENANT_ABILITY_ID"
				+ (str(input.get("SEARCH")) == null ? "" : " and (b.BIZ_CODE like :KEY or b.NAME like :KEY)")
				+ " order by b.BIZ_CODE";
		return page(sql, params, input, "X_START", "X_END");
	}

	public Map updateBizIdentifier(Map input) throws Exception {
		// The request map is bound directly, so it must carry NAME, DESCRIPTION and
		// BIZ_IDENTIFIER_ID under those keys.
		return exec("update BP_BIZ_IDENTIFIER set NAME = :NAME, DESCRIPTION = :DESCRIPTION where BIZ_ID = :BIZ_IDENTIFIER_ID",
				input) > 0 ? result("1", "修改成功！") : result("0", "业务标识不存在！");
	}

	/** The next numeric code after the largest numeric code of the tenant ability, as 0001, 0002... */
	private static String nextBizCode(Object tenantAbilityId) throws Exception {
		long max = 0;
		// Only codes that id() turns into a number count toward the maximum.
		for (DataContainer row : DataStore.query("select BIZ_CODE from BP_BIZ_IDENTIFIER where TENANT_ABILITY_ID = :ID",
				p("ID", tenantAbilityId), -1, -1)) {
			Long code = id(row.getAsString("BIZ_CODE"));
			// Codes 0001, 0007 and ABC give max 7 and the next code "0008"; with no numeric code
			// max stays 0 and the result is "0001".
			max = code != null && code > max ? code : max;
		}
		// %04d pads to four digits only as a minimum: after 9999 the next code is "10000".
		return String.format("%04d", max + 1);
	}

	/** A new identifier of the tenant ability, with the next free code when none is given; null when the code is taken. */
	private static Map addBiz(Object tenantAbilityId, Object code, Object name, Object description, Object opId)
			throws Exception {
		// The code is checked for uniqueness within the tenant ability only; a generated code is
		// checked the same way.
		Map params = p("TENANT_ABILITY_ID", tenantAbilityId, "BIZ_CODE", str(code) == null ? nextBizCode(tenantAbilityId)
				: str(code), "NAME", name, "DESCRIPTION", description, "OP_ID", id(opId));
		if (exists("select 1 from BP_BIZ_IDENTIFIER where TENANT_ABILITY_ID = :TENANT_ABILITY_ID and BIZ_CODE = :BIZ_CODE",
				params)) {
			return null;
		}
		params.put("BIZ_ID", DataStore.getNewId("BP_BIZ_IDENTIFIER$SEQ"));
		exec("insert into BP_BIZ_IDENTIFIER (BIZ_ID, TENANT_ABILITY_ID, BIZ_CODE, NAME, DESCRIPTION, OP_ID, CREATE_DATE)"
				+ " values (:BIZ_ID, :TENANT_ABILITY_ID, :BIZ_CODE, :NAME, :DESCRIPTION, :OP_ID, :NOW)", params);
		// The whole parameter map goes back, so callers read the new BIZ_ID from it.
		return params;
	}

	public Map getAutoBizCodeMax(Map input) throws Exception {
		Map ret = result("1", "查询成功！");
		// DATAS is the next code to use, not the current maximum.
		ret.put("DATAS", nextBizCode(id(input.get("tenantAbilityId"))));
		return ret;
	}

	public Map operateBizIdentifier(Map input) throws Exception {
		String operType = PartTool.getString(input, "operType", "");
		// bizInfo is a JSON object text; a missing value parses "{}" and leaves every parameter
		// null.
		Map biz = JSON.parseObject(PartTool.getString(input, "bizInfo", "{}"));
		Map params = p("BIZ_ID", id(biz.get("BIZ_ID")), "TENANT_ABILITY_ID", id(biz.get("TENANT_ABILITY_ID")), "BIZ_CODE",
				str(biz.get("BIZ_CODE")), "NAME", biz.get("NAME"), "DESCRIPTION", biz.get("DESCRIPTION"));
		if ("query".equalsIgnoreCase(operType)) {
			// AND binds tighter than OR: with BIZ_ID the one identifier is returned, without it
			// every identifier of the tenant ability.
			List rows = rows("select * from BP_BIZ_IDENTIFIER where BIZ_ID = :BIZ_ID or :BIZ_ID is null"
					+ " and TENANT_ABILITY_ID = :TENANT_ABILITY_ID order by BIZ_CODE", params);
			return result("查询成功！", rows, rows.size());
		}
		if ("add".equalsIgnoreCase(operType)) {
			if (!exists("select 1 from BP_TENANT_ABILITY where TENANT_ABILITY_ID = :TENANT_ABILITY_ID", params)) {
				return result("0", "租户能力不存在！");
			}
			Map added = addBiz(params.get("TENANT_ABILITY_ID"), params.get("BIZ_CODE"), params.get("NAME"),
					params.get("DESCRIPTION"), input.get("opId"));
			return added == null ? result("0", "业务标识编码已存在！") : saved("BIZ_ID", added.get("BIZ_ID"));
		}
		if ("mod".equalsIgnoreCase(operType)) {
			// Conflicts are sought only among other identifiers of the same tenant ability; a null
			// BIZ_CODE matches nothing, so the update below keeps the old code.
			if (exists("select 1 from BP_BIZ_IDENTIFIER b where b.BIZ_CODE = :BIZ_CODE and b.BIZ_ID <> :BIZ_ID and"
					+ " b.TENANT_ABILITY_ID = (select TENANT_ABILITY_ID from BP_BIZ_IDENTIFIER where BIZ_ID = :BIZ_ID)", params)) {
				return result("0", "业务标识编码已存在！");
			}
			// coalesce keeps each column whose new value is null, so modification can change
			// fields but never clear them.
			return exec("update BP_BIZ_IDENTIFIER set BIZ_CODE = coalesce(:BIZ_CODE, BIZ_CODE), NAME = coalesce(:NAME, NAME),"
					+ " DESCRIPTION = coalesce(:DESCRIPTION, DESCRIPTION) where BIZ_ID = :BIZ_ID", params) > 0
					? saved("BIZ_ID", params.get("BIZ_ID")) : result("0", "业务标识不存在！");
		}
		if ("del".equalsIgnoreCase(operType)) {
			// Implementations and table bindings are removed first; these two deletes run even
			// when the identifier itself is absent.
			exec("delete from BP_BIZ_EXT_IMPL where BIZ_ID = :BIZ_ID", params);
			exec("delete from BP_BIZ_DMN where BIZ_ID = :BIZ_ID", params);
			return exec("delete from BP_BIZ_IDENTIFIER where BIZ_ID = :BIZ_ID", params) > 0 ? result("1", "删除成功！")
					: result("0", "业务标识不存在！");
		}
		return result("0", "操作类型错误！");
	}

	public Map saveTenantCharSpec(Map input) throws Exception {
		// Adds or modifies one characteristic spec together with its value list; values with an id
		// are updated, values without one are inserted, and values left out of the list are kept.
		String operation = PartTool.getString(input, "OPERATION", "");
		boolean add = "add".equalsIgnoreCase(operation);
		if (!add && !"mod".equalsIgnoreCase(operation)) {
			return result("0", "操作类型错误！");
		}
		// ID is forced to null on add, so coalesce(:ID, -1) below compares the code against every
		// spec.
		Map params = p("ID", add ? null : id(input.get("SPEC_ID")), "CODE", str(input.get("TENANT_CHAR_SPEC_CODE")),
				"NAME", str(input.get("NAME")), "TYPE", str(input.get("TYPE")), "OP_ID", id(input.get("OP_ID")));
		if (add && (params.get("CODE") == null || params.get("NAME") == null)) {
			return result("0", "特征编码和名称不能为空！");
		}
		// On mod with a null code, CODE = null matches nothing and the check passes.
		if (exists("select 1 from BP_TENANT_CHAR_SPEC where CODE = :CODE and TENANT_CHAR_SPEC_ID <> coalesce(:ID, -1)",
				params)) {
			return result("0", "特征编码已存在！");
		}
		List<Map> values = list(input.get("VALUE_LIST"));
		Set<String> codes = new HashSet<String>();
		List<Long> ids = new ArrayList<Long>();
		for (Map v : values) {
			String code = str(get(v, "code", "CODE"));
			Long valueId = id(get(v, "tenantCharValueSpecId", "TENANT_CHAR_VALUE_SPEC_ID"));
			// A new value (no id) needs both code and name; an existing one may send either or
			// neither.
			if (valueId == null && (code == null || str(get(v, "name", "NAME")) == null)) {
				return result("0", "特征值编码和名称不能为空！");
			}
			// Duplicate codes inside the request are refused before the database is asked.
			if (code != null && !codes.add(code)) {
				return result("0", "特征值编码" + code + "重复！");
			}
			if (valueId != null) {
				ids.add(valueId);
			}
		}
		params.put("CODES", codes);
		params.put("IDS", ids);
		// Each given value id must belong to this spec; on add ID is null, so any value id fails
		// and new specs only take new values.
		if (!ids.isEmpty() && DataStore.count("select 1 from BP_TENANT_CHAR_VALUE_SPEC where TENANT_CHAR_SPEC_ID = :ID"
				+ " and TENANT_CHAR_VALUE_SPEC_ID in (:IDS)", params) < ids.size()) {
			return result("0", "特征值不存在！");
		}
		// -1 keeps the NOT IN list non-empty when every value is new.
		ids.add(-1L);
		// A code is taken when another value of this spec, outside the ones being edited, already
		// uses it.
		if (!codes.isEmpty() && exists("select 1 from BP_TENANT_CHAR_VALUE_SPEC where TENANT_CHAR_SPEC_ID = :ID"
				+ " and CODE in (:CODES) and TENANT_CHAR_VALUE_SPEC_ID not in (:IDS)", params)) {
			return result("0", "特征值编码已存在！");
		}
		// All validation is done before this first write, so a refusal above leaves no partial
		// change.
		if (add) {
			params.put("ID", DataStore.getNewId("BP_TENANT_CHAR_SPEC$SEQ"));
			exec("insert into BP_TENANT_CHAR_SPEC (TENANT_CHAR_SPEC_ID, CODE, NAME, TYPE, OP_ID, CREATE_DATE)"
					+ " values (:ID, :CODE, :NAME, :TYPE, :OP_ID, :NOW)", params);
		} else if (exec("update BP_TENANT_CHAR_SPEC set CODE = coalesce(:CODE, CODE), NAME = coalesce(:NAME, NAME),"
				+ " TYPE = coalesce(:TYPE, TYPE) where TENANT_CHAR_SPEC_ID = :ID", params) == 0) {
			return result("0", "特征不存在！");
		}
		for (Map v : values) {
			Map vp = p("ID", params.get("ID"), "VALUE_ID", id(get(v, "tenantCharValueSpecId", "TENANT_CHAR_VALUE_SPEC_ID")),
					"CODE", str(get(v, "code", "CODE")), "NAME", str(get(v, "name", "NAME")));
			// The update is keyed on the value id alone; the membership check above has already
			// tied each id to this spec.
			exec(vp.get("VALUE_ID") == null ? "insert into BP_TENANT_CHAR_VALUE_SPEC (TENANT_CHAR_VALUE_SPEC_ID,"
					+ " TENANT_CHAR_SPEC_ID, CODE, NAME, CREATE_DATE) values (next value for BP_TENANT_CHAR_VALUE_SPEC$SEQ,"
					+ " :ID, :CODE, :NAME, :NOW)" : "update BP_TENANT_CHAR_VALUE_SPEC set CODE = coalesce(:CODE, CODE),"
					+ " NAME = coalesce(:NAME, NAME) where TENANT_CHAR_VALUE_SPEC_ID = :VALUE_ID", vp);
		}
		return saved("TENANT_CHAR_SPEC_ID", params.get("ID"));
	}

	public Map getTenantCharSpecWithValue(Map input) throws Exception {
		// Each filter is added only when its input is non-blank; the patterns are bound
		// regardless.
		Map params = p("KEY", like(input.get("codeOrName")), "TYPE", str(input.get("type")), "VALUE_KEY",
				like(input.get("codeOrNameOfValue")));
		String sql = "select * from BP_TENANT_CHAR_SPEC s where 1 = 1"
				+ (str(input.get("codeOrName")) == null ? "" : " and (s.CODE like :KEY or s.NAME like :KEY)")
				+ (params.get("TYPE") == null ? "" : " and s.TYPE = :TYPE")
				+ (str(input.get("codeOrNameOfValue")) == null ? "" : " and exists (select 1 from BP_TENANT_CHAR_VALUE_SPEC v"
						+ " where v.TENANT_CHAR_SPEC_ID = s.TENANT_CHAR_SPEC_ID and (v.CODE like :VALUE_KEY or v.NAME like :VALUE_KEY))")
				+ " order by s.TENANT_CHAR_SPEC_ID desc";
		Map ret = page(sql, params, input, "start", "end");
		// One extra query per spec on the page attaches its values as VALUE_LIST.
		for (Map spec : (List<Map>) ret.get("DATAS")) {
			spec.put("VALUE_LIST", rows("select * from BP_TENANT_CHAR_VALUE_SPEC where TENANT_CHAR_SPEC_ID = :ID"
					+ " order by TENANT_CHAR_VALUE_SPEC_ID", p("ID", spec.get("TENANT_CHAR_SPEC_ID"))));
		}
		return ret;
	}

	public Map delTenantCharSpecById(Long tenantCharSpecId) throws Exception {
		Map params = p("ID", tenantCharSpecId);
		// A spec used by any tenant characteristic cannot be removed; otherwise its values go
		// first, then the spec.
		if (exists("select 1 from BP_TENANT_CHAR where TENANT_CHAR_SPEC_ID = :ID", params)) {
			return result("0", "该特征已被租户使用，不能删除！");
		}
		exec("delete from BP_TENANT_CHAR_VALUE_SPEC where TENANT_CHAR_SPEC_ID = :ID", params);
		return exec("delete from BP_TENANT_CHAR_SPEC where TENANT_CHAR_SPEC_ID = :ID", params) > 0
				? result("1", "删除成功！") : result("0", "特征不存在！");
	}

	public Map delTenantCharSpecValueById(Long tenantCharSpecId, Long tenantCharSpecValueId) throws Exception {
		Map params = p("ID", tenantCharSpecId, "VALUE_ID", tenantCharSpecValueId);
		if (exists("select 1 from BP_TENANT_CHAR where TENANT_CHAR_VALUE_SPEC_ID = :VALUE_ID", params)) {
			return result("0", "该特征值已被租户使用，不能删除！");
		}
		// The spec id condition stops a value of another spec from being deleted through this one.
		return exec("delete from BP_TENANT_CHAR_VALUE_SPEC where TENANT_CHAR_VALUE_SPEC_ID = :VALUE_ID"
				+ " and TENANT_CHAR_SPEC_ID = :ID", params) > 0 ? result("1", "删除成功！") : result("0", "特征值不存在！");
	}

	public Map modTenantCharSpec(Map input) throws Exception {
		// Maps camel-case request keys onto saveTenantCharSpec's mod form; with no VALUE_LIST only
		// the spec columns change, and null fields keep their old values.
		return saveTenantCharSpec(p("OPERATION", "mod", "SPEC_ID", input.get("tenantCharSpecId"), "TENANT_CHAR_SPEC_CODE",
				input.get("code"), "NAME", input.get("name"), "TYPE", input.get("type")));
	}

	public Map modTenantCharSpecValue(Map input) throws Exception {
		// The single value is given camel-case keys, which saveTenantCharSpec reads through get();
		// the spec fields are all null, so the spec row is left as it was but must exist.
		Map value = p("tenantCharValueSpecId", input.get("tenantCharValueSpecId"), "code", input.get("code"), "name",
				input.get("name"));
		return saveTenantCharSpec(p("OPERATION", "mod", "SPEC_ID", input.get("tenantCharSpecId"), "VALUE_LIST",
				Collections.singletonList(value)));
	}

	public Map operateTenantInfos(Map input) throws Exception {
		// del is handled first; other types must be add or mod.
		String operType = PartTool.getString(input, "OPER_TYPE", "");
		boolean add = "add".equalsIgnoreCase(operType);
		Map params = p("TENANT_ID", add ? null : id(input.get("TENANT_ID")), "CODE", str(input.get("TENANT_CODE")),
				"NAME", str(input.get("TENANT_NAME")), "DESCRIPTION", input.get("TENANT_DESCRIPTION"), "OP_ID",
				id(input.get("OP_ID")), "CATALOG_ID", id(input.get("CATALOG_ID")));
		if ("del".equalsIgnoreCase(operType)) {
			// A tenant with linked abilities is refused; otherwise its catalog link and
			// characteristics are removed and the tenant is marked STATE E rather than deleted.
			if (exists("select 1 from BP_TENANT_ABILITY where TENANT_ID = :TENANT_ID", params)) {
				return result("0", "该租户已领用能力，请先解除后再删除！");
			}
			exec("delete from BP_CATALOG_TENANTS where TENANT_ID = :TENANT_ID", params);
			exec("delete from BP_TENANT_CHAR where TENANT_ID = :TENANT_ID", params);
			return exec("update BP_TENANT set STATE = 'E', STATE_DATE = :NOW where TENANT_ID = :TENANT_ID", params) > 0
					? result("1", "删除成功！") : result("0", "租户不存在！");
		}
		if (!add && !"mod".equalsIgnoreCase(operType)) {
			return result("0", "操作类型错误！");
		}
		if (add && (params.get("CODE") == null || params.get("NAME") == null)) {
			return result("0", "租户编码和名称不能为空！");
		}
		// Codes must be unique only among tenants in use, so a deleted tenant's code can be
		// reused.
		if (exists("select 1 from BP_TENANT where STATE = 'U' and CODE = :CODE and TENANT_ID <> coalesce(:TENANT_ID, -1)",
				params)) {
			return result("0", "租户编码已存在！");
		}
		if (params.get("CATALOG_ID") != null
				&& !exists("select 1 from BP_TENANT_CATALOG where TENANT_CATALOG_ID = :CATALOG_ID", params)) {
			return result("0", "租户目录不存在！");
		}
		// Every characteristic is validated before any write; a value id must belong to the given
		// spec, and a missing value id is allowed for free-text values.
		List<Map> chars = list(input.get("CHAR_LIST"));
		for (Map c : chars) {
			Map cp = p("SPEC_ID", id(get(c, "tenantCharSpecId", "TENANT_CHAR_SPEC_ID")), "VALUE_ID",
					id(get(c, "tenantCharValueSpecId", "TENANT_CHAR_VALUE_SPEC_ID")));
			if (!exists("select 1 from BP_TENANT_CHAR_SPEC where TENANT_CHAR_SPEC_ID = :SPEC_ID", cp)
					|| cp.get("VALUE_ID") != null && !exists("select 1 from BP_TENANT_CHAR_VALUE_SPEC"
							+ " where TENANT_CHAR_VALUE_SPEC_ID = :VALUE_ID and TENANT_CHAR_SPEC_ID = :SPEC_ID", cp)) {
				return result("0", "租户特征或特征值不存在！");
			}
		}
		if (add) {
			params.put("TENANT_ID", DataStore.getNewId("BP_TENANT$SEQ"));
			exec("insert into BP_TENANT (TENANT_ID, CODE, NAME, DESCRIPTION, STATE, OP_ID, CREATE_DATE, STATE_DATE)"
					+ " values (:TENANT_ID, :CODE, :NAME, :DESCRIPTION, 'U', :OP_ID, :NOW, :NOW)", params);
		} else if (exec("update BP_TENANT set CODE = coalesce(:CODE, CODE), NAME = coalesce(:NAME, NAME),"
				+ " DESCRIPTION = :DESCRIPTION, STATE_DATE = :NOW where TENANT_ID = :TENANT_ID and STATE = 'U'", params) == 0) {
			return result("0", "租户不存在！");
		}
		// The catalog link is replaced only when CATALOG_ID is given, leaving a tenant in at most
		// one catalog through this path.
		if (params.get("CATALOG_ID") != null) {
			exec("delete from BP_CATALOG_TENANTS where TENANT_ID = :TENANT_ID", params);
			exec("insert into BP_CATALOG_TENANTS (TENANT_CATALOG_ID, TENANT_ID) values (:CATALOG_ID, :TENANT_ID)", params);
		}
		// containsKey means a present CHAR_LIST, even null or empty, replaces all characteristics,
		// while a missing key leaves them.
		if (input.containsKey("CHAR_LIST")) {
			exec("delete from BP_TENANT_CHAR where TENANT_ID = :TENANT_ID", params);
			for (Map c : chars) {
				exec("insert into BP_TENANT_CHAR (TENANT_CHAR_ID, TENANT_ID, TENANT_CHAR_SPEC_ID, TENANT_CHAR_VALUE_SPEC_ID,"
						+ " CHAR_VALUE, CREATE_DATE) values (next value for BP_TENANT_CHAR$SEQ, :TENANT_ID, :SPEC_ID, :VALUE_ID,"
						+ " :VALUE, :NOW)", p("TENANT_ID", params.get("TENANT_ID"), "SPEC_ID",
						id(get(c, "tenantCharSpecId", "TENANT_CHAR_SPEC_ID")), "VALUE_ID",
						id(get(c, "tenantCharValueSpecId", "TENANT_CHAR_VALUE_SPEC_ID")), "VALUE", get(c, "value", "VALUE")));
			}
		}
		return saved("TENANT_ID", params.get("TENANT_ID"));
	}

	public Map getTenantCustPackageList(Map input) throws Exception {
		Map params = p("KEY", like(input.get("search")));
		// Only active packages are listed; the left join keeps packages whose tenant row is gone.
		String sql = "select c.*, t.CODE as TENANT_CODE, t.NAME as TENANT_NAME from BP_TENANT_CUST_PACKAGE c"
				+ " left join BP_TENANT t on c.TENANT_ID = t.TENANT_ID where c.STATUS = 'U'"
				+ (str(input.get("search")) == null ? "" : " and (c.PACKAGE_NAME like :KEY or t.CODE like :KEY or t.NAME like :KEY)")
				+ " order by c.STATE_DATE desc, c.TENANT_PACKAGE_ID desc";
		return page(sql, params, input, "startNum", "endNum");
	}

	public Map getTenantCustPackageLog(Map input) throws Exception {
		return page("select l.*, a.ABILITY_CODE, a.ABILITY_NAME from BP_TENANT_CUST_PACKAGE_LOG l left join BP_TENANT_ABILITY ta"
				+ " on l.TENANT_ABILITY_ID = ta.TENANT_ABILITY_ID left join BP_ABILITY a on ta.ABILITY_ID = a.ABILITY_ID"
				+ " where l.TENANT_PACKAGE_ID = :ID order by l.LOG_ID desc", p("ID", id(input.get("tenantPackageId"))), input,
				"startNum", "endNum");
	}

	public Map deleteTenantCustPackage(Map input) throws Exception {
		Map params = p("ID", id(input.get("tenantPackageId")));
		// Only an active package can be deleted; it is marked STATUS E and this method leaves the
		// jar on FTP as it is.
		if (exec("update BP_TENANT_CUST_PACKAGE set STATUS = 'E', STATE_DATE = :NOW where TENANT_PACKAGE_ID = :ID and STATUS = 'U'",
				params) == 0) {
			return result("0", "自定义包不存在！");
		}
		// The log row has no tenant ability and no class names, and copies the package's current
		// VERSION.
		packageLog(params.get("ID"), null, "DELETE", null);
		return result("1", "删除成功！");
	}

	public Map getAllEnvSpecInfo() throws Exception {
		// Builds the environment type tree in memory: every row gets a children list, then each
		// row is attached to its parent by id.
		List<Map<String, Object>> all = rows("select * from BP_ENV_SPEC order by ENV_LEVEL, ENV_SPEC_ID", null);
		Map<Object, Map> byId = new HashMap<Object, Map>();
		List<Map> tree = new ArrayList<Map>();
		for (Map<String, Object> spec : all) {
			spec.put("children", new ArrayList<Map>());
			byId.put(spec.get("ENV_SPEC_ID"), spec);
		}
		for (Map<String, Object> spec : all) {
			// A row whose parent id is not among the rows, such as the 0 that operateEnvSpec
			// stores for top types, becomes a root.
			Map parent = byId.get(spec.get("PARENT_ENV_SPEC_ID"));
			if (parent == null) {
				tree.add(spec);
			} else {
				((List) parent.get("children")).add(spec);
			}
		}
		// TOTAL counts every node, not just the roots in DATAS; ordering by level then id keeps
		// children in id order under each parent.
		return result("查询成功！", tree, all.size());
	}

	public Map getEnvSpecList(Map input) throws Exception {
		Map params = p("KEY", like(input.get("search")));
		String sql = "select s.*, f.NAME as PARENT_NAME from BP_ENV_SPEC s left join BP_ENV_SPEC f on s.PARENT_ENV_SPEC_ID = f.ENV_SPEC_ID"
				+ (str(input.get("search")) == null ? "" : " where s.CODE like :KEY or s.NAME like :KEY")
				+ " order by s.ENV_LEVEL, s.ENV_SPEC_ID";
		return page(sql, params, input, "startNum", "endNum");
	}

	public Map operateEnvSpec(Map input) throws Exception {
		String operType = PartTool.getString(input, "operType", "");
		boolean add = "add".equalsIgnoreCase(operType);
		Long parent = id(input.get("parentEnvSpecId"));
		// A missing parent is stored as 0, the marker for a top-level type.
		Map params = p("ID", add ? null : id(input.get("envSpecId")), "PARENT", parent == null ? 0L : parent, "CODE",
				str(input.get("code")), "NAME", str(input.get("name")), "OP_ID", id(input.get("opId")));
		if ("query".equalsIgnoreCase(operType)) {
			// query lists the direct children of PARENT, so no parent gives the top-level types.
			List rows = rows("select * from BP_ENV_SPEC where PARENT_ENV_SPEC_ID = :PARENT order by ENV_SPEC_ID", params);
			return result("查询成功！", rows, rows.size());
		}
		if ("del".equalsIgnoreCase(operType)) {
			// Types with children or in use by a tenant environment cannot be deleted.
			if (exists("select 1 from BP_ENV_SPEC where PARENT_ENV_SPEC_ID = :ID", params)) {
				return result("0", "该环境类型下有子类型，不能删除！");
			}
			if (exists("select 1 from BP_TENANT_ENV where ENV_SPEC_ID = :ID", params)) {
				return result("0", "该环境类型已被租户环境使用，不能删除！");
			}
			return exec("delete from BP_ENV_SPEC where ENV_SPEC_ID = :ID", params) > 0 ? result("1", "删除成功！")
					: result("0", "环境类型不存在！");
		}
		if (!add && !"mod".equalsIgnoreCase(operType)) {
			return result("0", "操作类型错误！");
		}
		if (add && (params.get("CODE") == null || params.get("NAME") == null)) {
			return result("0", "环境类型编码和名称不能为空！");
		}
		// Parent 0 needs no row; any other parent must exist.
		if (add && parent != null && parent != 0 && !exists("select 1 from BP_ENV_SPEC where ENV_SPEC_ID = :PARENT", params)) {
			return result("0", "上级环境类型不存在！");
		}
		// Codes are unique among siblings; on mod the sibling group comes from the row's stored
		// parent, since a mod cannot move a type.
		if (exists("select 1 from BP_ENV_SPEC where CODE = :CODE and ENV_SPEC_ID <> coalesce(:ID, -1) and PARENT_ENV_SPEC_ID = "
				+ (add ? ":PARENT" : "(select PARENT_ENV_SPEC_ID from BP_ENV_SPEC where ENV_SPEC_ID = :ID)"), params)) {
			return result("0", "同级环境类型编码已存在！");
		}
		if (add) {
			params.put("ID", DataStore.getNewId("BP_ENV_SPEC$SEQ"));
			// Level is parent level plus one: parent 0 has no row, so coalesce gives 1; a child of
			// a level-2 type gets 3.
			exec("insert into BP_ENV_SPEC (ENV_SPEC_ID, PARENT_ENV_SPEC_ID, ENV_LEVEL, CODE, NAME, OP_ID, CREATE_DATE) values (:ID, :PARENT,"
					+ " coalesce((select ENV_LEVEL from BP_ENV_SPEC where ENV_SPEC_ID = :PARENT), 0) + 1, :CODE, :NAME, :OP_ID, :NOW)", params);
		} else if (exec("update BP_ENV_SPEC set CODE = coalesce(:CODE, CODE), NAME = coalesce(:NAME, NAME) where ENV_SPEC_ID = :ID",
				params) == 0) {
			return result("0", "环境类型不存在！");
		}
		return saved("ENV_SPEC_ID", params.get("ID"));
	}

	public Map getTenantEnvList(Map input) throws Exception {
		Map params = p("KEY", like(input.get("search")));
		String sql = "select e.*, t.CODE as TENANT_CODE, t.NAME as TENANT_NAME, s.CODE as ENV_SPEC_CODE, s.NAME as ENV_SPEC_NAME,"
				+ " f.NAME as PARENT_ENV_SPEC_NAME from BP_TENANT_ENV e left join BP_TENANT t on e.TENANT_ID = t.TENANT_ID"
				+ " left join BP_ENV_SPEC s on e.ENV_SPEC_ID = s.ENV_SPEC_ID left join BP_ENV_SPEC f on s.PARENT_ENV_SPEC_ID = f.ENV_SPEC_ID"
				+ (str(input.get("search")) == null ? "" : " where t.CODE like :KEY or t.NAME like :KEY or s.NAME like :KEY")
				+ " order by e.TENANT_ENV_ID desc";
		return page(sql, params, input, "startNum", "endNum");
	}

	public Map operateTenantEnv(Map input) throws Exception {
		// TENANT_ID is read only on add, so a mod cannot move an environment to another tenant.
		String operType = PartTool.getString(input, "operType", "");
		boolean add = "add".equalsIgnoreCase(operType);
		Map env = JSON.parseObject(PartTool.getString(input, "tenantEnvInfo", "{}"));
		Map params = p("ID", add ? null : id(get(env, "tenantEnvId", "TENANT_ENV_ID")), "TENANT_ID",
				add ? id(get(env, "tenantId", "TENANT_ID")) : null, "SPEC", id(get(env, "envSpecId", "ENV_SPEC_ID")), "URL",
				str(get(env, "envUrl", "ENV_URL")), "DESCRIPTION", get(env, "description", "DESCRIPTION"), "OP_ID", id(input.get("opId")));
		if ("del".equalsIgnoreCase(operType)) {
			return exec("delete from BP_TENANT_ENV where TENANT_ENV_ID = :ID", params) > 0 ? result("1", "删除成功！")
					: result("0", "租户环境不存在！");
		}
		if (!add && !"mod".equalsIgnoreCase(operType)) {
			return result("0", "操作类型错误！");
		}
		if (add && !exists("select 1 from BP_TENANT where TENANT_ID = :TENANT_ID and STATE = 'U'", params)) {
			return result("0", "租户不存在！");
		}
		// The type is checked on add and on a mod that changes it.
		if ((add || params.get("SPEC") != null) && !exists("select 1 from BP_ENV_SPEC where ENV_SPEC_ID = :SPEC", params)) {
			return result("0", "环境类型不存在！");
		}
		// A tenant may have one environment per type; on mod the tenant comes from the row itself,
		// and a null SPEC matches nothing so the check passes.
		if (exists("select 1 from BP_TENANT_ENV where ENV_SPEC_ID = :SPEC and TENANT_ENV_ID <> coalesce(:ID, -1) and TENANT_ID ="
				+ " coalesce(:TENANT_ID, (select TENANT_ID from BP_TENANT_ENV where TENANT_ENV_ID = :ID))", params)) {
			return result("0", "该租户已有此类型的环境！");
		}
		if (add) {
			params.put("ID", DataStore.getNewId("BP_TENANT_ENV$SEQ"));
			exec("insert into BP_TENANT_ENV (TENANT_ENV_ID, TENANT_ID, ENV_SPEC_ID, ENV_URL, DESCRIPTION, OP_ID, CREATE_DATE)"
					+ " values (:ID, :TENANT_ID, :SPEC, :URL, :DESCRIPTION, :OP_ID, :NOW)", params);
		} else if (exec("update BP_TENANT_ENV set ENV_SPEC_ID = coalesce(:SPEC, ENV_SPEC_ID), ENV_URL = coalesce(:URL, ENV_URL),"
				+ " DESCRIPTION = coalesce(:DESCRIPTION, DESCRIPTION) where TENANT_ENV_ID = :ID", params) == 0) {
			return result("0", "租户环境不存在！");
		}
		return saved("TENANT_ENV_ID", params.get("ID"));
	}

	public Map getTenantInfos(Map input) throws Exception {
		Map params = p("CATALOG_ID", id(input.get("CATALOG_ID")), "KEY", like(input.get("TENANT_NAME")));
		String sql = "select t.*, c.TENANT_CATALOG_ID as CATALOG_ID, g.NAME as CATALOG_NAME from BP_TENANT t"
				+ " left join BP_CATALOG_TENANTS c on t.TENANT_ID = c.TENANT_ID"
				+ " left join BP_TENANT_CATALOG g on c.TENANT_CATALOG_ID = g.TENANT_CATALOG_ID where t.STATE = 'U'"
				+ (params.get("CATALOG_ID") == null ? "" : " and c.TENANT_CATALOG_ID = :CATALOG_ID")
				+ (input.get("TENANT_NAME") == null ? "" : " and (t.NAME like :KEY or t.CODE like :KEY)")
				+ " order by t.TENANT_ID desc";
		return page(sql, params, input, "X_START", "X_END");
	}

	public Map releareTenantRelAbiInfo(Long tenantAbilityId) throws Exception {
		// Deletes child-first: implementations, table bindings, identifiers, then the link; zero
		// links deleted means the id was unknown, though the child deletes have already run.
		Map params = p("TENANT_ABILITY_ID", tenantAbilityId);
		exec("delete from BP_BIZ_EXT_IMPL where TENANT_ABILITY_ID = :TENANT_ABILITY_ID", params);
		exec("delete from BP_BIZ_DMN where TENANT_ABILITY_ID = :TENANT_ABILITY_ID", params);
		exec("delete from BP_BIZ_IDENTIFIER where TENANT_ABILITY_ID = :TENANT_ABILITY_ID", params);
		return exec("delete from BP_TENANT_ABILITY where TENANT_ABILITY_ID = :TENANT_ABILITY_ID", params) > 0
				? result("1", "解除成功！") : result("0", "租户能力不存在！");
	}

	public Map sdkDownload(long abilityId) throws Exception {
		Map params = p("ID", abilityId);
		if (!exists("select 1 from BP_ABILITY where ABILITY_ID = :ID", params)) {
			return result("0", "能力不存在！");
		}
		List<String> files = new ArrayList<String>();
		// Returns jar file names, one per distinct domain code reachable from the ability's
		// services, not the files themselves.
		for (Map row : rows("select distinct d.DOMAIN_CODE from BP_ABILITY_SERVICE_RELA r join BP_DOMAIN_SERVICE s on r.SERVICE_ID"
				+ " = s.SERVICE_ID join BP_DOMAIN d on s.DOMAIN_ID = d.DOMAIN_ID where r.ABILITY_ID = :ID and d.DOMAIN_CODE is not null"
				+ " order by d.DOMAIN_CODE", params)) {
			files.add(row.get("DOMAIN_CODE") + ".jar");
		}
		return result("查询成功！", files, files.size());
	}

	public Map queryForTenant(Map input) throws Exception {
		// The input is ignored; every tenant in use is returned.
		return getAllTenantInfos();
	}

	public Map applyForTenant(Map input) throws Exception {
		Map params = p("USER_ID", id(input.get("userId")), "TENANT_ID", id(input.get("tenantId")));
		if (!exists("select 1 from BP_TENANT where TENANT_ID = :TENANT_ID and STATE = 'U'", params)) {
			return result("0", "租户不存在！");
		}
		// Only an active membership (STATE U) counts as already a member.
		if (exists("select 1 from SEC_TENANT_USER_RELA where USER_ID = :USER_ID and TENANT_ID = :TENANT_ID and STATE = 'U'", params)) {
			return result("0", "您已是该租户的成员！");
		}
		// For tenant applications the tenant id is both the object and the tenant of the approval.
		return apply("TENANT_APPLY", params.get("TENANT_ID"), params.get("TENANT_ID"), input.get("userId"),
				input.get("approvalOpId"), input.get("desc"));
	}

	public Map applyForScenario(Map input) throws Exception {
		if (!exists("select 1 from BP_SCENARIO where SCENARIO_ID = :ID", p("ID", id(input.get("scenarioId"))))) {
			return result("0", "场景不存在！");
		}
		return apply("SCENARIO_APPLY", id(input.get("scenarioId")), null, input.get("userId"), input.get("approvalOpId"),
				input.get("desc"));
	}

	/** Records a waiting approval of the applicant for the approver; refused when the same one is already waiting. */
	private static Map apply(String type, Object objectId, Object tenantId, Object applyOpId, Object approvalOpId, Object desc)
			throws Exception {
		// OBJ is text, so single ids and comma lists compare alike; String.valueOf turns a null
		// object into "null".
		Map params = p("TYPE", type, "OBJ", String.valueOf(objectId), "TENANT_ID", id(tenantId), "APPLY_OP_ID", id(applyOpId),
				"APPROVAL_OP_ID", id(approvalOpId), "DESC", desc);
		// A missing applicant id is read as not logged in.
		if (params.get("APPLY_OP_ID") == null) {
			return result("0", "请先登录！");
		}
		if (!exists("select 1 from SEC_USER where USER_ID = :APPROVAL_OP_ID", params)) {
			return result("0", "审批人不存在！");
		}
		// coalesce maps a null tenant to -1 on both sides so approvals without a tenant still
		// compare equal.
		if (exists("select 1 from BP_APPROVAL where APPROVAL_TYPE = :TYPE and BIZ_OBJECT_ID = :OBJ and APPLY_OP_ID = :APPLY_OP_ID"
				+ " and STATUS = 'W' and coalesce(TENANT_ID, -1) = coalesce(:TENANT_ID, -1)", params)) {
			return result("0", "已有相同的申请待审批！");
		}
		params.put("ID", DataStore.getNewId("BP_APPROVAL$SEQ"));
		// New approvals start waiting (W) and unread (N).
		exec("insert into BP_APPROVAL (APPROVAL_ID, APPROVAL_TYPE, BIZ_OBJECT_ID, TENANT_ID, APPLY_OP_ID, APPROVAL_OP_ID, APPLY_DESC,"
				+ " STATUS, IS_READ, APPLY_DATE) values (:ID, :TYPE, :OBJ, :TENANT_ID, :APPLY_OP_ID, :APPROVAL_OP_ID, :DESC, 'W', 'N', :NOW)",
				params);
		return saved("APPROVAL_ID", params.get("ID"));
	}

	public Map approveForBizObject(Map input) throws Exception {
		List<Map<String, Object>> found = rows("select * from BP_APPROVAL where APPROVAL_ID = :ID", p("ID", id(input.get("approvalId"))));
		if (found.isEmpty()) {
			return result("0", "申请不存在！");
		}
		Map approval = found.get(0);
		Long userId = id(input.get("userId"));
		if (!"W".equals(approval.get("STATUS"))) {
			return result("0", "该申请已审批！");
		}
		// A user id is required; when the approval names no approver, any user may settle it.
		if (userId == null || approval.get("APPROVAL_OP_ID") != null && !userId.equals(id(approval.get("APPROVAL_OP_ID")))) {
			return result("0", "您不是该申请的审批人！");
		}
		if (str(input.get("isPass")) == null) {
			return result("0", "审批结果不能为空！");
		}
		// Case-insensitive: "true" becomes "TRUE" and passes (P); any other non-blank value, such
		// as "no", rejects (R).
		String status = Arrays.asList("1", "Y", "TRUE", "P").contains(str(input.get("isPass")).toUpperCase()) ? "P" : "R";
		// APPROVAL_OP_ID is overwritten with the user who acted, and IS_READ goes back to N for
		// the applicant.
		exec("update BP_APPROVAL set STATUS = :STATUS, APPROVAL_OP_ID = :USER_ID, APPROVAL_DESC = :DESC, APPROVAL_DATE = :NOW,"
				+ " IS_READ = 'N' where APPROVAL_ID = :ID", p("STATUS", status, "USER_ID", userId, "DESC", input.get("desc"), "ID",
				approval.get("APPROVAL_ID")));
		Map ret = result("1", "P".equals(status) ? "审批通过！" : "已驳回！");
		if ("P".equals(status) && "SCENARIO_SUBSCRIBE".equals(approval.get("APPROVAL_TYPE"))) {
			// A passed subscription hands the stored comma list of scenario ids, the tenant and
			// the applicant to IScenarioSV.saveTenantScenarioBiz, and its TOTAL is passed back.
			ret.put("TOTAL", ServiceFactory.getService(IScenarioSV.class).saveTenantScenarioBiz(p("tenantId", approval.get("TENANT_ID"),
					"scenarioIds", approval.get("BIZ_OBJECT_ID"), "opId", approval.get("APPLY_OP_ID"), "channelMap",
					input.get("channelMap"))).get("TOTAL"));
		}
		// Runs on both outcomes: pass sets the domain service to U, rejection to E.
		if ("DOMAIN_SERVICE_ONLINE".equals(approval.get("APPROVAL_TYPE"))) {
			ServiceFactory.getService(IDomainSV.class).changeDomainServiceStatus(p("domainServiceId", approval.get("BIZ_OBJECT_ID"), "status",
					"P".equals(status) ? "U" : "E", "userId", userId, "desc", input.get("desc")));
		}
		// The membership itself is not written here; the caller gets USER_ID, TENANT_ID and STATUS
		// to act on.
		if ("TENANT_APPLY".equals(approval.get("APPROVAL_TYPE"))) {
			ret.put("USER_ID", approval.get("APPLY_OP_ID"));
			ret.put("TENANT_ID", approval.get("TENANT_ID"));
			ret.put("STATUS", status);
		}
		return ret;
	}

	public Map getAllTenantInfos() throws Exception {
		List rows = rows("select * from BP_TENANT where STATE = 'U' order by TENANT_ID", null);
		return result("查询成功！", rows, rows.size());
	}

	public Map applyForTenantSubscribeScenario(Map input) throws Exception {
		Set<Long> ids = new LinkedHashSet<Long>();
		// The set drops repeats: "3,3,7" gives {3, 7}, which then needs 2 matching scenarios and
		// is stored as "3,7".
		for (String scenarioId : StringUtils.split(ObjectUtils.getStringByObj(input.get("scenarioIds")), ",")) {
			ids.add(id(scenarioId));
		}
		Map params = p("TENANT_ID", id(input.get("tenantId")), "IDS", ids);
		if (!exists("select 1 from BP_TENANT where TENANT_ID = :TENANT_ID and STATE = 'U'", params)) {
			return result("0", "租户不存在！");
		}
		// An id that id() cannot convert shows up as null and is refused like an unknown scenario.
		if (ids.isEmpty() || ids.contains(null) || DataStore.count("select 1 from BP_SCENARIO where SCENARIO_ID in (:IDS)", params) < ids.size()) {
			return result("0", "场景不存在！");
		}
		return apply("SCENARIO_SUBSCRIBE", StringUtils.join(ids, ","), params.get("TENANT_ID"), input.get("applyOpId"),
				input.get("approvalOpId"), input.get("applyDesc"));
	}

	public Map operateAppSign(Map input) throws Exception {
		// Lower-casing accepts "DEL", "Delete", "ADD" and so on; del/delete and add/create are
		// synonyms.
		String operateType = PartTool.getString(input, "operateType", "").toLowerCase();
		Map params = p("ID", id(input.get("id")), "TENANT_CODE", str(input.get("tenantCode")), "SIGN_TYPE", str(input.get("signType")),
				"APP_KEY", str(input.get("appKey")));
		if ("del".equals(operateType) || "delete".equals(operateType)) {
			return exec("delete from BP_APP_SIGN where APP_SIGN_ID = :ID", params) > 0 ? result("1", "删除成功！")
					: result("0", "应用签名不存在！");
		}
		if (!"add".equals(operateType) && !"create".equals(operateType)) {
			return result("0", "操作类型错误！");
		}
		if (params.get("TENANT_CODE") == null || params.get("SIGN_TYPE") == null || params.get("APP_KEY") == null) {
			return result("0", "租户编码、签名类型和AppKey不能为空！");
		}
		if (!exists("select 1 from BP_TENANT where CODE = :TENANT_CODE and STATE = 'U'", params)) {
			return result("0", "租户不存在！");
		}
		// An AppKey must be unique within its sign type; the same key may exist under another
		// type.
		if (exists("select 1 from BP_APP_SIGN where SIGN_TYPE = :SIGN_TYPE and APP_KEY = :APP_KEY", params)) {
			return result("0", "该AppKey已存在！");
		}
		params.put("ID", DataStore.getNewId("BP_APP_SIGN$SEQ"));
		// The secret is a random UUID without hyphens, 32 hex characters.
		params.put("SECRET", UUID.randomUUID().toString().replace("-", ""));
		exec("insert into BP_APP_SIGN (APP_SIGN_ID, TENANT_CODE, SIGN_TYPE, APP_KEY, APP_SECRET, CREATE_DATE)"
				+ " values (:ID, :TENANT_CODE, :SIGN_TYPE, :APP_KEY, :SECRET, :NOW)", params);
		Map ret = result("1", "创建成功！");
		// The answer returns the whole new row, secret included, so the caller sees it once at
		// creation.
		ret.put("DATAS", rows("select * from BP_APP_SIGN where APP_SIGN_ID = :ID", params).get(0));
		return ret;
	}

	public Map findAppSignList(Map input) throws Exception {
		Map params = p("TENANT_CODE", str(input.get("tenantCode")), "SIGN_TYPE", str(input.get("signType")));
		// The left join on tenants in use keeps signatures of deleted tenants, with TENANT_NAME
		// null.
		String sql = "select s.*, t.NAME as TENANT_NAME from BP_APP_SIGN s left join BP_TENANT t on t.CODE = s.TENANT_CODE"
				+ " and t.STATE = 'U' where 1 = 1" + (params.get("TENANT_CODE") == null ? "" : " and s.TENANT_CODE = :TENANT_CODE")
				+ (params.get("SIGN_TYPE") == null ? "" : " and s.SIGN_TYPE = :SIGN_TYPE") + " order by s.APP_SIGN_ID desc";
		return page(sql, params, input, "startNum", "endNum");
	}
}
