/*
 * Back-end for domains with their classes and class interfaces, domain services with extension
 * points and enum values, and the tagged service catalog. Most writes go through row(), which
 * gives either a stored row marked old for update or a new row with the next sequence id. copy()
 * then fills columns from request keys, and DataStore.save writes the row. Child lists whose items
 * carry operateType "del" are deleted instead. Reads are wrapped by ok or page, where page takes
 * TOTAL from a separate count of the same SQL. Catalog endpoints use catalogResult with explicit
 * codes. Uniqueness checks share check(), which refuses on a positive count.
 */
package com.jalnovia.bp.service.impl;

import com.ai.appframe2.common.DataContainer;
import com.ai.appframe2.common.DataStore;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.bp.service.interfaces.IDomainSV;
import com.jalnovia.bp.utils.DateUtils;
import com.jalnovia.bp.utils.ObjectUtils;
import com.jalnovia.bp.utils.PartTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;

/** 领域、领域微服务与扩展点. */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class DomainSVImpl implements IDomainSV {
	// Each imported service is matched by its code, so importing it again updates the row instead
	// of adding one. Only new rows are counted and marked IS_ESB 1.
	public Map importCsfServiceToBmg(List<Map> csfServices) throws Exception {
		int added = 0;
		for (Map s : csfServices) {
			DataContainer r = serviceRow(s.get("serviceCode"));
			if (r.isNew()) {
				added++;
				r.set("IS_ESB", 1);
			}
			// If INOUT_MAP_KEY holds a map or list, copy stores it in PARAMETERS as JSON text.
			copy(r, s, "SERVICE_NAME", "serviceName", "INTERFACE_CODE", "srvInterface", "METHOD_CODE", "srvMethod", "OUTPUT_TYPE", "srvReturn", "PARAMETERS", "INOUT_MAP_KEY");
			DataStore.save(r);
		}
		Map ret = ok(null);
		// The message reports the total and the new count, for example 5 imported with 2 of them
		// new.
		ret.put("RESULT_MSG", "导入" + csfServices.size() + "个服务，其中新增" + added + "个");
		return ret;
	}

	public Map queryDomainByCondition(Map input) throws Exception {
		Map params = new HashMap();
		// like() adds each filter only for a non-blank value and binds it under the column name.
		return page("select * from BP_DOMAIN where 1 = 1" + like(params, "DOMAIN_NAME", input.get("name")) + like(params, "DOMAIN_CODE", input.get("code"))
				+ " order by DOMAIN_ID desc", params, input);
	}

	public Map queryDomainClassById(Map input) throws Exception {
		// id() reads domainClassId, and a missing class becomes a refusal instead of an empty
		// result.
		Map c = one("select * from BP_DOMAIN_CLASS where DOMAIN_CLASS_ID = :id", p("id", id(input.get("domainClassId"))));
		return c == null ? PartTool.refuse("领域类不存在！") : ok(withInterfaces(c));
	}

	public Map operateDomain(Map input) throws Exception {
		long domainId = id(input.get("domainId"));
		String code = str(input.get("code"));
		String voidCode = str(input.get("voidDomainServiceCode"));
		// When a void service code comes without domainId, the domain is looked up by its code. If
		// no domain has that code, id() yields 0 and a new domain is created.
		if (domainId == 0 && voidCode.length() > 0) {
			domainId = id(one("select DOMAIN_ID from BP_DOMAIN where DOMAIN_CODE = :code", p("code", code)));
		}
		if (code.length() == 0) {
			return PartTool.refuse("领域编码为空！");
		}
		if ("mod".equals(input.get("operateType")) && domainId == 0) {
			return PartTool.refuse("领域Id为空！");
		}
		// The check skips the row with this id, so a domain can keep its own code. With id 0,
		// every other row with the code conflicts.
		if (DataStore.count("select 1 from BP_DOMAIN where DOMAIN_CODE = :code and DOMAIN_ID <> :id", p("code", code, "id", domainId)) > 0) {
			return PartTool.refuse("领域编码已存在！");
		}
		DataContainer d = row("BP_DOMAIN", "DOMAIN_ID", domainId);
		copy(d, input, "DOMAIN_CODE", "code", "DOMAIN_NAME", "name", "GROUP_ID", "groupId", "ARTIFACT_ID", "artifactId", "SOURCE", "source", "INTERFACE_TYPE", "interfaceType",
				"DESCRIPTION", "description", "VERSION", "version", "CUSTOM_SERV_CLASS_NAME", "customServClassName", "HTTP_IP_PORT", "httpIpPort");
		d.set("STATE_DATE", DateUtils.getDefaultSysDate());
		DataStore.save(d);
		// The id is read back because row() may have allocated a new one. The classes, interfaces
		// and void service below are linked with it.
		domainId = d.getAsLong("DOMAIN_ID");
		Object classId = null;
		Object interfaceId = null;
		for (Map c : list(input.get("domainClassList"))) {
			if ("del".equals(c.get("operateType"))) {
				Map params = p("id", id(c.get("domainClassId")));
				// A class is deleted together with its interfaces, which are removed first.
				DataStore.execute("delete from BP_CLASS_INTERFACE where DOMAIN_CLASS_ID = :id", params);
				DataStore.execute("delete from BP_DOMAIN_CLASS where DOMAIN_CLASS_ID = :id", params);
				continue;
			}
			DataContainer cr = row("BP_DOMAIN_CLASS", "DOMAIN_CLASS_ID", id(c.get("domainClassId")));
			cr.set("DOMAIN_ID", domainId);
			copy(cr, c, "CLASS_CODE", "code", "CLASS_NAME", "name", "IS_INNER", "isInner");
			DataStore.save(cr);
			// classId and interfaceId end up holding the last class and interface saved in this
			// request, which the void service below is bound to.
			classId = cr.get("DOMAIN_CLASS_ID");
			for (Map i : list(c.get("classInterface"))) {
				if ("del".equals(i.get("operateType"))) {
					DataStore.execute("delete from BP_CLASS_INTERFACE where CLASS_INTERFACE_ID = :id", p("id", id(i.get("domainClassInterfaceId"))));
					continue;
				}
				DataContainer ir = row("BP_CLASS_INTERFACE", "CLASS_INTERFACE_ID", id(i.get("domainClassInterfaceId")));
				ir.set("DOMAIN_CLASS_ID", classId);
				ir.set("DOMAIN_ID", domainId);
				copy(ir, i, "INTERFACE_CODE", "code", "INTERFACE_NAME", "name", "PARAMETERS", "parameters", "OUTPUT_TYPE", "outputType", "DESCRIPTION", "description");
				DataStore.save(ir);
				interfaceId = ir.get("CLASS_INTERFACE_ID");
			}
		}
		// The void service is created or updated under its code and linked to this domain and to
		// the last saved class and interface. These links are null when none were saved.
		if (voidCode.length() > 0) {
			DataContainer s = serviceRow(voidCode);
			s.set("SERVICE_NAME", voidCode);
			s.set("DOMAIN_ID", domainId);
			s.set("DOMAIN_CLASS_ID", classId);
			s.set("CLASS_INTERFACE_ID", interfaceId);
			copy(s, input, "DESCRIPTION", "description");
			DataStore.save(s);
		}
		return ok(p("DOMAIN_ID", domainId));
	}

	public Map deleteDomain(Map input) throws Exception {
		Map params = p("id", id(input.get("domainId")));
		// Deletion is refused while any domain service references the domain. Otherwise
		// interfaces, classes and then the domain are removed in that order, and zero deleted
		// domain rows gives "领域不存在".
		if (DataStore.count("select 1 from BP_DOMAIN_SERVICE where DOMAIN_ID = :id", params) > 0) {
			return PartTool.refuse("该领域下存在领域微服务，不能删除！");
		}
		DataStore.execute("delete from BP_CLASS_INTERFACE where DOMAIN_CLASS_ID in (select DOMAIN_CLASS_ID from BP_DOMAIN_CLASS where DOMAIN_ID = :id)", params);
		DataStore.execute("delete from BP_DOMAIN_CLASS where DOMAIN_ID = :id", params);
		return DataStore.execute("delete from BP_DOMAIN where DOMAIN_ID = :id", params) == 0 ? PartTool.refuse("领域不存在！") : ok(null);
	}

	public Map queryDomain(Map input) throws Exception {
		Map d = one("select * from BP_DOMAIN where DOMAIN_ID = :id", p("id", id(input.get("domainId"))));
		if (d == null) {
			return PartTool.refuse("领域不存在！");
		}
		// Each class gets its interfaces under CLASS_INTERFACE_LIST, one query per class.
		List<Map<String, Object>> classes = rows("select * from BP_DOMAIN_CLASS where DOMAIN_ID = :id order by DOMAIN_CLASS_ID", p("id", d.get("DOMAIN_ID")));
		for (Map c : classes) {
			withInterfaces(c);
		}
		d.put("DOMAIN_CLASS_LIST", classes);
		return ok(d);
	}

	public Map queryAllDomain(Map input) throws Exception {
		Map params = new HashMap();
		// eq skips blank values and "0", so a dataStatus or code of 0 adds no condition.
		return ok(rows("select * from BP_DOMAIN where 1 = 1" + eq(params, "DATA_STATUS", input.get("dataStatus")) + eq(params, "DOMAIN_CODE", input.get("code"))
				+ " order by DOMAIN_ID", params));
	}

	public Map queryServiceCatalog(Map input) throws Exception {
		String sql = "select * from BP_SERVICE_CATALOG";
		Map params = new HashMap();
		// The DATA_STATUS filter applies only when dataStatus is given and non-blank. X_START and
		// X_END page the rows, while TOTAL counts every match.
		if (StringUtils.isNotBlank(PartTool.getString(input, "dataStatus", null))) {
			sql += " where DATA_STATUS = :DATA_STATUS";
			params.put("DATA_STATUS", PartTool.getInt(input, "dataStatus", 1));
		}
		List rows = PartTool.queryMaps(sql + " order by SERVICE_CATALOG_ID", params,
				PartTool.getInt(input, "X_START", -1), PartTool.getInt(input, "X_END", -1));
		return catalogResult("1", "查询成功", rows, DataStore.count(sql, params));
	}

	public Map operateService(Map input) throws Exception {
		Map s = (Map) input.get("service");
		long sid = id(s.get("domainServiceId"));
		if ("mod".equals(s.get("operateType")) && sid == 0) {
			return PartTool.refuse("微服务Id为空！");
		}
		// CODE_USED leaves out the row's own id, so saving a service under its current code
		// passes.
		if (DataStore.count(CODE_USED, p("code", str(s.get("code")), "id", sid)) > 0) {
			return PartTool.refuse("微服务编码已存在！");
		}
		DataContainer r = row("BP_DOMAIN_SERVICE", "SERVICE_ID", sid);
		copy(r, s, "SERVICE_CODE", "code", "SERVICE_NAME", "name", "DESCRIPTION", "description", "DOMAIN_CLASS_ID", "domainClassId", "CLASS_INTERFACE_ID", "domainClassInterfaceId",
				"CLASS_CODE", "classCode", "INTERFACE_CODE", "interfaceCode", "METHOD_CODE", "methodCode", "VERSION", "version", "ESB_CODE", "esbCode");
		if (id(input.get("domainId")) > 0) {
			r.set("DOMAIN_ID", input.get("domainId"));
		}
		r.set("STATE_DATE", DateUtils.getDefaultSysDate());
		// Approval applies only to new services. A new service with isNeedApproval Y starts in
		// status P with an approval row in W, and other new services start in U. Existing services
		// keep their status.
		boolean approval = r.isNew() && "Y".equals(s.get("isNeedApproval"));
		if (r.isNew()) {
			r.set("STATUS", approval ? "P" : "U");
			r.set("OP_ID", ObjectUtils.getLongByObj(s.get("userId")));
		}
		DataStore.save(r);
		sid = r.getAsLong("SERVICE_ID");
		if (approval) {
			// BIZ_OBJECT_ID holds the id as a string. changeDomainServiceStatus finds the pending
			// request with the same String.valueOf(sid).
			DataStore.execute("insert into BP_APPROVAL (APPROVAL_ID, APPROVAL_TYPE, BIZ_OBJECT_ID, APPLY_OP_ID, APPLY_DESC, STATUS, IS_READ, APPLY_DATE)"
					+ " values (:id, 'DOMAIN_SERVICE_ONLINE', :obj, :op, :desc, 'W', 'N', :now)", p("id", DataStore.getNewId("BP_APPROVAL$SEQ"), "obj", String.valueOf(sid),
					"op", r.get("OP_ID"), "desc", "领域微服务上线申请：" + str(s.get("name")), "now", DateUtils.getDefaultSysDate()));
		}
		// A given extensionList is a full replacement: extensions not saved in this call are
		// deleted with their enum values. keep starts with 0 so the NOT IN list is never empty,
		// and an empty extensionList therefore deletes every extension of the service.
		if (s.get("extensionList") != null) {
			List<Long> keep = new ArrayList<Long>();
			keep.add(0L);
			for (Map e : list(s.get("extensionList"))) {
				keep.add(saveExtension(sid, s.get("domainClassInterfaceId"), e));
			}
			Map params = p("id", sid, "keep", keep);
			// Enum values are deleted first, while their extensions still exist for the subquery
			// to find.
			DataStore.execute("delete from BP_EXTENSION_ENUM where EXTENSION_ID in (select EXTENSION_ID from BP_EXTENSION where SERVICE_ID = :id and EXTENSION_ID not in (:keep))", params);
			DataStore.execute("delete from BP_EXTENSION where SERVICE_ID = :id and EXTENSION_ID not in (:keep)", params);
		}
		return ok(p("SERVICE_ID", sid, "STATUS", r.get("STATUS")));
	}

	public Map queryDomainServiceByCondition(Map input) throws Exception {
		return services(input, "");
	}

	public Map queryDomainServiceById(Map input) throws Exception {
		Map ret = getDomainServiceToPo(input);
		Map s = (Map) ret.get("DATAS");
		if (s != null) {
			// Extensions are added to the joined detail row with their enum values; a refusal from
			// getDomainServiceToPo passes through unchanged.
			s.put("EXTENSION_LIST", withEnums(rows("select * from BP_EXTENSION where SERVICE_ID = :id order by EXTENSION_ID", p("id", s.get("SERVICE_ID")))));
		}
		return ret;
	}

	public Map addDomainService(Map input) throws Exception {
		if (DataStore.count(CODE_USED, p("code", str(input.get("code")), "id", 0)) > 0) {
			return PartTool.refuse("微服务编码已存在！");
		}
		// Finds where the service belongs: a class whose code is classCode or interfaceCode,
		// left-joined to its interface with INTERFACE_CODE equal to methodCode. Ordering nulls
		// last prefers a class with a matching interface. The input map is bound directly, so
		// classCode, interfaceCode and methodCode come from it.
		Map at = one("select c.DOMAIN_ID, c.DOMAIN_CLASS_ID, i.CLASS_INTERFACE_ID from BP_DOMAIN_CLASS c left join BP_CLASS_INTERFACE i on i.DOMAIN_CLASS_ID = c.DOMAIN_CLASS_ID"
				+ " and i.INTERFACE_CODE = :methodCode where c.CLASS_CODE in (:classCode, :interfaceCode) order by i.CLASS_INTERFACE_ID nulls last", input);
		DataContainer r = serviceRow(input.get("code"));
		if (at != null) {
			copy(r, at, "DOMAIN_ID", "DOMAIN_ID", "DOMAIN_CLASS_ID", "DOMAIN_CLASS_ID", "CLASS_INTERFACE_ID", "CLASS_INTERFACE_ID");
		}
		// SERVICE_NAME is set from the code.
		copy(r, input, "SERVICE_NAME", "code", "VERSION", "version", "CLASS_CODE", "classCode", "INTERFACE_CODE", "interfaceCode", "METHOD_CODE", "methodCode", "OUTPUT_TYPE", "outputType");
		JSONArray tree = new JSONArray();
		// PARAMETERS becomes a two-node tree, inparam and return, whose children come from "type
		// name" pairs. For example, parameters "String id, int n" gives the children String id and
		// int n.
		tree.add(param("", "inparam", str(input.get("parameters"))));
		tree.add(param("", "return", str(input.get("outputType"))));
		r.set("PARAMETERS", tree.toJSONString());
		DataStore.save(r);
		return ok(p("SERVICE_ID", r.get("SERVICE_ID")));
	}

	public Map queryClassInterfaceOutInt(Map input) throws Exception {
		// Matches by interface code alone and returns the first row found.
		Map i = one("select * from BP_CLASS_INTERFACE where INTERFACE_CODE = :code", p("code", str(input.get("code"))));
		return i == null ? PartTool.refuse("类接口不存在！") : ok(i);
	}

	public Map queryExtensionByServiceId(Map input) throws Exception {
		Map ret = page("select * from BP_EXTENSION where SERVICE_ID = :id order by EXTENSION_ID", p("id", id(input.get("domainServiceId"))), input);
		// Enum lists are attached to the page rows in place.
		withEnums((List) ret.get("DATAS"));
		return ret;
	}

	public Map deleteDomainService(Map input) throws Exception {
		Map params = p("id", id(input.get("domainServiceId")));
		// A service bound to an ability cannot be deleted. Otherwise enum values, extensions and
		// then the service are removed, and zero service rows gives "微服务不存在".
		if (DataStore.count("select 1 from BP_ABILITY_SERVICE_RELA where SERVICE_ID = :id", params) > 0) {
			return PartTool.refuse("该微服务已被能力绑定，不能删除！");
		}
		DataStore.execute("delete from BP_EXTENSION_ENUM where EXTENSION_ID in (select EXTENSION_ID from BP_EXTENSION where SERVICE_ID = :id)", params);
		DataStore.execute("delete from BP_EXTENSION where SERVICE_ID = :id", params);
		return DataStore.execute("delete from BP_DOMAIN_SERVICE where SERVICE_ID = :id", params) == 0 ? PartTool.refuse("微服务不存在！") : ok(null);
	}

	public Map operateExtension(Map input) throws Exception {
		// Uses the same save path as operateService but for one extension. Its enum list is
		// replaced only when extensionEnumList is present.
		return ok(p("EXTENSION_ID", saveExtension(id(input.get("domainServiceId")), input.get("domainClassInterfaceId"), (Map) input.get("extension"))));
	}

	public Map checkDeleteExtension(Map input) throws Exception {
		// Refuses when any extension of the service has a tenant implementation.
		return check("select 1 from BP_BIZ_EXT_IMPL where EXTENSION_ID in (select EXTENSION_ID from BP_EXTENSION where SERVICE_ID = :id)", p("id", id(input.get("domainServiceId"))),
				"扩展点已被租户实现，不能删除！");
	}

	public Map checkEnumCode(Map input) throws Exception {
		return check("select 1 from BP_EXTENSION_ENUM where EXTENSION_ID = :ext and ENUM_CODE = :code and ENUM_VALUE_ID <> :id",
				p("ext", id(input.get("extensionId")), "code", str(input.get("code")), "id", id(input.get("enumValueId"))), "枚举值编码已存在！");
	}

	public Map addServiceCatalog(Map input) throws Exception {
		// The tag is checked for blank, then the service, then an active catalog carrying the tag,
		// then a duplicate link. Only after all of these is the link inserted.
		Map params = catalogTagParams(input);
		if (params.get("TAG") == null) {
			return catalogResult("0", "标签不能为空！", null, 0);
		}
		if (DataStore.count("select SERVICE_ID from BP_DOMAIN_SERVICE where SERVICE_ID = :SERVICE_ID", params) == 0) {
			return catalogResult("0", "微服务不存在！", null, 0);
		}
		if (DataStore.count("select TAG from BP_SERVICE_CATALOG where DATA_STATUS = 1 and TAG = :TAG", params) == 0) {
			return catalogResult("0", "标签不存在！", null, 0);
		}
		// checkTags rebuilds the same parameters from input and refuses a service that already
		// carries the tag.
		Map check = checkTags(input);
		if (!"1".equals(check.get("RESULT_CODE"))) {
			return check;
		}
		DataStore.execute("insert into BP_DOMAIN_SERVICE_TAG (SERVICE_ID, TAG, CREATE_DATE) values (:SERVICE_ID, :TAG, CURRENT_TIMESTAMP)", params);
		return catalogResult("1", "添加成功", null, 0);
	}

	public Map checkDomainCode(Map input) throws Exception {
		return check("select 1 from BP_DOMAIN where DOMAIN_CODE = :code and DOMAIN_ID <> :id", p("code", str(input.get("code")), "id", id(input.get("domainId"))), "领域编码已存在！");
	}

	public Map checkDomainClass(Map input) throws Exception {
		// Refuses when a service is bound to the class directly or to any of its interfaces.
		return check("select 1 from BP_DOMAIN_SERVICE where DOMAIN_CLASS_ID = :id or CLASS_INTERFACE_ID in (select CLASS_INTERFACE_ID from BP_CLASS_INTERFACE where DOMAIN_CLASS_ID = :id)",
				p("id", id(input.get("domainClassId"))), "该领域类下已绑定领域微服务，不能删除！");
	}

	public Map checkDomainClassCode(Map input) throws Exception {
		return check("select 1 from BP_DOMAIN_CLASS where CLASS_CODE = :code and DOMAIN_CLASS_ID <> :id", p("code", str(input.get("code")), "id", id(input.get("domainClassId"))),
				"领域类编码已存在！");
	}

	public Map checkClassInterfaceCode(Map input) throws Exception {
		return check("select 1 from BP_CLASS_INTERFACE where INTERFACE_CODE = :code and CLASS_INTERFACE_ID <> :id",
				p("code", str(input.get("code")), "id", id(input.get("domainClassInterfaceId"))), "类接口编码已存在！");
	}

	public Map checkClassInterface(Map input) throws Exception {
		return checkDomainServiceByInterfaceId(input);
	}

	public Map checkDomainServiceCode(Map input) throws Exception {
		return check(CODE_USED, p("code", str(input.get("code")), "id", id(input.get("domainServiceId"))), "微服务编码已存在！");
	}

	public Map checkDomainServiceByInterfaceId(Map input) throws Exception {
		return check("select 1 from BP_DOMAIN_SERVICE where CLASS_INTERFACE_ID = :id", p("id", id(input.get("domainClassInterfaceId"))), "该类接口下已绑定领域微服务！");
	}

	public Map checkExtensionCode(Map input) throws Exception {
		return check("select 1 from BP_EXTENSION where CLASS_INTERFACE_ID = :ci and EXTENSION_CODE = :code and EXTENSION_ID <> :id",
				p("ci", id(input.get("domainClassInterfaceId")), "code", str(input.get("code")), "id", id(input.get("extensionId"))), "扩展点编码已存在！");
	}

	public Map checkTags(Map input) throws Exception {
		if (DataStore.count("select TAG from BP_DOMAIN_SERVICE_TAG where SERVICE_ID = :SERVICE_ID and TAG = :TAG",
				catalogTagParams(input)) > 0) {
			return catalogResult("0", "该微服务已有此标签！", null, 0);
		}
		return catalogResult("1", "标签可用", null, 0);
	}

	public Map getServiceCatalogInfoAndTags(Map input) throws Exception {
		List<Map> tree = catalogTree(true);
		return catalogResult("1", "查询成功", tree, tree.size());
	}

	public Map getServiceCatalogInfo() throws Exception {
		List<Map> tree = catalogTree(false);
		return catalogResult("1", "查询成功", tree, tree.size());
	}

	public Map getTagInfo(Map input) throws Exception {
		// Only tags of active catalogs (DATA_STATUS 1) are listed, one row per service and tag.
		String sql = "select S.*, T.TAG, C.SERVICE_CATALOG_ID, C.NAME CATALOG_NAME from BP_DOMAIN_SERVICE_TAG T, BP_DOMAIN_SERVICE S, BP_SERVICE_CATALOG C"
				+ " where T.SERVICE_ID = S.SERVICE_ID and C.TAG = T.TAG and C.DATA_STATUS = 1";
		Map params = new HashMap();
		long catalogId = PartTool.getLong(input, "serviceCatalogId", -1);
		// A catalog id narrows the list to the tags of its whole subtree, taken from
		// catalogTree(true). An unknown catalog or a subtree with no tags returns an empty result
		// without querying.
		if (catalogId > 0) {
			List tags = catalogFindTags(catalogTree(true), catalogId);
			if (tags == null || tags.isEmpty()) {
				return catalogResult("1", "查询成功", new ArrayList(), 0);
			}
			sql += " and T.TAG in (:TAGS)";
			params.put("TAGS", tags);
		}
		if (StringUtils.isNotBlank(PartTool.getString(input, "name", null))) {
			sql += " and S.SERVICE_NAME like :NAME";
			params.put("NAME", "%" + input.get("name").toString().trim() + "%");
		}
		List rows = PartTool.queryMaps(sql + " order by S.SERVICE_ID, T.TAG", params,
				PartTool.getInt(input, "startNum", -1), PartTool.getInt(input, "endNum", -1));
		return catalogResult("1", "查询成功", rows, DataStore.count(sql, params));
	}

	public Map operateServiceCatalog(Map input) throws Exception {
		String operType = PartTool.getString(input, "operType", "");
		Map params = new HashMap();
		// A missing serviceCatalogId binds -1, a missing parent binds 0, and a blank tag becomes
		// null.
		params.put("ID", PartTool.getLong(input, "serviceCatalogId", -1));
		params.put("PARENT_ID", PartTool.getLong(input, "parentCatalogId", 0));
		params.put("NAME", PartTool.getString(input, "name", "").trim());
		params.put("DESCRIPTION", input.get("description"));
		params.put("TAG", StringUtils.trimToNull(PartTool.getString(input, "tag", null)));
		params.put("OP_ID", input.get("opId"));
		if (!"add".equals(operType) && !"mod".equals(operType) && !"del".equals(operType)) {
			return catalogResult("0", "操作类型错误！", null, 0);
		}
		String old = "select * from BP_SERVICE_CATALOG where DATA_STATUS = 1 and SERVICE_CATALOG_ID = :ID";
		Object oldTag = null;
		// For mod and del the active row is loaded first, because its old tag is needed to move or
		// drop the service links.
		if (!"add".equals(operType)) {
			List<Map> olds = (List) PartTool.queryMaps(old, params, -1, -1);
			if (olds.isEmpty()) {
				return catalogResult("0", "分类不存在！", null, 0);
			}
			oldTag = olds.get(0).get("TAG");
		}
		params.put("OLD_TAG", oldTag);
		if ("del".equals(operType)) {
			if (DataStore.count("select 1 from BP_SERVICE_CATALOG where DATA_STATUS = 1 and PARENT_CATALOG_ID = :ID", params) > 0) {
				return catalogResult("0", "该分类下存在子分类，不能删除！", null, 0);
			}
			// Deleting drops every service link to the old tag and only marks the catalog
			// DATA_STATUS 0.
			DataStore.execute("delete from BP_DOMAIN_SERVICE_TAG where TAG = :OLD_TAG", params);
			DataStore.execute("update BP_SERVICE_CATALOG set DATA_STATUS = 0, OP_ID = :OP_ID, STATE_DATE = CURRENT_TIMESTAMP where SERVICE_CATALOG_ID = :ID", params);
			return catalogResult("1", "删除成功", null, 0);
		}
		if (params.get("NAME").toString().isEmpty()) {
			return catalogResult("0", "分类名称不能为空！", null, 0);
		}
		// A tag must be unique among active catalogs other than this one. When serviceCatalogId is
		// absent, ID is -1 and every active catalog is compared.
		if (params.get("TAG") != null && DataStore.count("select 1 from BP_SERVICE_CATALOG where DATA_STATUS = 1 and TAG = :TAG and SERVICE_CATALOG_ID <> :ID", params) > 0) {
			return catalogResult("0", "标签已存在！", null, 0);
		}
		if ("mod".equals(operType)) {
			DataStore.execute("update BP_SERVICE_CATALOG set NAME = :NAME, DESCRIPTION = :DESCRIPTION, TAG = :TAG, OP_ID = :OP_ID, STATE_DATE = CURRENT_TIMESTAMP where SERVICE_CATALOG_ID = :ID", params);
			// Service links follow a changed tag, and clearing the tag removes them. mod does not
			// change PARENT_CATALOG_ID.
			DataStore.execute(params.get("TAG") == null ? "delete from BP_DOMAIN_SERVICE_TAG where TAG = :OLD_TAG"
					: "update BP_DOMAIN_SERVICE_TAG set TAG = :TAG where TAG = :OLD_TAG", params);
			return catalogResult("1", "修改成功", null, 0);
		}
		// Only add reaches here. A non-zero parent must be an active catalog, checked by reusing
		// the lookup query with :PARENT_ID.
		if (!Long.valueOf(0).equals(params.get("PARENT_ID"))
				&& DataStore.count(old.replace(":ID", ":PARENT_ID"), params) == 0) {
			return catalogResult("0", "上级分类不存在！", null, 0);
		}
		params.put("ID", DataStore.getNewId("BP_SERVICE_CATALOG$SEQ"));
		DataStore.execute("insert into BP_SERVICE_CATALOG (SERVICE_CATALOG_ID, PARENT_CATALOG_ID, NAME, DESCRIPTION, TAG, DATA_STATUS, OP_ID, CREATE_DATE, STATE_DATE)"
				+ " values (:ID, :PARENT_ID, :NAME, :DESCRIPTION, :TAG, 1, :OP_ID, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)", params);
		Map data = new HashMap();
		data.put("SERVICE_CATALOG_ID", params.get("ID"));
		return catalogResult("1", "新增成功", data, 1);
	}

	public Map delCatalogServices(Map input) throws Exception {
		// Zero deleted rows means the service did not carry the tag.
		if (DataStore.execute("delete from BP_DOMAIN_SERVICE_TAG where SERVICE_ID = :SERVICE_ID and TAG = :TAG", catalogTagParams(input)) == 0) {
			return catalogResult("0", "该微服务没有此标签！", null, 0);
		}
		return catalogResult("1", "删除成功", null, 0);
	}

	private static Map catalogResult(String code, String msg, Object datas, int total) {
		Map ret = new HashMap();
		ret.put("RESULT_CODE", code);
		ret.put("RESULT_MSG", msg);
		ret.put("DATAS", datas);
		ret.put("TOTAL", total);
		return ret;
	}

	private static Map catalogTagParams(Map input) {
		Map params = new HashMap();
		params.put("SERVICE_ID", PartTool.getLong(input, "domainServiceId", -1));
		params.put("TAG", StringUtils.trimToNull(PartTool.getString(input, "tag", null)));
		return params;
	}

	/** The catalogs in use as a tree ("children"); withTags adds TAGS (the tags of the subtree) and COUNT (the services carrying one). */
	private static List<Map> catalogTree(boolean withTags) throws Exception {
		// Rows are linked through a map keyed by SERVICE_CATALOG_ID. A row whose parent is not an
		// active catalog, including parent 0, becomes a root.
		List<Map> rows = (List) PartTool.queryMaps("select * from BP_SERVICE_CATALOG where DATA_STATUS = 1 order by SERVICE_CATALOG_ID", null, -1, -1);
		Map<Object, Map> byId = new HashMap<Object, Map>();
		for (Map row : rows) {
			row.put("children", new ArrayList<Map>());
			byId.put(row.get("SERVICE_CATALOG_ID"), row);
		}
		List<Map> roots = new ArrayList<Map>();
		for (Map row : rows) {
			Map parent = byId.get(row.get("PARENT_CATALOG_ID"));
			(parent == null ? roots : (List<Map>) parent.get("children")).add(row);
		}
		// Tags are computed only when asked, starting from the roots; catalogTags recurses into
		// every descendant.
		for (Map root : withTags ? roots : new ArrayList<Map>()) {
			catalogTags(root);
		}
		return roots;
	}

	// Post-order: a catalog's tags are its own tag plus those of all descendants, sorted by the
	// TreeSet, and COUNT is the number of distinct services carrying any of them. For example,
	// A(tag x) with child B(tag y) gives A the TAGS [x, y] and B the TAGS [y]. Each node costs one
	// count query.
	private static Set<String> catalogTags(Map catalog) throws Exception {
		Set<String> tags = new TreeSet<String>();
		if (catalog.get("TAG") != null) {
			tags.add(catalog.get("TAG").toString());
		}
		for (Map child : (List<Map>) catalog.get("children")) {
			tags.addAll(catalogTags(child));
		}
		Map params = new HashMap();
		params.put("TAGS", tags);
		catalog.put("TAGS", new ArrayList<String>(tags));
		catalog.put("COUNT", tags.isEmpty() ? 0 : DataStore.count("select distinct T.SERVICE_ID from BP_DOMAIN_SERVICE_TAG T, BP_DOMAIN_SERVICE S"
				+ " where T.SERVICE_ID = S.SERVICE_ID and T.TAG in (:TAGS)", params));
		return tags;
	}

	// Depth-first search for the catalog id that returns its TAGS list, or null when the id is
	// absent. TAGS exist only on a tree built by catalogTree(true).
	private static List catalogFindTags(List<Map> catalogs, long id) {
		for (Map catalog : catalogs) {
			List tags = ((Number) catalog.get("SERVICE_CATALOG_ID")).longValue() == id ? (List) catalog.get("TAGS")
					: catalogFindTags((List<Map>) catalog.get("children"), id);
			if (tags != null) {
				return tags;
			}
		}
		return null;
	}

	public Map findDomainServiceInfo(Map input) throws Exception {
		return services(input, "");
	}

	public Map findDomainService(Map input) throws Exception {
		return services(input, "");
	}

	public Map findDomainServiceCodeByAbilityId(Map input) throws Exception {
		return ok(rows("select s.* from BP_DOMAIN_SERVICE s join BP_ABILITY_SERVICE_RELA r on r.SERVICE_ID = s.SERVICE_ID where r.ABILITY_ID = :id order by s.SERVICE_ID",
				p("id", id(input.get("ABILITY_ID")))));
	}

	public JSONArray getDomainParamInfos(String serviceCode) throws Exception {
		Map s = one("select PARAMETERS from BP_DOMAIN_SERVICE where SERVICE_CODE = :code", p("code", serviceCode));
		return s == null ? null : JSON.parseArray(str(s.get("PARAMETERS")));
	}

	public Map importDomainExcel(Map input) throws Exception {
		List<Map> rows = (List<Map>) input.get("excelList");
		List<Map> fails = new ArrayList<Map>();
		// created counts new domains, classes and interfaces at indexes 0, 1 and 2, and excelId
		// increments it.
		int[] created = new int[3];
		for (int i = 0; i < rows.size(); i++) {
			// Each row is handled on its own. A refused row is reported with a 1-based ROW_NUM and
			// its REASON, and processing continues with the next row.
			String reason = excelImportRow(rows.get(i), created);
			if (reason != null) {
				Map fail = new HashMap(rows.get(i));
				fail.put("ROW_NUM", i + 1);
				fail.put("REASON", reason);
				fails.add(fail);
			}
		}
		int done = rows.size() - fails.size();
		// TOTAL is the number of input rows, while DATAS holds only the failed ones.
		Map ret = catalogResult("1", "导入完成：成功" + done + "条，失败" + fails.size() + "条", fails, rows.size());
		ret.put("SUCCESS_COUNT", done);
		ret.put("FAIL_COUNT", fails.size());
		ret.put("DOMAIN_COUNT", created[0]);
		ret.put("CLASS_COUNT", created[1]);
		ret.put("INTERFACE_COUNT", created[2]);
		return ret;
	}

	/** Records a row's domain, class and class interface, each joined by code when it exists (created counted); the reason when refused. */
	private static String excelImportRow(Map row, int[] created) throws Exception {
		Map p = new HashMap();
		for (String key : new String[] { "domainCode", "domainName", "interfaceType", "groupId", "artifactId", "version",
				"domainClassCode", "domainClassName", "classInterfaceCode", "classInterfaceName", "parameters" }) {
			// Every key is trimmed with blank mapped to null, so the null checks below also catch
			// blank cells.
			p.put(key, StringUtils.trimToNull(PartTool.getString(row, key, null)));
		}
		if (p.get("domainCode") == null) {
			return "领域编码为空";
		}
		// An interface needs a class to sit under; a class without an interface is allowed.
		if (p.get("domainClassCode") == null && p.get("classInterfaceCode") != null) {
			return "领域类编码为空";
		}
		try {
			// Malformed JSON in parameters refuses the row before anything is written.
			JSON.parse((String) p.get("parameters"));
		} catch (RuntimeException e) {
			return "入参不是合法的JSON";
		}
		// Missing names default to their codes. For example, domainClassCode ORDER with no name
		// gets CLASS_NAME ORDER.
		for (String name : new String[] { "domain", "domainClass", "classInterface" }) {
			if (p.get(name + "Name") == null) {
				p.put(name + "Name", p.get(name + "Code"));
			}
		}
		// Domains are matched only among DATA_STATUS 1 rows, classes by domain and code, and
		// interfaces by class and code. The same code under another parent therefore creates a new
		// row.
		p.put("DOMAIN_ID", excelId(created, 0, p, "select DOMAIN_ID from BP_DOMAIN where DATA_STATUS = 1 and DOMAIN_CODE = :domainCode", "BP_DOMAIN$SEQ",
				"insert into BP_DOMAIN (DOMAIN_ID, DOMAIN_CODE, DOMAIN_NAME, INTERFACE_TYPE, GROUP_ID, ARTIFACT_ID, VERSION, DATA_STATUS, CREATE_DATE, STATE_DATE)"
						+ " values (:ID, :domainCode, :domainName, :interfaceType, :groupId, :artifactId, :version, 1, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)"));
		if (p.get("domainClassCode") != null) {
			p.put("DOMAIN_CLASS_ID", excelId(created, 1, p, "select DOMAIN_CLASS_ID from BP_DOMAIN_CLASS where DOMAIN_ID = :DOMAIN_ID and CLASS_CODE = :domainClassCode", "BP_DOMAIN_CLASS$SEQ",
					"insert into BP_DOMAIN_CLASS (DOMAIN_CLASS_ID, DOMAIN_ID, CLASS_CODE, CLASS_NAME, CREATE_DATE) values (:ID, :DOMAIN_ID, :domainClassCode, :domainClassName, CURRENT_TIMESTAMP)"));
		}
		if (p.get("classInterfaceCode") != null) {
			// The interface id is stored under ID, which the update below binds; excelId also
			// writes ID when it inserts.
			p.put("ID", excelId(created, 2, p, "select CLASS_INTERFACE_ID from BP_CLASS_INTERFACE where DOMAIN_CLASS_ID = :DOMAIN_CLASS_ID and INTERFACE_CODE = :classInterfaceCode", "BP_CLASS_INTERFACE$SEQ",
					"insert into BP_CLASS_INTERFACE (CLASS_INTERFACE_ID, DOMAIN_CLASS_ID, DOMAIN_ID, INTERFACE_CODE, INTERFACE_NAME, CREATE_DATE)"
							+ " values (:ID, :DOMAIN_CLASS_ID, :DOMAIN_ID, :classInterfaceCode, :classInterfaceName, CURRENT_TIMESTAMP)"));
			if (p.get("parameters") != null) {
				// PARAMETERS is overwritten on new and existing interfaces alike whenever the row
				// has parameters.
				DataStore.execute("update BP_CLASS_INTERFACE set PARAMETERS = :parameters where CLASS_INTERFACE_ID = :ID", p);
			}
		}
		return null;
	}

	/** The id found by the query, else the id of the row inserted (counted in created[kind]). */
	private static Object excelId(int[] created, int kind, Map p, String query, String sequence, String insert) throws Exception {
		List<Map> found = (List) PartTool.queryMaps(query, p, -1, -1);
		if (!found.isEmpty()) {
			// Each query selects one id column, so the first value of the first row is the id.
			return found.get(0).values().iterator().next();
		}
		// The new id goes into p under ID, which the insert SQL binds as :ID. Later steps
		// overwrite ID.
		p.put("ID", DataStore.getNewId(sequence));
		DataStore.execute(insert, p);
		created[kind]++;
		return p.get("ID");
	}

	public Map listUnRelatedDomainService(Map input) throws Exception {
		// Lists only services that no ability is bound to.
		return services(input, " and not exists (select 1 from BP_ABILITY_SERVICE_RELA r where r.SERVICE_ID = s.SERVICE_ID)");
	}

	public Map findDomainByDomainCode(Map input) throws Exception {
		Map d = one("select * from BP_DOMAIN where DOMAIN_CODE = :code", p("code", str(input.get("CODE"))));
		return d == null ? PartTool.refuse("领域不存在！") : ok(d);
	}

	public Map delVoidDomainService(Map input) throws Exception {
		Map s = one("select SERVICE_ID from BP_DOMAIN_SERVICE where SERVICE_CODE = :code", p("code", str(input.get("domainServiceCode"))));
		// Resolves the code to an id and reuses deleteDomainService, so the same binding check and
		// delete order apply.
		return s == null ? PartTool.refuse("微服务不存在！") : deleteDomainService(p("domainServiceId", s.get("SERVICE_ID")));
	}

	public Map queryExtensionInfo(Map input) throws Exception {
		// A missing extension gives an empty list and a refusal.
		List<Map<String, Object>> exts = withEnums(rows("select * from BP_EXTENSION where EXTENSION_ID = :id", p("id", id(input.get("extensionId")))));
		return exts.isEmpty() ? PartTool.refuse("扩展点不存在！") : ok(exts.get(0));
	}

	public Map queryBizExtImplInfo(Map input) throws Exception {
		return ok(rows("select i.*, b.BIZ_CODE, b.NAME BIZ_NAME, ta.TENANT_ID, t.NAME TENANT_NAME from BP_BIZ_EXT_IMPL i left join BP_BIZ_IDENTIFIER b on b.BIZ_ID = i.BIZ_ID"
				+ " left join BP_TENANT_ABILITY ta on ta.TENANT_ABILITY_ID = i.TENANT_ABILITY_ID left join BP_TENANT t on t.TENANT_ID = ta.TENANT_ID where i.EXTENSION_ID = :id"
				+ " order by i.BIZ_EXT_IMPL_ID", p("id", id(input.get("extensionId")))));
	}

	public Map modParameters(Map input) throws Exception {
		String parameters = str(input.get("parameters"));
		try {
			// Only text that parses as a JSON array passes; anything else is refused before the
			// update.
			JSON.parseArray(parameters);
		} catch (RuntimeException e) {
			return PartTool.refuse("入参格式错误！");
		}
		int n = DataStore.execute("update BP_DOMAIN_SERVICE set PARAMETERS = :p, STATE_DATE = :now where SERVICE_ID = :id",
				p("p", parameters, "now", DateUtils.getDefaultSysDate(), "id", id(input.get("domainServiceId"))));
		// Zero updated rows means no service has that id.
		return n == 0 ? PartTool.refuse("微服务不存在！") : ok(null);
	}

	public Map queryParameters(Map input) throws Exception {
		// Matches by id or by code, and the first row wins. A PARAMETERS value that parses to null
		// yields an empty array.
		Map s = one("select PARAMETERS from BP_DOMAIN_SERVICE where SERVICE_ID = :id or SERVICE_CODE = :code",
				p("id", id(input.get("domainServiceId")), "code", str(input.get("domainServiceCode"))));
		JSONArray tree = s == null ? null : JSON.parseArray(str(s.get("PARAMETERS")));
		return s == null ? PartTool.refuse("微服务不存在！") : ok(tree == null ? new JSONArray() : tree);
	}

	public Map getDomainServiceToPo(Map input) throws Exception {
		// Left joins keep the service even when its domain, class or interface row is missing;
		// those columns are then null.
		Map s = one("select s.*, d.DOMAIN_CODE, d.DOMAIN_NAME, d.GROUP_ID, d.ARTIFACT_ID, d.VERSION DOMAIN_VERSION, d.INTERFACE_TYPE, d.CUSTOM_SERV_CLASS_NAME, d.HTTP_IP_PORT,"
				+ " c.CLASS_CODE DOMAIN_CLASS_CODE, c.CLASS_NAME, i.INTERFACE_CODE CLASS_INTERFACE_CODE, i.INTERFACE_NAME from BP_DOMAIN_SERVICE s left join BP_DOMAIN d on d.DOMAIN_ID = s.DOMAIN_ID"
				+ " left join BP_DOMAIN_CLASS c on c.DOMAIN_CLASS_ID = s.DOMAIN_CLASS_ID left join BP_CLASS_INTERFACE i on i.CLASS_INTERFACE_ID = s.CLASS_INTERFACE_ID where s.SERVICE_ID = :id",
				p("id", id(input.get("domainServiceId"))));
		return s == null ? PartTool.refuse("微服务不存在！") : ok(s);
	}

	public Map changeDomainServiceStatus(Map input) throws Exception {
		long sid = id(input.get("domainServiceId"));
		Map s = one("select STATUS from BP_DOMAIN_SERVICE where SERVICE_ID = :id", p("id", sid));
		// Only a pending service (status P) can be decided.
		if (s == null || !"P".equals(s.get("STATUS"))) {
			return PartTool.refuse("该微服务不是待审批状态！");
		}
		// Status U or P approves, setting the service to U and the approval to P. Any other status
		// rejects, setting the service to E and the approval to R. Either way the pending W
		// approval of this service is closed.
		boolean pass = "U".equals(input.get("status")) || "P".equals(input.get("status"));
		Long op = ObjectUtils.getLongByObj(input.get("approvalOpId"));
		DataStore.execute("update BP_DOMAIN_SERVICE set STATUS = :st, STATE_DATE = :now where SERVICE_ID = :id", p("st", pass ? "U" : "E", "now", DateUtils.getDefaultSysDate(), "id", sid));
		DataStore.execute("update BP_APPROVAL set STATUS = :st, APPROVAL_OP_ID = :op, APPROVAL_DESC = :desc, APPROVAL_DATE = :now, IS_READ = 'N'"
				+ " where APPROVAL_TYPE = 'DOMAIN_SERVICE_ONLINE' and BIZ_OBJECT_ID = :obj and STATUS = 'W'", p("st", pass ? "P" : "R", "op", op == null ? ObjectUtils.getLongByObj(input.get("userId")) : op,
				"desc", input.get("desc"), "now", DateUtils.getDefaultSysDate(), "obj", String.valueOf(sid)));
		return ok(p("STATUS", pass ? "U" : "E"));
	}

	// Shared by operateService, addDomainService and checkDomainServiceCode. Leaving out the given
	// id lets a row keep its own code, and id 0 compares against all rows.
	private static final String CODE_USED = "select 1 from BP_DOMAIN_SERVICE where SERVICE_CODE = :code and SERVICE_ID <> :id";

	/** Domain services joined with their domain, filtered by the keys the handlers send, paged. */
	private static Map services(Map in, String condition) throws Exception {
		Map params = new HashMap();
		// eq binds s.STATUS under STATUS, the part after the dot. A status, domainId or isEsb of 0
		// or blank leaves that filter off.
		return page("select s.*, d.DOMAIN_CODE, d.DOMAIN_NAME from BP_DOMAIN_SERVICE s left join BP_DOMAIN d on d.DOMAIN_ID = s.DOMAIN_ID where 1 = 1" + condition
				+ like(params, "SERVICE_NAME", in.get("name")) + like(params, "SERVICE_CODE", in.get("code")) + like(params, "ESB_CODE", in.get("esbCode"))
				+ eq(params, "s.STATUS", in.get("status")) + eq(params, "s.DOMAIN_ID", in.get("domainId")) + eq(params, "s.IS_ESB", in.get("isEsb")) + " order by s.SERVICE_ID desc", params, in);
	}

	/** Saves an extension point of the service with its enum values; values left out of a given list are removed. */
	private static long saveExtension(long serviceId, Object interfaceId, Map e) throws Exception {
		// A missing or 0 extensionId creates a new extension.
		DataContainer r = row("BP_EXTENSION", "EXTENSION_ID", id(e.get("extensionId")));
		r.set("SERVICE_ID", serviceId);
		// The interface is set only when its id is positive, so an update without one keeps the
		// stored CLASS_INTERFACE_ID.
		if (id(interfaceId) > 0) {
			r.set("CLASS_INTERFACE_ID", interfaceId);
		}
		copy(r, e, "TYPE", "type", "INTERFACE_CODE", "interfaceCode", "EXTENSION_CODE", "code", "EXTENSION_NAME", "name", "DEFAULT_TEXT", "defaultText",
				"DEFAULT_IMPL_CLASS", "defaultImplClass", "DEFAULT_IMPL_METHOD_NAME", "defaultImplMethodName");
		DataStore.save(r);
		long extId = r.getAsLong("EXTENSION_ID");
		if (e.containsKey("extensionEnumList")) {
			List<Long> keep = new ArrayList<Long>();
			// 0 keeps the NOT IN list non-empty, so an empty extensionEnumList deletes every enum
			// value of the extension.
			keep.add(0L);
			for (Map v : list(e.get("extensionEnumList"))) {
				DataContainer vr = row("BP_EXTENSION_ENUM", "ENUM_VALUE_ID", id(v.get("enumValueId")));
				vr.set("EXTENSION_ID", extId);
				copy(vr, v, "ENUM_CODE", "code", "ENUM_NAME", "name");
				DataStore.save(vr);
				keep.add(vr.getAsLong("ENUM_VALUE_ID"));
			}
			DataStore.execute("delete from BP_EXTENSION_ENUM where EXTENSION_ID = :id and ENUM_VALUE_ID not in (:keep)", p("id", extId, "keep", keep));
		}
		return extId;
	}

	/** A parameter node of the inparam / return tree; pairs is "type name,type name". */
	private static JSONObject param(String type, String key, String pairs) {
		JSONObject node = new JSONObject();
		node.put("paramType", type);
		node.put("paramKey", key);
		// Root nodes have an empty type and an empty name. Children carry both, so "Long id" gives
		// paramType Long, paramKey id and paramName id.
		node.put("paramName", type.length() == 0 ? "" : key);
		JSONArray children = new JSONArray();
		for (String pair : pairs.split(",")) {
			String[] typeName = pair.trim().split(" ");
			// A piece without a space, such as the empty string from an empty pairs text, is
			// skipped and adds no child.
			if (typeName.length > 1) {
				children.add(param(typeName[0], typeName[1], ""));
			}
		}
		node.put("children", children);
		return node;
	}

	private static Map withInterfaces(Map c) throws Exception {
		c.put("CLASS_INTERFACE_LIST", rows("select * from BP_CLASS_INTERFACE where DOMAIN_CLASS_ID = :id order by CLASS_INTERFACE_ID", p("id", c.get("DOMAIN_CLASS_ID"))));
		return c;
	}

	private static List<Map<String, Object>> withEnums(List<Map<String, Object>> exts) throws Exception {
		for (Map e : exts) {
			e.put("ENUM_LIST", rows("select * from BP_EXTENSION_ENUM where EXTENSION_ID = :id order by ENUM_VALUE_ID", p("id", e.get("EXTENSION_ID"))));
		}
		return exts;
	}

	/** The service row of the code: the stored one, or a new one. */
	private static DataContainer serviceRow(Object code) throws Exception {
		// No stored service with the code gives id 0 and so a new row. SERVICE_CODE and STATE_DATE
		// are set in both cases.
		DataContainer r = row("BP_DOMAIN_SERVICE", "SERVICE_ID", id(one("select SERVICE_ID from BP_DOMAIN_SERVICE where SERVICE_CODE = :code", p("code", code))));
		r.set("SERVICE_CODE", code);
		r.set("STATE_DATE", DateUtils.getDefaultSysDate());
		return r;
	}

	/** A stored row to update (id > 0) or a new one with the next id of TABLE$SEQ. */
	private static DataContainer row(String table, String key, long id) throws Exception {
		DataContainer r = new DataContainer(table, key) {
		};
		// A positive id sets the key and marks the row old, so save updates it. Otherwise the row
		// gets a new id from TABLE$SEQ and a CREATE_DATE.
		if (id > 0) {
			r.set(key, id);
			r.setStsToOld();
		} else {
			r.set(key, DataStore.getNewId(table + "$SEQ"));
			r.set("CREATE_DATE", DateUtils.getDefaultSysDate());
		}
		return r;
	}

	/** Sets column COL from in[key] for each COL, key pair whose value is not null; blank gives null, JSON is stored as text. */
	private static void copy(DataContainer r, Map in, String... colKeys) {
		for (int i = 0; i < colKeys.length; i += 2) {
			Object v = in.get(colKeys[i + 1]);
			if (v != null) {
				// Only non-null inputs are copied, so omitted keys leave columns untouched. An
				// empty string clears the column to null, and maps and lists become JSON text. For
				// example, {"code": ""} sets the code column to null.
				r.set(colKeys[i], v instanceof Map || v instanceof List ? JSON.toJSONString(v) : "".equals(v) ? null : v);
			}
		}
	}

	private static List<Map> list(Object json) {
		// Accepts a list or JSON text. A list is round-tripped through JSON to get Map elements,
		// and a null parse result becomes an empty list so callers can always iterate.
		List<Map> list = json instanceof List ? JSON.parseArray(JSON.toJSONString(json), Map.class) : JSON.parseArray(str(json), Map.class);
		return list == null ? new ArrayList<Map>() : list;
	}

	private static String like(Map params, String col, Object value) {
		if (str(value).length() == 0) {
			return "";
		}
		// The parameter is named after the column, so like expects an unqualified column such as
		// SERVICE_NAME.
		params.put(col, "%" + value + "%");
		return " and " + col + " like :" + col;
	}

	/** An equality condition, left out for a blank or 0 value. */
	private static String eq(Map params, String col, Object value) {
		// For "s.STATUS" the name is STATUS. For an unqualified column indexOf gives -1, so the
		// whole name is kept.
		String name = col.substring(col.indexOf('.') + 1);
		if (str(value).length() == 0 || "0".equals(str(value))) {
			return "";
		}
		params.put(name, value);
		return " and " + col + " = :" + name;
	}

	private static Map page(String sql, Map params, Map input) throws Exception {
		// X_START and X_END are read from input after ObjectUtils.setPageInfo(input) has run on
		// it. TOTAL is then replaced with a count of the unpaged SQL.
		ObjectUtils.setPageInfo(input);
		Map ret = ok(PartTool.queryMaps(sql, params, PartTool.getInt(input, "X_START", -1), PartTool.getInt(input, "X_END", -1)));
		ret.put("TOTAL", DataStore.count(sql, params));
		return ret;
	}

	private static List<Map<String, Object>> rows(String sql, Map params) throws Exception {
		return PartTool.queryMaps(sql, params, -1, -1);
	}

	private static Map one(String sql, Map params) throws Exception {
		List<Map<String, Object>> rows = rows(sql, params);
		// Returns the first row, or null when nothing matches.
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static Map check(String sql, Map params, String msg) throws Exception {
		// A positive count refuses with msg; otherwise the result is success with null DATAS.
		return DataStore.count(sql, params) > 0 ? PartTool.refuse(msg) : ok(null);
	}

	private static Map ok(Object datas) {
		Map ret = new HashMap();
		ret.put("RESULT_CODE", "1");
		ret.put("RESULT_MSG", "操作成功！");
		ret.put("DATAS", datas);
		// TOTAL is set only for list data.
		if (datas instanceof List) {
			ret.put("TOTAL", ((List) datas).size());
		}
		return ret;
	}

	private static Map p(Object... nameValues) {
		Map params = new HashMap();
		// Names and values are read in pairs, and a trailing name without a value is ignored. For
		// example, p("id", 5) gives {id=5}.
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			params.put(nameValues[i], nameValues[i + 1]);
		}
		return params;
	}

	/** The id in o, or in o's first value when o is a row; 0 when none. */
	private static long id(Object o) {
		// For a row map the first value is used, which is the id when the query selects one id
		// column. A null from ObjectUtils gives 0.
		Long v = ObjectUtils.getLongByObj(o instanceof Map ? ((Map) o).values().iterator().next() : o);
		return v == null ? 0 : v;
	}

	private static String str(Object o) {
		return ObjectUtils.getStringByObj(o);
	}
}
