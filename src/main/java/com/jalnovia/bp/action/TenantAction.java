/*
 * Web action handlers for tenant management. Each public method reads request parameters, copies
 * them into a Map under the key names the tenant service expects, calls one service method and
 * writes the returned Map to the client as JSON through HttpUtils.showMapToJson. List endpoints
 * first turn page and pageSize into start and end row bounds with PageUtil. A few handlers do more
 * work here: one stores uploaded files on an FTP server, one checks for or streams SDK packages
 * over FTP, one builds a zip in memory, and two call separate security services for user-to-tenant
 * queries and binding. Handlers that record who acted take the operator id from
 * WebAppSessionManager.
 */
package com.jalnovia.bp.action;

import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.action.BaseAction;
import com.ai.common.ivalues.IBOBsStaticDataValue;
import com.ai.common.util.StaticDataUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.bp.components.filemgr.service.MemoryFile;
import com.jalnovia.bp.service.interfaces.ITenantSV;
import com.jalnovia.bp.utils.HttpUtils;
import com.jalnovia.bp.utils.ObjectUtils;
import com.jalnovia.bp.utils.PageUtil;
import com.jalnovia.bp.utils.PartTool;
import com.jalnovia.bp.utils.ftp.FtpUtil;
import com.jalnovia.uspa.common.utils.WebAppSessionManager;
import com.jalnovia.uspa.components.tenantMgr.service.interfaces.ISECTenantOperateSV;
import com.jalnovia.uspa.components.tenantMgr.service.interfaces.ISECTenantQuerySV;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.util.IOUtils;
import org.springframework.util.CollectionUtils;

/**
 * Every handler takes the servlet request and response and returns void, so its result reaches the
 * client only through what it writes to the response.
 */
public class TenantAction extends BaseAction{
	/**
	 * Looked up once per action instance through ServiceFactory and shared by the handlers that
	 * delegate to the tenant service; the user-query and approval-binding paths fetch other
	 * services on each call instead.
	 */
	private ITenantSV tenantSV = (ITenantSV) ServiceFactory.getService(ITenantSV.class);

