/*
 * Registers services under a service code in three linked records: a register-by-code row holding
 * a generated method XML, a service-info row and a tree of parameter rows. It also reads them back
 * as JSON. The two save-domain methods build all three, either from a JSON parameter tree or from
 * "type name" strings, and persist through the shared IBmgDAO field; saveVoidDomainService first
 * calls delVoidDomainService so the code's rows are replaced rather than added to. Parameter rows
 * form a tree by storing the parent's paramId as text in parentParamKey: buildParamXml writes that
 * tree and getChildrenParam reads it back. getCsfSrvServiceInfo lists services with status U and
 * attaches each one's parameter tree, fetched in batches of 50 codes.
 */
package com.ai.aif.comframe.console.service.impl;

import com.ai.aif.comframe.console.bo.BOCsfRegisterByCodeInfoBean;
import com.ai.aif.comframe.console.bo.BOCsfRegisterByCodeInfoEngine;
import com.ai.aif.comframe.console.bo.BOCsfSrvServiceInfoBean;
import com.ai.aif.comframe.console.bo.BOCsfSrvServiceInfoEngine;
import com.ai.aif.comframe.console.bo.BOCsfSrvServiceParamBean;
import com.ai.aif.comframe.console.bo.BOCsfSrvServiceParamEngine;
import com.ai.aif.comframe.console.dao.interfaces.IBmgDAO;
import com.ai.aif.comframe.console.service.interfaces.IBmgSV;
import com.ai.appframe2.service.ServiceFactory;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.bp.utils.ObjectUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class BmgSVImpl implements IBmgSV{
	/**
	 * Looked up once per instance from ServiceFactory; every save method below persists through
	 * it, while the query methods go straight to the Engine classes.
	 */
	IBmgDAO dao = (IBmgDAO)ServiceFactory.getService(IBmgDAO.class);
	
	@Override
	public void saveCsfRegisterByCodeInfo(BOCsfRegisterByCodeInfoBean bean)
			throws Exception {
		// Only a bean without a positive id gets a fresh one, so a stored row keeps its id.
		if (bean.getId() <= 0) {
			bean.setId(BOCsfRegisterByCodeInfoEngine.getNewId().longValue());
		}
		dao.saveCsfRegisterByCodeInfo(bean);
	}

	@Override
	public void saveBatchCsfSrvServiceParamBean(BOCsfSrvServiceParamBean[] beans)
			throws Exception {
		// Ids are filled in before the single batch DAO call. Beans that already carry a positive
		// id, such as those loaded in delVoidDomainService or built by saveVoidDomainService, pass
		// through unchanged. Beans from saveDomainService, which set none, get one each.
		for (BOCsfSrvServiceParamBean bean : beans) {
			if (bean.getParamId() <= 0) {
				bean.setParamId(BOCsfSrvServiceParamEngine.getNewId().longValue());
			}
		}
		dao.saveBatchCsfSrvServiceParamBean(beans);
	}

	@Override
	public void saveCsfSrvServiceInfoBean(BOCsfSrvServiceInfoBean bean)
			throws Exception {
		// Only a bean without a positive serviceId gets a fresh one, so a stored row keeps its id.
		if (bean.getServiceId() <= 0) {
			bean.setServiceId(BOCsfSrvServiceInfoEngine.getNewId().longValue());
		}
		dao.saveCsfSrvServiceInfoBean(bean);
		
	}

	@Override
	public BOCsfSrvServiceInfoBean[] getServiceInfosByServiceCodes(List<String> codes) throws Exception {
		// Builds one named placeholder per code, keeping the values out of the SQL text. For codes
		// ["A","B"] the condition becomes " 1 = 1  and SERVICE_CODE in (  :code0 , :code1  ) "
		// with code0=A and code1=B. An empty list leaves nothing between the parentheses.
		StringBuilder condition = new StringBuilder(" 1 = 1 ");
		condition.append(" and SERVICE_CODE in ( ");
		Map params = new HashMap();
		for (int i=0; i<codes.size(); i++) {
			if (i==0) {
				condition.append(" :code"+ i +" ");
			} else {
				condition.append(", :code"+ i +" ");
			}
			params.put("code" + i, codes.get(i));
		}
		condition.append(" ) ");
		return BOCsfSrvServiceInfoEngine.getBeans(condition.toString(), params);
	}
	@Override
	public BOCsfSrvServiceInfoBean[] getServiceInfoByCode(String code) throws Exception {
		// Despite the IN clause, this matches a single code through one :code parameter; the same
		// condition is reused by the two lookups below on the param and register tables.
		StringBuilder condition = new StringBuilder(" 1 = 1 ");
		condition.append(" and SERVICE_CODE in ( :code )");
		Map params = new HashMap();
		params.put("code", code);
		return BOCsfSrvServiceInfoEngine.getBeans(condition.toString(), params);
	}
	@Override
	public BOCsfSrvServiceParamBean[] getServiceParamByCode(String code) throws Exception {
		StringBuilder condition = new StringBuilder(" 1 = 1 ");
		condition.append(" and SERVICE_CODE in ( :code )");
		Map params = new HashMap();
		params.put("code", code);
		return BOCsfSrvServiceParamEngine.getBeans(condition.toString(), params);
	}
	@Override
	public BOCsfRegisterByCodeInfoBean[] getRegisterByCode(String code) throws Exception {
		StringBuilder condition = new StringBuilder(" 1 = 1 ");
		condition.append(" and SERVICE_CODE in ( :code )");
		Map params = new HashMap();
		params.put("code", code);
		return BOCsfRegisterByCodeInfoEngine.getBeans(condition.toString(), params);
	}
	
	/**
	 * Walks one level of the JSON parameter tree in order. For each node it appends an element
	 * named after its paramKey with a type attribute, and creates a param bean whose
	 * parentParamKey is the enclosing paramId as text. Only java.util.Map and java.util.List nodes
	 * recurse into their "children" before the element is closed, so the returned list is in
	 * pre-order: a Map node, then all its descendants. Null or empty input appends nothing and
	 * returns an empty list.
	 */
	private List<BOCsfSrvServiceParamBean> buildParamXml(StringBuilder xml, List<Map> childrens, String csfCode, Long paramId, String paramInout) throws Exception {
		List<BOCsfSrvServiceParamBean> retList = new ArrayList<BOCsfSrvServiceParamBean>();
		if (CollectionUtils.isNotEmpty(childrens)) {
			for (Map children : childrens) {
				String _paramKey = (String) children.get("paramKey");
				String _paramName = (String) children.get("paramName");
				String _paramType = (String) children.get("paramType");
				xml.append("<"+ StringEscapeUtils.escapeXml(_paramKey) +" type='"+ StringEscapeUtils.escapeXml(_paramType) +"'>");
				BOCsfSrvServiceParamBean csfSrvServiceParamBean = new BOCsfSrvServiceParamBean();
				// Each node takes a fresh id now, because its children need it as their parent key
				// before anything is saved.
				Long subParamId = BOCsfSrvServiceParamEngine.getNewId().longValue();
				csfSrvServiceParamBean.setParamId(subParamId);
				csfSrvServiceParamBean.setParentParamKey(String.valueOf(paramId));
				csfSrvServiceParamBean.setServiceCode(csfCode);
				csfSrvServiceParamBean.setParamInout(paramInout);
				csfSrvServiceParamBean.setParamKey(_paramKey);
				csfSrvServiceParamBean.setParamName(_paramName);
				csfSrvServiceParamBean.setParamType(_paramType);
				csfSrvServiceParamBean.setStatus("U");
				csfSrvServiceParamBean.setVersion("1.0");
				// Siblings all get paramIndex 0; their order is kept only by list and XML
				// position.
				csfSrvServiceParamBean.setParamIndex(0L);
				retList.add(csfSrvServiceParamBean);
				if ("java.util.Map".equals(_paramType) || "java.util.List".equals(_paramType)) {
					List<Map> _childrens = JSONObject.parseArray(ObjectUtils.getStringByObj(children.get("children")), Map.class);
					List<BOCsfSrvServiceParamBean> subList = buildParamXml(xml, _childrens, csfCode, subParamId, paramInout);
					retList.addAll(subList);
				}
				xml.append("</"+ StringEscapeUtils.escapeXml(_paramKey) +">");
			}
		}
		return retList;
	}

	@Override
	public void saveVoidDomainService(String domainCode, String csfCode, String classInterfaceCode, String inOutParam) throws Exception {
		// Expects a JSON array of top-level nodes whose paramKey is "return" or "inparam", the
		// shape getCsfSrvServiceParamFormat produces; nodes with any other key are skipped. If the
		// array is empty, nothing is deleted or saved. delVoidDomainService reports a missing code
		// through its returned map rather than throwing, so a first save of a new code carries on.
		List<Map> inoutParamList = JSONObject.parseArray(inOutParam, Map.class);
		if(CollectionUtils.isNotEmpty(inoutParamList)) {
			// rows BMG already holds for the code are replaced
			delVoidDomainService(csfCode);
			// 服务信息
			BOCsfSrvServiceInfoBean srvServiceInfoBean = new BOCsfSrvServiceInfoBean();
			srvServiceInfoBean.setCenterCode("soa");
			srvServiceInfoBean.setServiceCode(csfCode);
			srvServiceInfoBean.setSrvInterface(classInterfaceCode);
			srvServiceInfoBean.setRelatedTemplateTag(csfCode);
			srvServiceInfoBean.setSrvImplClass(null);
			srvServiceInfoBean.setSrvMethod("executeProcess");
			srvServiceInfoBean.setServiceName("executeProcess");
			srvServiceInfoBean.setProtocol("remote");
			srvServiceInfoBean.setCreateDate(new Timestamp(new Date().getTime()));
			srvServiceInfoBean.setStatus("P");
			srvServiceInfoBean.setVersion("1.0");
			
			// 服务参数信息
			List<BOCsfSrvServiceParamBean> csfSrvServiceParamBeans = new ArrayList<BOCsfSrvServiceParamBean>();
		
			// The XML declares GBK encoding and is stored as text in the register row's
			// xmlContent1; the interface attribute keeps a space on each side of the escaped
			// interface name.
			StringBuilder xml = new StringBuilder();
			xml.append("<?xml version=\"1.0\" encoding=\"GBK\"?>");
			xml.append("<method name=\"executeProcess\" interface=\" "+ StringEscapeUtils.escapeXml(classInterfaceCode) +" \" signature=\"\" desc=\"\" impCLass=\"\" extendType=\"1\">");
			for (Map inoutParam : inoutParamList) {
				String paramKey = (String)inoutParam.get("paramKey");
				if ("return".equals(paramKey)) {
					//out
					List<Map> childrens = JSONObject.parseArray(ObjectUtils.getStringByObj(inoutParam.get("children")), Map.class);
					// 入库参数csf_srv_service_param、信息csf_srv_service_info
					BOCsfSrvServiceParamBean csfSrvServiceParamBean = new BOCsfSrvServiceParamBean();
					// The output side always gets a Map root keyed OUTDATA with no parent, even
					// when the return node has no children.
					Long paramId = BOCsfSrvServiceParamEngine.getNewId().longValue();
					csfSrvServiceParamBean.setParamId(paramId);
					csfSrvServiceParamBean.setServiceCode(csfCode);
					csfSrvServiceParamBean.setParamInout("OUT");
					csfSrvServiceParamBean.setParamKey("OUTDATA");
					csfSrvServiceParamBean.setParamName("OUTDATA");
					csfSrvServiceParamBean.setParamType("java.util.Map");
					csfSrvServiceParamBean.setStatus("U");
					csfSrvServiceParamBean.setVersion("1.0");
					csfSrvServiceParamBean.setParamIndex(0L);
					
					csfSrvServiceParamBeans.add(csfSrvServiceParamBean);
					// No return children means a void method: the XML gets a void return and
					// srvReturn stays null, but the OUTDATA row is still saved.
					if (CollectionUtils.isEmpty(childrens)) {
						xml.append("<return type=\"void\"></return>");
						srvServiceInfoBean.setSrvReturn(null);
						continue;
					}
					// Only the first child of the return node is used and any further children are
					// ignored. It becomes a row under OUTDATA, and its own children are built
					// beneath it whatever its declared type.
					Map retFirstChild = childrens.get(0);
					String _paramName = (String) retFirstChild.get("paramName");
					String _paramKey = (String) retFirstChild.get("paramKey");
					String _paramType = (String) retFirstChild.get("paramType");
					
					// 子参数
					BOCsfSrvServiceParamBean csfSrvServiceParamBean_sub = new BOCsfSrvServiceParamBean();
					Long subParamId = BOCsfSrvServiceParamEngine.getNewId().longValue();
					csfSrvServiceParamBean_sub.setParamId(subParamId);
					csfSrvServiceParamBean_sub.setParentParamKey(String.valueOf(paramId));
					csfSrvServiceParamBean_sub.setServiceCode(csfCode);
					csfSrvServiceParamBean_sub.setParamInout("OUT");
					csfSrvServiceParamBean_sub.setParamKey(_paramKey);
					csfSrvServiceParamBean_sub.setParamName(_paramName);
					csfSrvServiceParamBean_sub.setParamType(_paramType);
					csfSrvServiceParamBean_sub.setStatus("U");
					csfSrvServiceParamBean_sub.setVersion("1.0");
					csfSrvServiceParamBean_sub.setParamIndex(0L);
					csfSrvServiceParamBeans.add(csfSrvServiceParamBean_sub);
					
					xml.append("<return type=\""+ StringEscapeUtils.escapeXml(_paramType) +"\">");
					
					List<Map> _childrens = JSONObject.parseArray(ObjectUtils.getStringByObj(retFirstChild.get("children")), Map.class);
					List<BOCsfSrvServiceParamBean> subParams = buildParamXml(xml, _childrens, csfCode, subParamId, "OUT");
					csfSrvServiceParamBeans.addAll(subParams);
					
					xml.append("</return>");
					// srvReturn is recorded as java.util.Map regardless of the first child's
					// declared type.
					srvServiceInfoBean.setSrvReturn("java.util.Map");
					
				} else if ("inparam".equals(paramKey)) {
					//in
					xml.append("<inparam>");
					List<Map> childrens = JSONObject.parseArray(ObjectUtils.getStringByObj(inoutParam.get("children")), Map.class);
					//parameters
					BOCsfSrvServiceParamBean parameters = new BOCsfSrvServiceParamBean();
					Long parametersId = BOCsfSrvServiceParamEngine.getNewId().longValue();
					parameters.setParamId(parametersId);
					parameters.setServiceCode(csfCode);
					parameters.setParamInout("IN");
					parameters.setParamKey("parameters");
					parameters.setParamName("parameters");
					parameters.setParamType("java.util.Map"); 
					parameters.setStatus("U");
					parameters.setVersion("1.0");
					parameters.setParamIndex(0L);
					csfSrvServiceParamBeans.add(parameters);
					
				    //input
					BOCsfSrvServiceParamBean input = new BOCsfSrvServiceParamBean();
					Long inputId = BOCsfSrvServiceParamEngine.getNewId().longValue();
					input.setParamId(inputId);
					input.setParentParamKey(String.valueOf(parametersId));
					input.setServiceCode(csfCode);
					input.setParamInout("IN");
					input.setParamKey("input");
					input.setParamName("input");
					input.setParamType("java.util.Map"); 
					input.setStatus("U");
					input.setVersion("1.0");
					input.setParamIndex(0L);
					csfSrvServiceParamBeans.add(input);
					
				    //templateTag
					BOCsfSrvServiceParamBean templateTag = new BOCsfSrvServiceParamBean();
					Long templateTagId = BOCsfSrvServiceParamEngine.getNewId().longValue();
					templateTag.setParamId(templateTagId);
					templateTag.setServiceCode(csfCode);
					templateTag.setParamInout("IN");
					templateTag.setParamKey("templateTag");
					templateTag.setParamName("templateTag");
					templateTag.setParamType("java.lang.String"); 
					templateTag.setStatus("U");
					templateTag.setVersion("1.0");
					templateTag.setParamIndex(1L);
					csfSrvServiceParamBeans.add(templateTag);
					
					// With no children the input element is marked void, but the parameters, input
					// and templateTag rows are still saved.
					if (CollectionUtils.isEmpty(childrens)) {
						xml.append("<input type=\"void\">");
					} else {
						xml.append("<input type=\"java.util.Map\">");
						List<BOCsfSrvServiceParamBean> params = buildParamXml(xml, childrens, csfCode, inputId, "IN");
						csfSrvServiceParamBeans.addAll(params);
					}
					xml.append("</input>");
					xml.append("</inparam>");
				}
			}
			xml.append("</method>");
			
			//规约服务入库
			BOCsfRegisterByCodeInfoBean boCsfRegisterByCodeInfoBean = new BOCsfRegisterByCodeInfoBean();
			// Saves run register row first, then service info, then params; service info gets its
			// id inside saveCsfSrvServiceInfoBean, while the param beans already carry theirs.
			boCsfRegisterByCodeInfoBean.setServiceCode(csfCode);
			boCsfRegisterByCodeInfoBean.setXmlContent1(xml.toString());
			saveCsfRegisterByCodeInfo(boCsfRegisterByCodeInfoBean);
			
			// 服务注册入库csf_srv_service_info
			saveCsfSrvServiceInfoBean(srvServiceInfoBean);
			// 参数组装、入库
			if (CollectionUtils.isNotEmpty(csfSrvServiceParamBeans)) {
				saveBatchCsfSrvServiceParamBean(csfSrvServiceParamBeans.toArray(new BOCsfSrvServiceParamBean[0]));
			}
		}
	}

	@Override
	public Map saveDomainService(String code, String version, String methodCode, String interfaceCode,
			 String classCode, String inParam, String outParam) throws Exception {
		// A code is accepted only when none of the three tables holds a row for it; otherwise the
		// call returns RESULT_CODE 0 with a message and writes nothing.
		BOCsfRegisterByCodeInfoBean[] registerByCode = getRegisterByCode(code);
		BOCsfSrvServiceInfoBean[] serviceInfoByCode = getServiceInfoByCode(code);
		BOCsfSrvServiceParamBean[] serviceParamByCode = getServiceParamByCode(code);
		if (registerByCode.length == 0 && serviceInfoByCode.length == 0 && serviceParamByCode.length == 0) {
			// Unlike saveVoidDomainService, this XML declares UTF-8 and sets implClass from
			// classCode.
			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<method name=\""+ StringEscapeUtils.escapeXml(methodCode) +"\" interface=\""+ StringEscapeUtils.escapeXml(interfaceCode) +"\" implClass=\""+ StringEscapeUtils.escapeXml(classCode) +"\" extendType=\"\" desc=\"\" signature=\"\">"
					+ "<inparam>\n"
					  + "<input type=\"java.util.Map\">\n";
			int size = 0;
			// inParam is a comma-separated list of "type name" pairs. For "java.lang.String name,
			// int age" the loop builds IN rows name:java.lang.String and age:int, plus one
			// self-closing element per pair. The array has one slot more than the pairs, so the
			// single output row fits after them.
			String[] params = inParam.split(",");
			BOCsfSrvServiceParamBean [] ins = new BOCsfSrvServiceParamBean[params.length+1];
			boolean flag = true;
			if (StringUtils.isNotEmpty(inParam)) {
				for (String param : params) {
					String[] p = param.trim().split(" ");
					// A pair without both parts stops the call with RESULT_CODE 0 before any row
					// is written, so partly parsed input leaves the tables untouched.
					if (p.length < 2) {
						Map retMap = new HashMap();
						retMap.put("RESULT_CODE", "0");
						retMap.put("RESULT_MSG", "输入参数不符合规范");
						return retMap;
					}
					// flag stays true only when neither input nor output produced a row, and that
					// later skips the param batch.
					flag = false;
					BOCsfSrvServiceParamBean in  = new BOCsfSrvServiceParamBean();
					in.setServiceCode(code);
					in.setParamInout("IN");
					in.setParamName(p[1]);
					in.setParamKey(p[1]);
					in.setParamType(p[0]);
					xml = xml+ "<"+ StringEscapeUtils.escapeXml(p[1]) +" type=\""+ StringEscapeUtils.escapeXml(p[0]) +"\" desc=\"\"/>";
					// These beans carry no paramId; saveBatchCsfSrvServiceParamBean assigns one to
					// each bean whose getParamId() is not positive.
					ins[size++] = in;
				}
			}
			xml = xml + "</input>\n</inparam>\n";
			if (StringUtils.isNotEmpty(outParam)) {
				flag = false;
				BOCsfSrvServiceParamBean out  = new BOCsfSrvServiceParamBean();
				out.setServiceCode(code);
				out.setParamInout("OUT");
				// outParam uses the same "type name" format as a single input pair; the first
				// part, the type, is also stored as srvReturn below.
				String[] split = outParam.split(" ");
				if (split.length < 2) {
					Map retMap = new HashMap();
					retMap.put("RESULT_CODE", "0");
					retMap.put("RESULT_MSG", "输出参数不符合规范");
					return retMap;
				}
				out.setParamName(split[1]);
				out.setParamKey(split[1]);
				out.setParamType(split[0]);
				// The return element records only the type; the output name is kept just in the
				// param row.
				xml = xml +" <return type=\""+ StringEscapeUtils.escapeXml(split[0]) +"\"/>\n";
				ins[size++] = out;
			}
			xml = xml + "</method>";
			
			BOCsfSrvServiceInfoBean srvServiceInfoBean = new BOCsfSrvServiceInfoBean();
			srvServiceInfoBean.setServiceCode(code);
			srvServiceInfoBean.setSrvInterface(interfaceCode);
			srvServiceInfoBean.setSrvImplClass(classCode);
			srvServiceInfoBean.setSrvMethod(methodCode);
			srvServiceInfoBean.setCreateDate(new Timestamp(new Date().getTime()));
			if (StringUtils.isNotEmpty(outParam)) {
				String[] split = outParam.split(" ");
				srvServiceInfoBean.setSrvReturn(split[0]);
			}
			srvServiceInfoBean.setStatus("P");
			srvServiceInfoBean.setVersion(version);
			
			BOCsfRegisterByCodeInfoBean boCsfRegisterByCodeInfoBean = new BOCsfRegisterByCodeInfoBean();
			boCsfRegisterByCodeInfoBean.setServiceCode(code);
			boCsfRegisterByCodeInfoBean.setXmlContent1(xml);
			// Writes go through the IBmgSV obtained from ServiceFactory rather than through this
			// object directly, in the order service info, params, register row.
			IBmgSV bmgSV = (IBmgSV)ServiceFactory.getService(IBmgSV.class);
			bmgSV.saveCsfSrvServiceInfoBean(srvServiceInfoBean);
			if (!flag) {
				// ArrayUtils.subarray drops the unused trailing slots, so only the filled beans
				// are saved; for example, two inputs and no output give size 2 out of 3 slots.
				bmgSV.saveBatchCsfSrvServiceParamBean((BOCsfSrvServiceParamBean[]) ArrayUtils.subarray(ins, 0, size));
			}
			bmgSV.saveCsfRegisterByCodeInfo(boCsfRegisterByCodeInfoBean);

			// RESULT_CODE is "1" on success and "0" on every refusal, as in delVoidDomainService.
			Map retMap = new HashMap();
			retMap.put("RESULT_CODE", "1");
			retMap.put("RESULT_MSG", "存储成功");
			return retMap;
		} else {
			Map retMap = new HashMap();
			retMap.put("RESULT_CODE", "0");
			retMap.put("RESULT_MSG", "code已存在");
			return retMap;
		}
	}
	
	@Override
	public Map delVoidDomainService(String code) throws Exception {
		Map retMap = new HashMap();
		try {
			BOCsfSrvServiceParamBean[] serviceParamByCode = getServiceParamByCode(code);
			if (ArrayUtils.isEmpty(serviceParamByCode)) {
				retMap.put("RESULT_CODE", "0");
				retMap.put("RESULT_MSG", " 该虚服务参数数据："+ "<" + code + ">" + "不存在，请确认！");
				return retMap;
			}
			BOCsfSrvServiceInfoBean[] serviceInfoByCode = getServiceInfoByCode(code);
			if (ArrayUtils.isEmpty(serviceInfoByCode)) {
				retMap.put("RESULT_CODE", "0");
				retMap.put("RESULT_MSG", " 该虚服务数据："+ "<" + code + ">" + "不存在，请确认！");
				return retMap;
			}
			BOCsfRegisterByCodeInfoBean[] registerByCode = getRegisterByCode(code);
			if (ArrayUtils.isEmpty(registerByCode)) {
				retMap.put("RESULT_CODE", "0");
				retMap.put("RESULT_MSG", " 该虚服务注册数据："+ "<" + code + ">" + "不存在，请确认！");
				return retMap;
			}
			// Deletion marks each bean and then saves it through the same save methods; these
			// beans already have positive ids, so no new id is drawn. Every param row is removed,
			// but only the first service-info row and the first register row.
			for (BOCsfSrvServiceParamBean bean : serviceParamByCode) {
				bean.delete();
			}
			saveBatchCsfSrvServiceParamBean(serviceParamByCode);
			//服务注册信息删除
			serviceInfoByCode[0].delete();
			saveCsfSrvServiceInfoBean(serviceInfoByCode[0]);
			//规约注册信息删除
			registerByCode[0].delete();
			saveCsfRegisterByCodeInfo(registerByCode[0]);
			retMap.put("RESULT_CODE", "1");
			retMap.put("RESULT_MSG", "删除成功");
			return retMap;
		} catch (Exception e) {
			retMap.put("RESULT_CODE", "0");
			retMap.put("RESULT_MSG", e.getMessage());
			return retMap;
		}
	}
	
	/**
	 * 递归获取子参数信息
	 */
	private JSONArray getChildrenParam(long paramId, String inout, List<BOCsfSrvServiceParamBean> paramBeans) {
		// Returns, in stored order, every row of the given direction whose parent is paramId, each
		// with its own children nested recursively. A blank or "-1" parentParamKey counts as
		// parent 0, so a call with 0 yields the roots.
		JSONArray retJsonArr = new JSONArray();
		for (BOCsfSrvServiceParamBean paramBean : paramBeans) {
			// At the top level of the OUT side, a root row keyed "return" is treated as a wrapper.
			// The method immediately returns that row's children instead, dropping any roots
			// already collected. A root keyed OUTDATA, as saveVoidDomainService writes, is not
			// unwrapped here.
			if ("OUT".equalsIgnoreCase(inout) && "return".equals(paramBean.getParamKey())) {
				if ((StringUtils.isBlank(paramBean.getParentParamKey()) || "-1".equals(paramBean.getParentParamKey())) && paramId <= 0L) {
					return getChildrenParam(paramBean.getParamId(), inout, paramBeans);
				}
			}
			String parentParamKey = paramBean.getParentParamKey();
			if (StringUtils.isBlank(paramBean.getParentParamKey()) || "-1".equals(paramBean.getParentParamKey())) {
				parentParamKey = "0";
			}
			// The parent comparison is on text: a parent id 42 matches parentParamKey "42". inout
			// is compared case-sensitively against paramInout here, although the return check
			// above ignores case.
			if (Long.valueOf(paramId).toString().equals(parentParamKey) && inout.equals(paramBean.getParamInout())) {
				JSONObject param = new JSONObject();
				param.put("paramType", paramBean.getParamType());
				param.put("paramKey", paramBean.getParamKey());
				param.put("paramName", paramBean.getParamName());
				//获取子参数递归
				JSONArray children = getChildrenParam(paramBean.getParamId(), inout, paramBeans);
				if (children.size() == 0) {
					param.put("children", new JSONArray());
				} else {
					param.put("children", children);
				}
				retJsonArr.add(param);
			}
		}
		return retJsonArr;
	}
	
	public JSONArray getCsfSrvServiceParamFormat(List<BOCsfSrvServiceParamBean> paramBeans) throws Exception {
		// Produces the two-node array [inparam, return] that saveVoidDomainService accepts. Each
		// node has an empty type and name, and its children are built by getChildrenParam from
		// root 0. An empty or null list gives an empty array rather than two empty nodes.
		JSONArray paramsArr = new JSONArray();
		if (CollectionUtils.isNotEmpty(paramBeans)) {
			//最外层封装 数据参数 inparam
			JSONObject inParam = new JSONObject();
			inParam.put("paramType", "");
			inParam.put("paramKey", "inparam");
			inParam.put("paramName", "");
   
			//传入子参数
			JSONArray inputChildren = getChildrenParam(0L, "IN", paramBeans);
			if (inputChildren.size() == 0) {
				inParam.put("children", new JSONArray());
			} else {
				inParam.put("children", inputChildren);
			}
			paramsArr.add(inParam);
			
			//最外层封装 数据参数 return
			JSONObject outParam = new JSONObject();
			outParam.put("paramType", "");
			outParam.put("paramKey", "return");
			outParam.put("paramName", "");
			 
			//方法返回参数
			JSONArray retrunChildren = getChildrenParam(0L, "OUT", paramBeans);
			if (retrunChildren.size() == 0) {
				outParam.put("children", new JSONArray());
			} else {
				outParam.put("children", retrunChildren);
			}
			paramsArr.add(outParam);
		}
		return paramsArr;
	}
	
	public Map getAllCsfSrvServiceParam(List<String> serviceCodeList) throws Exception {
		Map<String, JSONArray> _paramMap = new HashMap<String, JSONArray>();
		
		// Codes are queried 50 at a time, so each IN list has at most 50 placeholders. For
		// example, 120 codes give index 3 and sublists [0,50), [50,100) and [100,120). An empty
		// list runs no query and returns an empty map.
		int size = serviceCodeList.size();
		int index = 0;
		if(size % 50 == 0) {
			index = size / 50;
		} else {
			index = size / 50 + 1;
		}
		List<BOCsfSrvServiceParamBean> allBeans = new ArrayList<BOCsfSrvServiceParamBean>();
		for (int i=0; i<index; i++) {
			List<String> serviceCodes = serviceCodeList.subList(i*50, (i+1)*50 > size ? size : (i+1)*50);

			StringBuilder condition = new StringBuilder(" 1 = 1 ");
			condition.append(" and SERVICE_CODE in ( ");
			Map params = new HashMap();
			for (int j=0; j<serviceCodes.size(); j++) {
				if (j==0) {
					condition.append(" :code"+ j +" ");
				} else {
					condition.append(", :code"+ j +" ");
				}
				params.put("code" + j, serviceCodes.get(j));
			}
			condition.append(" ) ");

			BOCsfSrvServiceParamBean[] beans = BOCsfSrvServiceParamEngine.getBeans(condition.toString(), params);
			allBeans.addAll(Arrays.asList(beans));
		}
		
		if (CollectionUtils.isNotEmpty(allBeans)) {
			Map<String, List<BOCsfSrvServiceParamBean>> paramsMap = new HashMap<String, List<BOCsfSrvServiceParamBean>>();
			//获取外层参数code
			Set<String> codeSet = new HashSet<String>();
			// Beans are grouped by service code with a nested scan, so the cost grows with codes
			// times rows; a code with no param rows gets no key in the result.
			for (BOCsfSrvServiceParamBean bean : allBeans) {
				codeSet.add(bean.getServiceCode());
			}
			//获取service下所有key
			for (String serviceCode : codeSet) {
				List<BOCsfSrvServiceParamBean> paramBean = new ArrayList<BOCsfSrvServiceParamBean>();
				for (BOCsfSrvServiceParamBean bean : allBeans) {
					//组装结果集
					if (serviceCode.equals(bean.getServiceCode())) {
						paramBean.add(bean);
					}
				}
				//装配结果到map
				paramsMap.put(serviceCode, paramBean);
			}
			for (String codeKey : paramsMap.keySet()) {
				List<BOCsfSrvServiceParamBean> paramBeans = paramsMap.get(codeKey);
				JSONArray paramsArr = getCsfSrvServiceParamFormat(paramBeans);
				_paramMap.put(codeKey, paramsArr);
			}
		}
		return _paramMap;
	}

	@Override
	public List<Map> getCsfSrvServiceInfo() throws Exception {
		StringBuffer condition = new StringBuffer(" 1=1 ");
        Map<String, String> params = new HashMap<String, String>();
        // Only services with status U are listed; the rows the save methods here create carry
        // status P, so they are not included while that status stands.
        condition.append(" and ").append("STATUS").append(" = :status");
        params.put("status", "U");
		BOCsfSrvServiceInfoBean[] beans = BOCsfSrvServiceInfoEngine.getBeans(condition.toString(), params);
		List<Map> retlist = new ArrayList<>();
		List<String> serviceCodeList = new ArrayList<>();
		if (ArrayUtils.isNotEmpty(beans)) {
			for (BOCsfSrvServiceInfoBean bean : beans) {
				serviceCodeList.add(bean.getServiceCode());
			}
			Map paramMap = this.getAllCsfSrvServiceParam(serviceCodeList);
			for (BOCsfSrvServiceInfoBean bean : beans) {
				// A service with no param rows has no map entry, so parameters is null and
				// INOUT_MAP_KEY falls back to the string "[]". Otherwise it holds the JSON text
				// from getCsfSrvServiceParamFormat.
				JSONArray parameters = (JSONArray)paramMap.get(bean.getServiceCode());
				Map map = new HashMap();
				 map.put("serviceCode", bean.getServiceCode());
		         map.put("centerCode", bean.getCenterCode());
		         map.put("serviceName", bean.getServiceName());
		         map.put("srvInterface", bean.getSrvInterface());
		         map.put("srvReturn", bean.getSrvReturn());
		         map.put("srvMethod", bean.getSrvMethod());
		         map.put("INOUT_MAP_KEY", parameters == null ? "[]" : parameters.toJSONString());
		         retlist.add(map);
			}
		}
		return retlist;
	}
	
}