	/**
	 * Returns one page of the abilities linked to a tenant, optionally filtered by a search
	 * string.
	 */
	public void getTenantAbility(HttpServletRequest request ,
								 HttpServletResponse response) throws Exception {

		Map input = new HashMap();
		int curPage = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "page"));
		int pageSize = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "pageSize"));
		// PageUtil converts page and pageSize into row bounds, read back under X_START and X_END
		// and forwarded under the same keys; other list handlers forward the same bounds under
		// different key names, so each must match what its service method reads.
		Map<String,Integer> pageMap = PageUtil.getStartAndEnd(curPage,pageSize);
		
		int startNum = pageMap.get("X_START");
		int endNum = pageMap.get("X_END");
		input.put("X_START", startNum );
		input.put("X_END", endNum );
		
		// TENANT_ID is forwarded here as a String, while most other handlers convert it to Long
		// first.
		final String tenantId = HttpUtil.getParameter(request, "TENANT_ID");
		input.put("TENANT_ID", tenantId );
		// search is read with request.getParameter rather than HttpUtil, and may be null when the
		// client omits it.
		input.put("SEARCH", request.getParameter("search"));
		Map retMap = tenantSV.getTenantAbility(input);
		HttpUtils.showMapToJson(response, retMap);

	}

	public void getTenantCharList(HttpServletRequest request ,
						  HttpServletResponse response) throws Exception {

		// The tenant id is converted with ObjectUtils.getLongByObj before it goes into the service
		// input.
		final Long tenantId = ObjectUtils.getLongByObj(request.getParameter("TENANT_ID"));
		Map input = new HashMap();
		input.put("TENANT_ID", tenantId);
		Map retMap = tenantSV.getTenantCharList(input);
		HttpUtils.showMapToJson(response, retMap);

	}
	
	/**
	 * 保存租户与能力的关联关系
	 */
	public void saveTenantAbilityBiz(HttpServletRequest request ,
			 HttpServletResponse response) throws Exception
	{
		// Ids go through ObjectUtils conversion, while BIZ_CODE and ACTIVE_LIST below stay raw
		// request strings.
		Long tenantId = ObjectUtils.getLongByObj(request.getParameter("TENANT_ID"));
		Long abilityId = ObjectUtils.getLongByObj(request.getParameter("ABILITY_ID"));
		String tenantCode = ObjectUtils.getStringByObj(request.getParameter("TENANT_CODE"));
		String abilityCode = ObjectUtils.getStringByObj(request.getParameter("ABILITY_CODE"));

		Long bizId = ObjectUtils.getLongByObj(request.getParameter("BIZ_ID"));
		String bizCode = request.getParameter("BIZ_CODE");

		// ACTIVE_LIST is forwarded as the unparsed request text; any decoding of its contents
		// happens in the service.
		String activeList = request.getParameter("ACTIVE_LIST");
		Map param = new HashMap();
		param.put("TENANT_ID", tenantId);
		param.put("ABILITY_ID", abilityId);
		param.put("TENANT_CODE", tenantCode);
		param.put("ABILITY_CODE", abilityCode);

		param.put("BIZ_ID", bizId);
		param.put("BIZ_CODE", bizCode);

		param.put("ACTIVE_LIST", activeList);


		Map ret =  tenantSV.saveTenantAbilityBiz(param);


		HttpUtils.showMapToJson(response, ret);
	}

	/**
	 * 根据具体的能力ID，查询绑定数据表列表
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void getTenantAbilityBmnTable(HttpServletRequest request ,
			 			HttpServletResponse response) throws Exception
	{

		// Tenant id, ability id and the tenant-ability link id are all forwarded so the service
		// can select the bound tables.
		Long tenantId = ObjectUtils.getLongByObj(request.getParameter("TENANT_ID"));
		Long abilityId = ObjectUtils.getLongByObj(request.getParameter("ABILITY_ID"));
		Long tenantAbilityId = ObjectUtils.getLongByObj(request.getParameter("TENANT_ABILITY_ID"));
		Map param = new HashMap();
		param.put("TENANT_ID", tenantId);
		param.put("ABILITY_ID", abilityId);
		param.put("TENANT_ABILITY_ID", tenantAbilityId);


		Map ret =  tenantSV.getTenantAbilityBmnTable(param);

		HttpUtils.showMapToJson(response, ret);

	}

	//下载租户脚手架
	public void downloadTenantScaffold(HttpServletRequest request ,
			 			HttpServletResponse response) throws Exception
	{

		// Only BIZ_ID is read; the scaffold content is selected by that id alone.
		Long bizId = ObjectUtils.getLongByObj(request.getParameter("BIZ_ID"));

		Map param = new HashMap();
		param.put("BIZ_ID", bizId);


		// The response itself is handed to the service, which writes the download body; unlike the
		// other handlers nothing is written here afterwards.
		tenantSV.downloadTenantScaffold(param,response);

	}
	
	
	
	/**
	 * 获取属于某个租户的，未被领用的能力列表
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void getTenantUnusedAbilityList(HttpServletRequest request ,
			 			HttpServletResponse response) throws Exception {

		// Same parameter handling as getTenantAbility, with the same keys, but routed to the
		// unused-ability query.
		Map input = new HashMap();
		int curPage = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "page"));
		int pageSize = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "pageSize"));
		Map<String,Integer> pageMap = PageUtil.getStartAndEnd(curPage,pageSize);
		
		int startNum = pageMap.get("X_START");
		int endNum = pageMap.get("X_END");
		input.put("X_START", startNum );
		input.put("X_END", endNum );
		
		final String tenantId = HttpUtil.getParameter(request, "TENANT_ID");
		input.put("TENANT_ID", tenantId );
		input.put("SEARCH", request.getParameter("search"));
		Map rsp = tenantSV.getTenantUnusedAbilityList(input);
		HttpUtils.showMapToJson(response, rsp);

	}

	/**
	 * 获取与租户、能力和业务标识关联的扩展信息
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void getTenantAbilityExtensionList(HttpServletRequest request ,
			 			HttpServletResponse response) throws Exception
	{
			// Ability, tenant and business identifier ids are converted to Long and forwarded
			// together.
			Long tenantId = ObjectUtils.getLongByObj(request.getParameter("TENANT_ID"));
			Long abilityId = ObjectUtils.getLongByObj(request.getParameter("ABILITY_ID"));
			Long bizId = ObjectUtils.getLongByObj(request.getParameter("BIZ_ID"));
			Map input = new HashMap();
			input.put("TENANT_ID", tenantId );
			input.put("ABILITY_ID", abilityId );
			input.put("BIZ_ID", bizId );
			Map rsp = tenantSV.getTenantAbilityExtensionList(input);
			HttpUtils.showMapToJson(response, rsp);
	}
	
	/**
	 * 上传租户能力的自定义扩展点包.
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void uploadTenantCustomJarTemp(HttpServletRequest request ,HttpServletResponse response) throws Exception
	{
	    // The multipart check runs before the try block, so a non-multipart request fails with an
	    // unwrapped IllegalArgumentException rather than the RuntimeException used below.
	    if (!ServletFileUpload.isMultipartContent(request))
	    {
	        throw new IllegalArgumentException("Request is not multipart, please 'multipart/form-data' enctype for your form.");  
	    }  
	  
	    // A DiskFileItemFactory with default settings decides whether each part is held in memory
	    // or spooled to a temporary file.
	    ServletFileUpload uploadHandler = new ServletFileUpload(new DiskFileItemFactory()); 
        response.setContentType("application/json");  
        JSONArray attachMentArray = new JSONArray();  
	    try 
	    {  
	    	
	        // Parsing reads the request body, so the request cannot be parsed again later in this
	        // call.
	        List<FileItem> items = uploadHandler.parseRequest(request);  
	        FtpUtil resFtpUtil = null;
	        // The FTP helper is created only when the request has at least one part; with no parts
	        // the loop below never runs, so the null helper is never used.
	        if(items.size()>0)
	        {
	        	//创建资源操作FTP
	        	resFtpUtil = new FtpUtil("CUSTOM_PACKAGE_PATH");
	        	// The home prefix is cut off the current directory to get a relative path, then
	        	// /tmp is appended; for example home /data and cwd /data/pkg give /pkg/tmp.
	        	resFtpUtil.changeWorkingDirectory(resFtpUtil.cwd.substring(resFtpUtil.home.length())+"/tmp");
	        }
	        for (FileItem item : items) 
	        {  
	            // Plain form fields are skipped; only file parts are uploaded.
	            if (!item.isFormField()) 
	            {
	            	// getBaseFileName drops any client-side directory part, so a browser that
	            	// sends a full path still stores the bare file name.
	            	resFtpUtil.upload(getBaseFileName(item.getName()), item.getInputStream());
	            }  
	       }  
	       Map map = new HashMap();
	       map.put("RESULT_CODE", "1");
	       map.put("RESULT_MSG", "文件上传成功！");
	       
	       // The map is serialized with fastjson and parsed back into a JSONObject, which is
	       // printed as {"RESULT_CODE":"1","RESULT_MSG":...}.
	       JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(map));
	       
	       HttpUtils.showInfo(response, jsonObject == null? "":jsonObject.toJSONString());
	       
		} catch (FileUploadException e) 
		{
			// Both catch branches wrap the cause in an unchecked RuntimeException, so a parse or
			// FTP failure propagates to the caller instead of producing a RESULT_CODE response.
			throw new RuntimeException(e);  
		} 
		catch (Exception e) 
		{  
			throw new RuntimeException(e);  
		}
	} 
	
	/**
	 * 将租户自定义的扩展类打成租户为单位的jar包.
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void uploadTenantCustomJar(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

			// FILE_NAMES, TENANT_ABILITY_ID and TENANT_ID are passed as raw strings; splitting the
			// names and converting the ids is left to the service.
			Map param = new HashMap();
			param.put("FILE_NAMES", request.getParameter("FILE_NAMES"));
			param.put("TENANT_ABILITY_ID", request.getParameter("TENANT_ABILITY_ID"));
			param.put("TENANT_ID", request.getParameter("TENANT_ID"));
			
			Map retMap = tenantSV.uploadTenantCustomJar(param);
			HttpUtils.showMapToJson(response, retMap);

	}

	/**
	 * 根据租户、能力删除与租户的绑定关系
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void deleteTenantAbility(HttpServletRequest request ,
			 						HttpServletResponse response) throws Exception {
		
		
		// The link to delete is identified by tenant id and ability id together.
		Long tenantId = ObjectUtils.getLongByObj(request.getParameter("TENANT_ID"));
		Long abilityId = ObjectUtils.getLongByObj(request.getParameter("ABILITY_ID"));
		Map input =new HashMap();
		input.put("TENANT_ID",tenantId);
		input.put("ABILITY_ID",abilityId);
		Map rsp =tenantSV.deleteTenantAbility(input);
		HttpUtils.showMapToJson(response, rsp);

	}
	
	
	/**
	 * 保存租户能力的数据表绑定
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void saveTenantAbilityBmnTable(HttpServletRequest request ,
			 			HttpServletResponse response) throws Exception
	{
		// Long.valueOf throws NumberFormatException on a missing or non-numeric value, so these
		// three ids are mandatory for this handler.
		Long tenantId = Long.valueOf(request.getParameter("TENANT_ID"));
		Long abilityId = Long.valueOf(request.getParameter("ABILITY_ID"));
		Long tenantAbilityId = Long.valueOf(request.getParameter("TENANT_ABILITY_ID"));
		String bizListStr = request.getParameter("BIZ_LIST");
		String dmnTable = request.getParameter("DMN_TABLE");
		// BIZ_LIST is JSON array text; json-lib turns each array element into one Map in the list
		// forwarded below.
		JSONArray bizJson = JSONArray.fromObject(bizListStr);
		List<Map> list = (List)JSONArray.toCollection(bizJson, Map.class);
		Map input = new HashMap();
		input.put("TENANT_ID",tenantId);
		input.put("ABILITY_ID",abilityId); 
		input.put("TENANT_ABILITY_ID",tenantAbilityId); 
		input.put("DMN_TABLE",dmnTable); 
		input.put("BIZ_LIST",list);
		// The service method used is tenantAbilityBindBmnTableNew, which receives the table name
		// and the parsed business list together.
		Map rsp = tenantSV.tenantAbilityBindBmnTableNew(input);
		HttpUtils.showMapToJson(response, rsp);
		
		
	}
	
	/** 查询租户能力业务标识列表. */
	public void getTenantAbilityBizList(HttpServletRequest request,
								   HttpServletResponse response) throws Exception {
		
		// The page bounds go out under X_START and X_END, and the tenant-ability id is forwarded
		// as the raw parameter string.
		int curPage = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "page"));
		int pageSize = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "pageSize"));
		Map<String,Integer> pageMap = PageUtil.getStartAndEnd(curPage,pageSize);
		
		int startNum = pageMap.get("X_START");
		int endNum = pageMap.get("X_END");
		Map input = new HashMap();
		input.put("TENANT_ABILITY_ID", HttpUtil.getParameter(request, "TENANT_ABILITY_ID"));
		input.put("X_START", startNum );
		input.put("X_END", endNum );
		input.put("SEARCH", request.getParameter("search"));
		Map retMap = tenantSV.getTenantAbilityBizList(input);
		HttpUtils.showMapToJson(response, retMap);
		
	}

	
	/**
	 * 编辑业务标识名称、简介
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void updateBizIdentifier(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// BIZ_IDENTIFIER_ID is parsed with Long.valueOf, so a missing or non-numeric id fails with
		// NumberFormatException before the service is called.
		Long bizId = Long.valueOf(request.getParameter("BIZ_IDENTIFIER_ID"));
		String name = request.getParameter("NAME");
		String desc = request.getParameter("DESCRIPTION");
		Map input = new HashMap();
		input.put("BIZ_IDENTIFIER_ID", bizId);
		input.put("NAME", name);
		input.put("DESCRIPTION", desc);
		Map rsp = tenantSV.updateBizIdentifier(input);
		HttpUtils.showMapToJson(response, rsp);

	}

	/**
	 * 根据租户能力关联id查询业务标识最大值
	 * @param request
	 * @param response
	 */
	public void getAutoBizCodeMax(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// The key is camel-case tenantAbilityId and the value stays a string, matching this
		// service method rather than the upper-case keys used elsewhere.
		Map param = new HashMap();
		param.put("tenantAbilityId", request.getParameter("tenantAbilityId"));
		Map result = tenantSV.getAutoBizCodeMax(param);
		HttpUtils.showMapToJson(response, result);

	}

	/**增删改查业务标识*/
	public void operateBizIdentifier(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// The operator id is sent as a String built from the session user id; operType selects the
		// operation and bizInfo is forwarded as raw text for the service to decode.
		Map param = new HashMap();
		param.put("opId", WebAppSessionManager.getUserId() + "");
		param.put("operType", request.getParameter("operType"));
		param.put("bizInfo", request.getParameter("bizInfo"));
		Map result = tenantSV.operateBizIdentifier(param);
		HttpUtils.showMapToJson(response, result);

	}
	
	
	/**
	 * 租户自定义特征的创建和更新
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void operateTenantCharSpec(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// code and type are read through HttpUtil, while name, tenantCharValueSpecs and
		// operateType use request.getParameter directly.
		String tenantCharSpecCode = HttpUtil.getParameter(request, "code");
		String name = request.getParameter("name");
		String type = HttpUtil.getParameter(request, "type");
		String valueList = request.getParameter("tenantCharValueSpecs");
		String operation = request.getParameter("operateType");
		Long specId = ObjectUtils.getLongByObj(request.getParameter("tenantCharSpecId"));
		Map input = new HashMap();
		
		input.put("TENANT_CHAR_SPEC_CODE", tenantCharSpecCode);
		input.put("NAME", name);
		input.put("TYPE", type);
		input.put("SPEC_ID", specId);
		input.put("OPERATION", operation);
		
		// VALUE_LIST is added only when non-empty, so the service sees an absent key rather than
		// an empty string.
		if (StringUtils.isNotEmpty(valueList)) {
			input.put("VALUE_LIST", valueList);
		}
		// OP_ID is stored as the session id object itself here, not converted to a String as in
		// operateBizIdentifier.
		input.put("OP_ID", WebAppSessionManager.getUserId());
		Map rsp = tenantSV.saveTenantCharSpec(input);
		HttpUtils.showMapToJson(response, rsp);

	}
	
	/**
	 * 租户自定义特征的列表查询
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void getTenantCharSpecWithValue(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String codeOrName = request.getParameter("codeOrName");
		String type = HttpUtil.getParameter(request, "type");
		String codeOrNameOfValue = HttpUtil.getParameter(request, "codeOrNameOfValue");
		int curPage = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "page"));
		int pageSize = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "pageSize"));
		Map<String,Integer> pageMap = PageUtil.getStartAndEnd(curPage,pageSize);
		
		int startNum = pageMap.get("X_START");
		int endNum = pageMap.get("X_END");
		
		// This query expects lowercase start and end keys for the row bounds.
		Map input = new HashMap();
		input.put("start", startNum);
		input.put("end", endNum);
		input.put("codeOrName", codeOrName);
		input.put("type", type);
		input.put("codeOrNameOfValue", codeOrNameOfValue);
		Map rsp = tenantSV.getTenantCharSpecWithValue(input);
		HttpUtils.showMapToJson(response, rsp);

	}
	
	
	/**
	 * 租户自定义特征的删除
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void delTenantCharSpec(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// Long.parseLong makes tenantCharSpecId mandatory; a missing or non-numeric value throws
		// NumberFormatException.
		Long tenantCharSpecId = Long.parseLong(HttpUtil.getParameter(request, "tenantCharSpecId"));
		Map rsp = tenantSV.delTenantCharSpecById(tenantCharSpecId);
		HttpUtils.showMapToJson(response, rsp);

	}
	
	/**
	 * 删除租户特征下自定义值
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void delTenantCharSpecValue(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// Both ids are mandatory; note the service takes the spec id first and the value id
		// second, the reverse of the order they are read here.
		Long tenantCharSpecValueId = Long.parseLong(HttpUtil.getParameter(request, "tenantCharSpecValueId"));
		Long tenantCharSpecId = Long.parseLong(HttpUtil.getParameter(request, "tenantCharSpecId"));
		Map rsp = tenantSV.delTenantCharSpecValueById(tenantCharSpecId, tenantCharSpecValueId);
		HttpUtils.showMapToJson(response, rsp);

	}
	
	/**
	 * 修改租户特征规格
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void modTenantCharSpec(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		// The spec id is parsed as a mandatory Long, while type, code and name are forwarded as
		// read.
		Long tenantCharSpecId = Long.parseLong(HttpUtil.getParameter(request, "tenantCharSpecId"));
		String type = HttpUtil.getParameter(request, "type");
		String code = HttpUtil.getParameter(request, "code");
		String name = HttpUtil.getParameter(request, "name");
		
		Map input = new HashMap();
		input.put("tenantCharSpecId", tenantCharSpecId);
		input.put("type", type);
		input.put("code", code);
		input.put("name", name);
		Map rsp = tenantSV.modTenantCharSpec(input);
		HttpUtils.showMapToJson(response, rsp);

	}
	
	/**
	 * 修改租户特征规格特征值
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void modTenantCharSpecValue(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		// Both the spec id and the value spec id are mandatory and parsed with Long.parseLong.
		Long tenantCharSpecId = Long.parseLong(HttpUtil.getParameter(request, "tenantCharSpecId"));
		Long tenantCharValueSpecId = Long.parseLong(HttpUtil.getParameter(request, "tenantCharValueSpecId"));
		String code = HttpUtil.getParameter(request, "code");
		String name = HttpUtil.getParameter(request, "name");
		
		Map input = new HashMap();
		input.put("tenantCharSpecId", tenantCharSpecId);
		input.put("tenantCharValueSpecId", tenantCharValueSpecId);
		input.put("code", code);
		input.put("name", name);
		Map rsp = tenantSV.modTenantCharSpecValue(input);
		HttpUtils.showMapToJson(response, rsp);

	}
	
	/**创建/删除/修改租户*/
	public void operateTenant(HttpServletRequest request,HttpServletResponse response) throws Exception {
		Map input = new HashMap();
		input.put("OPER_TYPE", request.getParameter("OPER_TYPE"));
		input.put("CATALOG_ID", request.getParameter("CATALOG_ID"));
		input.put("TENANT_ID", request.getParameter("TENANT_ID"));
		// Name and code are trimmed only when non-empty, so an absent value leaves the key out; a
		// value of spaces only passes isNotEmpty and becomes the empty string after trim.
		if (StringUtils.isNotEmpty(request.getParameter("TENANT_NAME"))) {
			input.put("TENANT_NAME", request.getParameter("TENANT_NAME").trim());
		}
		if (StringUtils.isNotEmpty(request.getParameter("TENANT_CODE"))) {
			input.put("TENANT_CODE", request.getParameter("TENANT_CODE").trim());
		}
		input.put("TENANT_DESCRIPTION",request.getParameter("TENANT_DESCRIPTION"));
		// The operator id is sent as a String built from the session user id.
		input.put("OP_ID",WebAppSessionManager.getUserId()+"");
		String charList = request.getParameter("CHAR_LIST");
		// CHAR_LIST is forwarded as raw text and only when present.
		if (StringUtils.isNotEmpty(charList)) {
			input.put("CHAR_LIST",charList);
		}
		Map map = tenantSV.operateTenantInfos(input);

		HttpUtils.showMapToJson(response, map);
	}
	
	/**查询租户自定义包列表*/
	public void getTenantCustPackageList(HttpServletRequest request,HttpServletResponse response) throws Exception {
		// Page bounds go out under startNum and endNum together with the free-text search.
		Map param = new HashMap();
		int page = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "page"));
		int pageSize = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "pageSize"));
		Map<String,Integer> pageMap = PageUtil.getStartAndEnd(page,pageSize);
		int startNum = pageMap.get("X_START");
		int endNum = pageMap.get("X_END");
		param.put("startNum",startNum); 
		param.put("endNum",endNum); 
		param.put("search",request.getParameter("search")); 
		Map result = tenantSV.getTenantCustPackageList(param);
		HttpUtils.showMapToJson(response,result);
	}
	
	/**查询租户自定义包部署日志*/
	public void getTenantCustPackageLog(HttpServletRequest request,HttpServletResponse response) throws Exception {
		// Same bounds as the package list, but filtered by the package id rather than a search
		// string.
		Map param = new HashMap();
		int page = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "page"));
		int pageSize = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "pageSize"));
		Map<String,Integer> pageMap = PageUtil.getStartAndEnd(page,pageSize);
		int startNum = pageMap.get("X_START");
		int endNum = pageMap.get("X_END");
		param.put("startNum",startNum); 
		param.put("endNum",endNum); 
		param.put("tenantPackageId",request.getParameter("tenantPackageId"));
		Map result = tenantSV.getTenantCustPackageLog(param);
		HttpUtils.showMapToJson(response,result);
	}
	
	/**删除租户自定义包*/
	public void deleteTenantCustPackage(HttpServletRequest request,HttpServletResponse response) throws Exception {
		Map param = new HashMap();
		// The package id is forwarded as the raw parameter string.
		param.put("tenantPackageId",request.getParameter("tenantPackageId"));
		Map result = tenantSV.deleteTenantCustPackage(param);
		HttpUtils.showMapToJson(response,result);
	}

	
	
	
	/**查询所有环境类型信息*/
	public void getAllEnvSpecInfo(HttpServletRequest request,HttpServletResponse response) throws Exception {
		// No request parameters are read; the service returns the full set.
		Map result = tenantSV.getAllEnvSpecInfo();
		HttpUtils.showMapToJson(response,result);
	}
	
	/**查询环境类型列表*/
	public void getEnvSpecList(HttpServletRequest request,HttpServletResponse response) throws Exception {
		// Page bounds under startNum and endNum, plus the search filter.
		Map param = new HashMap();
		int page = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "page"));
		int pageSize = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "pageSize"));
		Map<String,Integer> pageMap = PageUtil.getStartAndEnd(page,pageSize);
		int startNum = pageMap.get("X_START");
		int endNum = pageMap.get("X_END");
		param.put("startNum",startNum); 
		param.put("endNum",endNum); 
		param.put("search",request.getParameter("search"));
		Map result = tenantSV.getEnvSpecList(param);
		HttpUtils.showMapToJson(response,result);
	}
	
	/**分层级 增删改查 环境类型*/
	public void operateEnvSpec(HttpServletRequest request,HttpServletResponse response) throws Exception {
		// parentEnvSpecId places the environment type under a parent, and opId is the session id
		// object, not converted to a String.
		Map param = new HashMap();
		param.put("opId",WebAppSessionManager.getUserId()); 
		param.put("operType",request.getParameter("operType"));
		param.put("envSpecId",request.getParameter("envSpecId")); 
		param.put("parentEnvSpecId",request.getParameter("parentEnvSpecId")); 
		param.put("code",request.getParameter("code")); 
		param.put("name",request.getParameter("name"));
		Map result = tenantSV.operateEnvSpec(param);
		HttpUtils.showMapToJson(response,result);
	}
	
	/**查询租户环境列表*/
	public void getTenantEnvList(HttpServletRequest request,HttpServletResponse response) throws Exception {
		// Same pagination and search shape as the environment type list.
		Map param = new HashMap();
		int page = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "page"));
		int pageSize = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "pageSize"));
		Map<String,Integer> pageMap = PageUtil.getStartAndEnd(page,pageSize);
		int startNum = pageMap.get("X_START");
		int endNum = pageMap.get("X_END");
		param.put("startNum",startNum); 
		param.put("endNum",endNum); 
		param.put("search",request.getParameter("search"));
		Map result = tenantSV.getTenantEnvList(param);
		HttpUtils.showMapToJson(response,result);
	}
	
	/**操作租户环境*/
	public void operateTenantEnv(HttpServletRequest request,HttpServletResponse response) throws Exception {
		// tenantEnvInfo is forwarded as raw text; the service decodes it according to operType.
		Map param = new HashMap();
		param.put("opId",WebAppSessionManager.getUserId()); 
		param.put("operType",request.getParameter("operType"));
		param.put("tenantEnvInfo",request.getParameter("tenantEnvInfo")); 
		Map result = tenantSV.operateTenantEnv(param);
		HttpUtils.showMapToJson(response,result);
	}
	
	
	
	
	
	/**获取租户信息*/
	public void getTenantInfos(HttpServletRequest request,
							   HttpServletResponse response) throws Exception {
		Map input = new HashMap();
		int curPage = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "page"));
		int pageSize = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "pageSize"));
		Map<String,Integer> pageMap = PageUtil.getStartAndEnd(curPage,pageSize);
		
		int startNum = pageMap.get("X_START");
		int endNum = pageMap.get("X_END");
		input.put("X_START", startNum );
		input.put("X_END", endNum );
		// catalogId is read in camel case and forwarded under CATALOG_ID.
		input.put("CATALOG_ID", HttpUtil.getParameter(request, "catalogId"));
		// The single trimmed KEY_NAME keyword fills both the name and code filters; when it is
		// empty neither key is set.
		if (StringUtils.isNotEmpty(request.getParameter("KEY_NAME"))) {
			input.put("TENANT_NAME", request.getParameter("KEY_NAME").trim());
			input.put("TENANT_CODE", request.getParameter("KEY_NAME").trim());
		}
		Map map = tenantSV.getTenantInfos(input);
		HttpUtils.showMapToJson(response, map);
	}
	
	/**删除租户与领用能力绑定关系相关信息*/
	public void releareTenantRelAbiInfo(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// TENANT_ABILITY_ID is mandatory; Long.parseLong throws on a missing or non-numeric value.
		Long tenantAbilityId = Long.parseLong(request.getParameter("TENANT_ABILITY_ID"));
		Map map = tenantSV.releareTenantRelAbiInfo(tenantAbilityId);
		HttpUtils.showMapToJson(response, map);

	}
	
	/**SDK包下载*/
	public void sdkDownload(HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		// With CHECK_FILE equal to "1" the handler only verifies that every SDK package for the
		// ability is on the FTP server and reports the names; otherwise it streams the file named
		// by FILE_NAME.
		Map retMap = new HashMap();
		String checkFile = request.getParameter("CHECK_FILE");
		String fileName = request.getParameter("FILE_NAME");
		// ABILITY_ID is parsed first, so it is required even on the download path where it is not
		// otherwise used.
		long abilityId = Long.parseLong(request.getParameter("ABILITY_ID"));
		if ("1".equals(checkFile)) {
			Map fileMap = tenantSV.sdkDownload(abilityId);
			// A missing RESULT_CODE defaults to "0", so an unclear service answer is sent back
			// unchanged as a failure.
			if ("0".equals(PartTool.getString(fileMap, "RESULT_CODE", "0"))) {
				HttpUtils.showMapToJson(response, fileMap);
				return;
			}
			
			List<String> fileNames = (List<String>) fileMap.get("DATAS");
			if (CollectionUtils.isEmpty(fileNames)) {
				retMap.put("RESULT_CODE", "0");
				retMap.put("FILE_NAME", new Object[0]);
				retMap.put("RESULT_MSG", "此能力没有对应的SDK包，请确认！");
				HttpUtils.showMapToJson(response, retMap);
				return;
			} 
			
			// The base directory is computed once, relative to the FTP home, and restored at the
			// top of each loop pass, because the previous pass left the connection inside a
			// package subdirectory.
			FtpUtil resFtpUtil = new FtpUtil("DOMAIN_PATH");
			String cwd = resFtpUtil.cwd.substring(resFtpUtil.home.length());
			for (String tmpFileName : fileNames) {
				resFtpUtil.changeWorkingDirectory(cwd);
				// The last four characters of each name are stripped to get the directory code;
				// for example abc.jar gives abc, so every name is expected to carry a
				// four-character suffix.
				String domainCode = tmpFileName.substring(0,tmpFileName.length()-4);
				String subDir = resFtpUtil.dirExist(domainCode);
				// An empty result from dirExist counts as a missing directory, and the first
				// missing package ends the check with an error naming its code.
				if (StringUtils.isEmpty(subDir)) {
					retMap.put("RESULT_CODE", "0");
					retMap.put("RESULT_MSG", "编码" + domainCode + "对应的SDK包不存在，请确认！");
					HttpUtils.showMapToJson(response, retMap);
					return;
				}
				resFtpUtil.changeWorkingDirectory(subDir);
				String[] fileList = resFtpUtil.list();
				// The directory must also list the exact file name; a directory without that file
				// is reported the same way as a missing directory.
				if (!Arrays.asList(fileList).contains(tmpFileName)) {
					retMap.put("RESULT_CODE", "0");
					retMap.put("RESULT_MSG", "编码" + domainCode + "对应的SDK包不存在，请确认！");
					HttpUtils.showMapToJson(response, retMap);
					return;
				}
			}
			
			// Only reached when every name passed both checks; FILE_NAME carries the names as an
			// array for the client to request one by one.
			retMap.put("RESULT_CODE", "1");
			retMap.put("FILE_NAME", fileNames.toArray());
			retMap.put("RESULT_MSG", "文件存在！");
			HttpUtils.showMapToJson(response, retMap);
			return;
		}
		FtpUtil resFtpUtil = new FtpUtil("DOMAIN_PATH");
		if (StringUtils.isNotEmpty(fileName)) {
			// isPlainFileName rejects names with a path separator or a leading "..", so the name
			// stays inside the package directory chosen below.
			if (!isPlainFileName(fileName)) {
				retMap.put("RESULT_CODE", "0");
				retMap.put("RESULT_MSG", "文件名不合法，请确认！");
				HttpUtils.showMapToJson(response, retMap);
				return;
			}
			// The package directory is found from the name minus its four-character suffix, the
			// same rule the check branch uses.
			String subDir = resFtpUtil.dirExist(fileName.substring(0,fileName.length()-4));
			resFtpUtil.changeWorkingDirectory(subDir);
		}
		// Encoding, content type and the attachment header are set before the output stream is
		// obtained, then the FTP file is copied straight into the response.
		response.setCharacterEncoding("utf-8");
		response.setContentType("application/x-download");
		response.addHeader("Content-Disposition", "attachment;filename="+ fileName);
		resFtpUtil.download(fileName, response.getOutputStream());
	}
	
	/**
	 * Accepts abc.jar, rejects a/b.jar, a\b.jar and ..abc because of the separator and leading-dot
	 * checks.
	 */
	private static boolean isPlainFileName(String name) {
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !name.startsWith("..");
	}

	/**
	 * Keeps the text after the last forward or back slash; for example C:\dir\a.jar gives a.jar, a
	 * name without a separator comes back whole, and null stays null.
	 */
	private static String getBaseFileName(String name) {
		if (name == null) {
			return null;
		}
		int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(idx + 1);
	}
	
	/**获取租户列表*/
	public void queryForTenant(HttpServletRequest request,HttpServletResponse response) throws Exception {
		// The service is called with an empty parameter map, so no request filter applies.
		Map param = new HashMap();
		Map result = tenantSV.queryForTenant(param);
		HttpUtils.showMapToJson(response,result);
	}
	
	/**查询当前用户相关的租户*/
	public void queryForUser(HttpServletRequest request,HttpServletResponse response) throws Exception {
		// The user comes from the session, never from the request.
		Long userId = WebAppSessionManager.getUserId();
		String secTenantIdStr = request.getParameter("secTenantId");
		// An absent or empty secTenantId becomes 0; a non-numeric value throws
		// NumberFormatException.
		Long secTenantId = StringUtils.isNotEmpty(secTenantIdStr) ? Long.parseLong(secTenantIdStr) : 0L;
		// This query goes to the security tenant service rather than the tenant service in the
		// field.
		ISECTenantQuerySV secTenantQuerySV = (ISECTenantQuerySV)ServiceFactory.getService(ISECTenantQuerySV.class);
		Map result = secTenantQuerySV.queryForUser(userId, secTenantId);
		HttpUtils.showMapToJson(response,result);
	}
	
	/**申请加入某个租户*/
	public void applyForTenant(HttpServletRequest request,HttpServletResponse response) throws Exception {
		Map param = new HashMap();
		// The applicant is the session user, sent as a String; the approver, tenant and
		// description come from the request.
		param.put("userId",WebAppSessionManager.getUserId() + ""); 
		param.put("approvalOpId",request.getParameter("approvalOpId")); 
		param.put("tenantId",request.getParameter("tenantId")); 
		param.put("desc",request.getParameter("desc"));
		Map result = tenantSV.applyForTenant(param);
		HttpUtils.showMapToJson(response,result);
	}
	
	/**申请场景*/
	public void applyForScenario(HttpServletRequest request,HttpServletResponse response) throws Exception {
		Map param = new HashMap();
		// Same shape as applyForTenant, with the scenario id in place of the tenant id.
		param.put("userId",WebAppSessionManager.getUserId() + ""); 
		param.put("scenarioId",request.getParameter("scenarioId")); 
		param.put("approvalOpId",request.getParameter("approvalOpId")); 
		param.put("desc",request.getParameter("desc"));
		Map result = tenantSV.applyForScenario(param);
		HttpUtils.showMapToJson(response,result);
	}
	
	/**审批用户申请*/
	public void approveForBizObject(HttpServletRequest request,HttpServletResponse response) throws Exception {
		Map param = new HashMap();
		// isPass is forwarded unchanged; its meaning is decided by the service.
		String isPass = request.getParameter("isPass");
		param.put("userId",WebAppSessionManager.getUserId() + ""); 
		param.put("approvalId",request.getParameter("approvalId")); 
		param.put("isPass",isPass); 
		param.put("desc",request.getParameter("desc"));
		//增加渠道类型列表
	    IBOBsStaticDataValue[] datas =StaticDataUtil.getStaticData("CHANNEL_TYPE");
	    // Builds a code-to-name map from the CHANNEL_TYPE static data; when no data comes back the
	    // map stays empty, and a repeated code keeps the name of its last entry.
	    Map v=new HashMap<>();
	    if(null!=datas){
	      for(IBOBsStaticDataValue ds:datas){
	    	  v.put(ds.getCodeValue(), ds.getCodeName());
	      }
	    }
	    param.put("channelMap", v);
		Map result = tenantSV.approveForBizObject(param);
		// A result without USER_ID is returned directly; with USER_ID the whole result map becomes
		// the input of the bind or unbind call, and only that call's result is sent to the client.
		if(!result.containsKey("USER_ID")){
			HttpUtils.showMapToJson(response,result);
		} else {
			// 审批结果含用户时，绑定或解绑用户与租户
			ISECTenantOperateSV secTenantOperateSV = (ISECTenantOperateSV)ServiceFactory.getService(ISECTenantOperateSV.class);
			Map resultMap = secTenantOperateSV.userTenantBindUnbind(result);
			HttpUtils.showMapToJson(response,resultMap);
		}
	}
	

	
	/**
	 * 获取所有租户信息
	 */
	public void getAllTenantInfos(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// No request parameters are read; every tenant record the service returns is written out.
		Map result = tenantSV.getAllTenantInfos();
		HttpUtils.showMapToJson(response, result);
	}
	
	/**
	 * Streams a zip built from two fixed in-memory files named 123.zip; entry names with slashes
	 * create the folders test and test/1 inside the archive.
	 */
	public void testDownload(HttpServletRequest request, HttpServletResponse response) throws Exception {
	    response.setContentType("APPLICATION/OCTET-STREAM");
        response.setHeader("Content-Disposition", "attachment; filename=" + "123.zip");
        ZipOutputStream zipOutputStream = new ZipOutputStream(response.getOutputStream());
        List<MemoryFile> files = new ArrayList<MemoryFile>();
        MemoryFile file1 = new MemoryFile();
        file1.fileName = "test/1/1.txt";
        file1.content = "test1".getBytes();
        MemoryFile file2 = new MemoryFile();
        file2.fileName = "test/2.txt";
        file2.content = "test2".getBytes();
        files.add(file1);
        files.add(file2);
        for (MemoryFile file : files) {
            // Each entry must be opened, written and closed in this order before the next one
            // starts.
            zipOutputStream.putNextEntry(new ZipEntry(file.fileName));    
            zipOutputStream.write(file.content);
            zipOutputStream.closeEntry();
        }
        // finish writes the zip central directory; closing the zip stream afterwards also closes
        // the response output stream.
        zipOutputStream.finish();
        zipOutputStream.flush();
        IOUtils.closeQuietly(zipOutputStream);
    }
	

	/**订阅场景申请*/
	public void applyForTenantSubscribeScenario(HttpServletRequest request,HttpServletResponse response) throws Exception {
		Map param = new HashMap();
		// The applicant is the session user; scenarioIds is forwarded as one raw string for the
		// service to split.
		param.put("applyOpId",WebAppSessionManager.getUserId() + ""); 
		param.put("tenantId",request.getParameter("tenantId")); 
		param.put("scenarioIds",request.getParameter("scenarioIds")); 
		param.put("approvalOpId",request.getParameter("approvalOpId"));
		param.put("statue",request.getParameter("statue"));
		param.put("applyDesc",request.getParameter("applyDesc"));
		Map result = tenantSV.applyForTenantSubscribeScenario(param);
		HttpUtils.showMapToJson(response,result);
	}
	
	/**创建/删除应用签名*/
	public void operateAppSign(HttpServletRequest request,HttpServletResponse response) throws Exception {
		// operateType decides between creating and deleting a signature; id and appKey are
		// forwarded as raw strings.
		Map param = new HashMap();
		param.put("tenantCode",request.getParameter("tenantCode"));
		param.put("signType",request.getParameter("signType")); 
		param.put("appKey",request.getParameter("appKey")); 
		param.put("operateType",request.getParameter("operateType"));
		param.put("id",request.getParameter("id"));
		Map result = tenantSV.operateAppSign(param);
		HttpUtils.showMapToJson(response,result);
	}
	
	/**查询应用签名列表*/
	public void findAppSignList(HttpServletRequest request,HttpServletResponse response) throws Exception {
		// Filters by tenant code and signature type, with page bounds added under startNum and
		// endNum.
		Map param = new HashMap();
		param.put("tenantCode",request.getParameter("tenantCode"));
		param.put("signType",request.getParameter("signType"));
		int curPage = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "page"));
		int pageSize = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "pageSize"));
		Map<String,Integer> pageMap = PageUtil.getStartAndEnd(curPage,pageSize);
		
		int startNum = pageMap.get("X_START");
		int endNum = pageMap.get("X_END");
		param.put("startNum",startNum); 
		param.put("endNum",endNum); 
		Map result = tenantSV.findAppSignList(param);
		HttpUtils.showMapToJson(response,result);
	}

}
