/*
 * Exposes request handlers that each read request parameters or a JSON parameter, pack them into a
 * Map, call the shared IDomainSV and write its reply map to the response as JSON through
 * HttpUtils.showMapToJson. Some handlers also call IBmgSV, and the order matters. Void-domain
 * saving and microservice creation write to BMG before the local service. Void-domain service
 * deletion deletes locally first and calls BMG only when that succeeds. The file handlers move
 * uploaded files and downloads to and from FTP through FtpUtil, and first reject any name with a
 * ".." path segment using hasParentSegment. importDomainExcel reads a workbook stored on FTP,
 * turns each data row into a Map with getCellValue and replaceBlank, and sends all rows to the
 * service in one batch.
 */
package com.jalnovia.bp.action;

import com.ai.aif.comframe.console.web.TemplateEditAction;
import com.ai.aif.comframe.console.service.interfaces.IBmgSV;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.action.BaseAction;
import com.ai.common.ivalues.IBOBsStaticDataValue;
import com.ai.common.util.StaticDataUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.bp.components.collectmgr.service.interfaces.IBPCollectSV;
import com.jalnovia.bp.service.interfaces.IDomainSV;
import com.jalnovia.bp.utils.HttpUtils;
import com.jalnovia.bp.utils.ObjectUtils;
import com.jalnovia.bp.utils.PageUtil;
import com.jalnovia.bp.utils.ftp.FtpUtil;
import com.jalnovia.uspa.common.utils.WebAppSessionManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Handlers return nothing; they write their result straight to the response. Maps built here for
 * early rejections use RESULT_CODE "0" with a RESULT_MSG, and "1" for success, the same codes that
 * the BMG and local replies are checked against below.
 */
public class DomainAction extends BaseAction{

    /**
     * Looked up once when the action is constructed and shared by every handler, so all domain
     * calls in one instance go through the same service object.
     */
    private IDomainSV domainSV = (IDomainSV) ServiceFactory.getService(IDomainSV.class);

    /**
     * Pulls the CSF service info list from the BMG service and hands it unchanged to the domain
     * service for import; no request parameter is read, and the import's reply map is sent back as
     * JSON.
     */
    public void importCsfServiceToBmg(HttpServletRequest request, HttpServletResponse response) throws Exception {
        IBmgSV bmgSV = (IBmgSV) ServiceFactory.getService(IBmgSV.class);
        List<Map> mapList = bmgSV.getCsfSrvServiceInfo();
        Map retMap = domainSV.importCsfServiceToBmg(mapList);
        HttpUtils.showMapToJson(response ,retMap);
    }

    /** 领域查询 **/
    public void queryDomainByCondition(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // name and code become filters only when non-empty, so a missing or empty parameter leaves
        // its key out of the input map; the paging bounds are always sent.
        String name = request.getParameter("name");
        String code = request.getParameter("code");
        Map input = new HashMap();
        int curPage = ObjectUtils.getIntByStr(HttpUtil.getParameter(request,"page"));
        int pageSize = ObjectUtils.getIntByStr(HttpUtil.getParameter(request,"pageSize"));
        // PageUtil converts the page number and page size into start and end bounds, read back
        // under X_START and X_END and forwarded to the service under the same keys; the other
        // paged queries below use the same pattern.
        Map<String,Integer> pageMap = PageUtil.getStartAndEnd(curPage,pageSize);
        int startNum =  pageMap.get("X_START");
        int endNum = pageMap.get("X_END");
        input.put("X_START",startNum);
        input.put("X_END",endNum);
        if(StringUtils.isNotEmpty(name)){
            input.put("name",name);
        }
        if(StringUtils.isNotEmpty(code)){
            input.put("code",code);
        }
        Map retMap = domainSV.queryDomainByCondition(input);
        HttpUtils.showMapToJson(response,retMap);
    }

    /** 查询领域类 **/
    public void queryDomainClassById(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map input = new HashMap();
        Long domainClassId = ObjectUtils.getLongByObj(HttpUtil.getParameter(request,"domainClassId"));
        // A missing id and an id of 0 are both treated as absent: the handler builds its own
        // RESULT_CODE "0" reply and returns without calling the service.
        if(null != domainClassId && domainClassId != 0){
            input.put("domainClassId" , domainClassId);
        }
        else {
            Map retMap = new HashMap();
            retMap.put("RESULT_CODE", "0");
            retMap.put("RESULT_MSG", "领域类Id为空！");
            HttpUtils.showMapToJson(response, retMap);
            return;
        }
        Map retMap = domainSV.queryDomainClassById(input);
        HttpUtils.showMapToJson(response,retMap);
    }

    /**   微服务 - 领域 - 操作  **/
    public void operateVoidDomainService(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Saves a void domain in two stages: the domain-to-service relation goes to BMG first, and
        // only then is the domain with its class list written through the local operateDomain
        // service call.
        Map input = new HashMap();
        // 领域基本信息
        input.put("operateType", request.getParameter("operateType"));
        input.put("domainId", request.getParameter("domainId"));
        input.put("groupId", request.getParameter("groupId"));
        input.put("artifactId", request.getParameter("artifactId"));
        // Every domain saved through this handler gets name and code BAO whatever the request
        // holds, and that same BAO code is the domain code sent to BMG below.
        input.put("name", "BAO"); //领域名称和编码固定为 BAO
        input.put("code", "BAO");
        input.put("description", request.getParameter("description"));
        input.put("version", request.getParameter("version"));
        // 微服务接口类型
        input.put("interfaceType",request.getParameter("interfaceType"));
        input.put("voidDomainServiceCode", request.getParameter("voidDomainServiceCode"));
        // 领域类数据
        String domainClassList = request.getParameter("domainClassList");
        // domainClassList must be a JSON array; each element is serialised and reparsed into a
        // plain Map, then id, operateType, name and code are copied as strings while
        // classInterface keeps its parsed JSON value.
        JSONArray json = JSONArray.parseArray(domainClassList);
        List<Map> maps = new ArrayList<Map>();
        for (Object object : json) {
            Map domainClassMap = new HashMap();
            Map map = JSONObject.parseObject(JSONObject.toJSONString(object), Map.class);
            domainClassMap.put("domainClassId", ObjectUtils.getStringByObj(map.get("domainClassId")));
            domainClassMap.put("operateType", ObjectUtils.getStringByObj(map.get("operateType")));
            domainClassMap.put("name", ObjectUtils.getStringByObj(map.get("name")));
            domainClassMap.put("code", ObjectUtils.getStringByObj(map.get("code")));
            domainClassMap.put("classInterface", map.get("classInterface"));
            maps.add(domainClassMap);
        }
        // 先提交BMG保存 微服务 领域相关的数据的关系，再操作本地数据库
        String domainCode = ObjectUtils.getStringByObj(input.get("code"));
        String csfCode = ObjectUtils.getStringByObj(input.get("voidDomainServiceCode"));
        // classCode and INOUT_MAP_KEY are read only for the BMG call and are never put into the
        // local input map.
        String classInterfaceCode = ObjectUtils.getStringByObj(request.getParameter("classCode"));
        String inOutParam = ObjectUtils.getStringByObj(request.getParameter("INOUT_MAP_KEY"));
        IBmgSV bmgSV = (IBmgSV) ServiceFactory.getService(IBmgSV.class);
        // If this BMG call throws, the method ends here, so operateDomain is never reached and
        // nothing is written locally.
        bmgSV.saveVoidDomainService(domainCode,csfCode,classInterfaceCode,inOutParam);
        // The class list is attached only after the BMG step; the local write uses the same
        // service method as the generic operateDomain handler below.
        input.put("domainClassList",maps);
        Map retMap = domainSV.operateDomain(input);
        HttpUtils.showMapToJson(response, retMap);
    }

    /**   领域 - 操作 **/
    public void operateDomain(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Same flow as the void-domain handler but with no BMG call: name and code come from the
        // request, and source, customServClassName and httpIpPort are forwarded too, null when
        // absent.
        Map input = new HashMap();
        input.put("operateType", request.getParameter("operateType"));
        input.put("domainId", request.getParameter("domainId"));
        input.put("groupId", request.getParameter("groupId"));
        input.put("artifactId", request.getParameter("artifactId"));
        input.put("name", request.getParameter("name"));
        input.put("code", request.getParameter("code"));
        input.put("source", request.getParameter("source"));
        input.put("interfaceType",request.getParameter("interfaceType"));
        input.put("description", request.getParameter("description"));
        input.put("version", request.getParameter("version"));
        input.put("customServClassName", request.getParameter("customServClassName"));
        input.put("httpIpPort", request.getParameter("httpIpPort"));
        String domainClassList = request.getParameter("domainClassList");
        JSONArray json = JSONArray.parseArray(domainClassList);
        List<Map> maps = new ArrayList<Map>();
        for (Object object : json) {
            Map domainClassMap = new HashMap();
            Map map = JSONObject.parseObject(JSONObject.toJSONString(object), Map.class);
            domainClassMap.put("domainClassId", ObjectUtils.getStringByObj(map.get("domainClassId")));
            domainClassMap.put("operateType", ObjectUtils.getStringByObj(map.get("operateType")));
            domainClassMap.put("name", ObjectUtils.getStringByObj(map.get("name")));
            domainClassMap.put("code", ObjectUtils.getStringByObj(map.get("code")));
            domainClassMap.put("classInterface", map.get("classInterface"));
            // isInner is copied as its raw JSON value rather than converted to a string, and only
            // this handler includes it in the class entries.
            domainClassMap.put("isInner",map.get("isInner"));
            maps.add(domainClassMap);
        }
        input.put("domainClassList", maps);
        Map retMap = domainSV.operateDomain(input);
        HttpUtils.showMapToJson(response, retMap);
    }

    /** 删除领域 **/
    public void deleteDomain(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map input = new HashMap();
        // An empty or missing domainId is answered locally with RESULT_CODE "0"; otherwise the id
        // is forwarded as the raw string.
        String domainId = request.getParameter("domainId");
        if(StringUtils.isNotEmpty(domainId)){
            input.put("domainId" , domainId);
        }
        else {
            Map retMap = new HashMap();
            retMap.put("RESULT_CODE", "0");
            retMap.put("RESULT_MSG", "领域Id为空！");
            HttpUtils.showMapToJson(response, retMap);
            return;
        }
        Map retMap = domainSV.deleteDomain(input);
        HttpUtils.showMapToJson(response,retMap);
    }

    /** 查询单个领域 **/
    public void queryDomain(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map input = new HashMap();
        // domainId is forwarded without any check, so it is null when the parameter is absent.
        input.put("domainId",request.getParameter("domainId"));
        Map retMap = domainSV.queryDomain(input);
        HttpUtils.showMapToJson(response, retMap);
    }

    /** 查询所有领域 **/
    public void queryAllDomain(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map input = new HashMap();
        // Both filters are forwarded as raw strings, null when absent; unlike the condition query
        // no paging bounds are sent.
        input.put("dataStatus",request.getParameter("dataStatus"));
        input.put("code",request.getParameter("code"));
        Map retMap = domainSV.queryAllDomain(input);
        HttpUtils.showMapToJson(response, retMap);
    }

    /** 查询目录 **/
    public void queryServiceCatalog(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Sends dataStatus as the raw request string together with the page bounds computed the
        // same way as in queryDomainByCondition.
        Map input = new HashMap();
        input.put("dataStatus",request.getParameter("dataStatus"));
        int curPage = ObjectUtils.getIntByStr(HttpUtil.getParameter(request,"page"));
        int pageSize = ObjectUtils.getIntByStr(HttpUtil.getParameter(request,"pageSize"));
        Map<String,Integer> pageMap = PageUtil.getStartAndEnd(curPage,pageSize);
        int startNum =  pageMap.get("X_START");
        int endNum = pageMap.get("X_END");
        input.put("X_START",startNum);
        input.put("X_END",endNum);
        Map retMap = domainSV.queryServiceCatalog(input);
        HttpUtils.showMapToJson(response, retMap);
    }


    /** 领域微服务 - 新增 or 修改 (包含服务方法术语) **/
    public void operateService(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map input = new HashMap();
        // The service parameter is a JSON object parsed into a Map; that same map, with the
        // additions below, is forwarded as input["service"].
        Map map = JSONObject.parseObject(request.getParameter("service"), Map.class);
        //JSONArray 方式
        JSONArray jsonArray = JSONArray.parseArray(ObjectUtils.getStringByObj(map.get("extensionList")));
        List<Map> mapArrayList = new ArrayList<Map>();
        for (Object object : jsonArray) {
            Map domainClassMap = new HashMap();
            Map map1 = JSONObject.parseObject(JSONObject.toJSONString(object), Map.class);
            domainClassMap.put("extensionId", ObjectUtils.getLongByObj(map1.get("extensionId")));
            domainClassMap.put("type", ObjectUtils.getStringByObj(map1.get("type")));
            domainClassMap.put("interfaceCode", ObjectUtils.getStringByObj(map1.get("interfaceCode")));            
            domainClassMap.put("name", ObjectUtils.getStringByObj(map1.get("name")));
            domainClassMap.put("code", ObjectUtils.getStringByObj(map1.get("code")));
            domainClassMap.put("defaultText", ObjectUtils.getStringByObj(map1.get("defaultText")));
            domainClassMap.put("defaultImplMethodName", ObjectUtils.getStringByObj(map1.get("defaultImplMethodName")));
            domainClassMap.put("defaultImplClass", ObjectUtils.getStringByObj(map1.get("defaultImplClass")));
            domainClassMap.put("extensionEnumList",map1.get("extensionEnumList"));
            mapArrayList.add(domainClassMap);
        }
        // 是否需要审批
        String operateType = ObjectUtils.getStringByObj(map.get("operateType"));
        // Any operateType other than mod, including a missing one, is treated as a new record: the
        // user id and an approval flag are added to the service map, while a mod request carries
        // neither key.
        if(!"mod".equals(operateType)){
            //查询是否配置字典[领域服务上线申请的管理]
            IBOBsStaticDataValue datas = StaticDataUtil.getStaticData("APPROVAL", "domainServiceOnlineApply");
            String isNeedApproval = "N";
            if(null != datas) isNeedApproval = "Y";
            // Appending an empty string stores the session user id as text, so a user id 1001 is
            // sent as "1001".
            map.put("userId",WebAppSessionManager.getUserId()+"");
            map.put("isNeedApproval",isNeedApproval);
        }
        // domainId comes from the plain request parameter, not from the service JSON.
        input.put("domainId", HttpUtil.getParameter(request, "domainId"));
        input.put("service", map);
        Map retMap = domainSV.operateService(input);
        HttpUtils.showMapToJson(response, retMap);
    }

    /** 条件查询微服务 **/
    public void queryDomainServiceByCondition(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The paging bounds are computed first and added after the filters; together with
        // dataStatus they are always present in the input map.
        int curPage = ObjectUtils.getIntByStr(HttpUtil.getParameter(request,"page"));
        int pageSize = ObjectUtils.getIntByStr(HttpUtil.getParameter(request,"pageSize"));
        Map<String,Integer> pageMap = PageUtil.getStartAndEnd(curPage,pageSize);
        int startNum =  pageMap.get("X_START");
        int endNum = pageMap.get("X_END");
        String name = request.getParameter("name");
        String code = request.getParameter("code");
        String status = request.getParameter("status");
        Map input = new HashMap();
        if(StringUtils.isNotEmpty(name)){
            input.put("name" , name);
        }
        if(StringUtils.isNotEmpty(code)) {
            input.put("code",code);
        }
        // status uses isNotBlank while name and code use isNotEmpty, so a status of "  " is
        // dropped but a name of "  " is still sent as a filter.
        if(StringUtils.isNotBlank(status)) {
            input.put("status",status);
        }
        input.put("X_START",startNum);
        input.put("X_END",endNum);
        // dataStatus is fixed to the integer 1 and cannot be changed by the client.
        input.put("dataStatus",1);
        Map retMap = domainSV.queryDomainServiceByCondition(input);
        HttpUtils.showMapToJson(response,retMap);
    }

    /** 根据Id 查询微服务 **/
    public void queryDomainServiceById(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String domainServiceId = request.getParameter("domainServiceId");
        Map input = new HashMap();
        // dataStatus is fixed to 1 as in the condition query; the id stays a string here, whereas
        // several handlers below convert ids with Long.valueOf.
        input.put("dataStatus",1);
        input.put("domainServiceId",domainServiceId);
        Map retMap = domainSV.queryDomainServiceById(input);
        HttpUtils.showMapToJson(response,retMap);
    }

    /** 新增微服务 **/
    public void addDomainService(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // All fields stay raw strings, null when absent; the same values go to BMG and, on
        // success, into the local input map.
        String code = request.getParameter("code");
        String groupId = request.getParameter("groupId");
        String artifactId = request.getParameter("artifactId");
        String version = request.getParameter("version");
        String classCode = request.getParameter("classCode");
        String interfaceCode = request.getParameter("interfaceCode");
        String methodCode = request.getParameter("methodCode");
        String parameters = request.getParameter("parameters");
        String outputType = request.getParameter("outputType");
        Map input = new HashMap();
        input.put("code",code);
        input.put("groupId",groupId);
        input.put("artifactId",artifactId);
        input.put("version",version);
        input.put("classCode",classCode);
        input.put("interfaceCode",interfaceCode);
        input.put("methodCode",methodCode);
        input.put("parameters",parameters);
        input.put("outputType",outputType);
        
        IBmgSV bmgSV = (IBmgSV) ServiceFactory.getService(IBmgSV.class);

        // 先调用BMG保存，返回成功再录入本地数据库
        Map retMap = bmgSV.saveDomainService(code, version, methodCode, interfaceCode, classCode, parameters, outputType);

        // Only a String "1" in BMG's reply lets the local add run; on any other value retMap is
        // still BMG's reply and that is what the client receives.
        if ("1".equals(retMap.get("RESULT_CODE"))) {
            retMap = domainSV.addDomainService(input);
        }
        HttpUtils.showMapToJson(response, retMap);
    }

    public void queryClassInterfaceOutInt(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Forwards only the code parameter, as the raw string, which is null when absent.
        String code = request.getParameter("code");
        Map input = new HashMap();
        input.put("code",code);
        Map retMap = domainSV.queryClassInterfaceOutInt(input);
        HttpUtils.showMapToJson(response,retMap);
    }

    /** 根据微服务Id 查询扩展点术语 **/
    public void queryExtensionByServiceId(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Paged like the other list queries, with dataStatus fixed to 1.
        int curPage = ObjectUtils.getIntByStr(HttpUtil.getParameter(request,"page"));
        int pageSize = ObjectUtils.getIntByStr(HttpUtil.getParameter(request,"pageSize"));
        Map<String,Integer> pageMap = PageUtil.getStartAndEnd(curPage,pageSize);
        int startNum =  pageMap.get("X_START");
        int endNum = pageMap.get("X_END");
        String domainServiceId = request.getParameter("domainServiceId");
        Map input = new HashMap();
        input.put("X_START",startNum);
        input.put("X_END",endNum);
        input.put("dataStatus",1);
        // Long.valueOf throws NumberFormatException for a missing or non-numeric id, so such a
        // request fails before the service is called.
        input.put("domainServiceId",Long.valueOf(domainServiceId));
        Map retMap = domainSV.queryExtensionByServiceId(input);
        HttpUtils.showMapToJson(response,retMap);
    }

    /** 删除微服务 **/
    public void deleteDomainService(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String domainServiceId = request.getParameter("domainServiceId");
        Map input = new HashMap();
        // The id must be a numeric string; Long.valueOf throws otherwise, before any deletion is
        // attempted.
        input.put("domainServiceId", Long.valueOf(domainServiceId));
        Map retMap = domainSV.deleteDomainService(input);
        HttpUtils.showMapToJson(response, retMap);
    }

    /** 微服务扩展点修改或者新增 **/
    public void operateExtension(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The extension JSON object is forwarded whole as a Map; both ids must parse as longs, or
        // Long.valueOf throws before the service call.
        Map map = JSONObject.parseObject(request.getParameter("extension"), Map.class);
        String domainServiceId = request.getParameter("domainServiceId");
        String domainClassInterfaceId = request.getParameter("domainClassInterfaceId");
        Map input = new HashMap();
        input.put("extension", map);
        input.put("domainServiceId", Long.valueOf(domainServiceId));
        input.put("domainClassInterfaceId",Long.valueOf(domainClassInterfaceId));
        Map retMap = domainSV.operateExtension(input);
        HttpUtils.showMapToJson(response, retMap);
    }

    /** 删除扩展点 检查请求 **/
    public void checkDeleteExtension(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String domainServiceId = request.getParameter("domainServiceId");
        Map input = new HashMap();
        // Converts the id with Long.valueOf, so a missing or non-numeric domainServiceId fails
        // before the check runs.
        input.put("domainServiceId", Long.valueOf(domainServiceId));
        Map retMap = domainSV.checkDeleteExtension(input);
        HttpUtils.showMapToJson(response, retMap);
    }

    public void checkEnumCode(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // All three ids go through Long.valueOf, so each must be present and numeric; code is
        // forwarded as given, null when absent.
        String domainClassInterfaceId = request.getParameter("domainClassInterfaceId"); //扩展点类接口Id
        String code = request.getParameter("code");
        String extensionId = request.getParameter("extensionId"); //扩展点Id
        String enumValueId = request.getParameter("enumValueId"); //枚举值Id
        Map input = new HashMap();
        input.put("code",code);
        input.put("extensionId",Long.valueOf(extensionId));
        input.put("enumValueId",Long.valueOf(enumValueId));
        input.put("domainClassInterfaceId",Long.valueOf(domainClassInterfaceId));
        Map retMap = domainSV.checkEnumCode(input);
        HttpUtils.showMapToJson(response, retMap);
    }

    /** 添加目录领域服务关系表 **/
    public void addServiceCatalog(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String domainServiceId = request.getParameter("domainServiceId");
        String tag = request.getParameter("tag");
        Map input = new HashMap();
        // The id is converted to Long and tag stays a raw string; the pair is handed to the
        // service in one map.
        input.put("domainServiceId",Long.valueOf(domainServiceId));
        input.put("tag",tag);
        Map retMap = domainSV.addServiceCatalog(input);
        HttpUtils.showMapToJson(response,retMap);
    }

    /**jar包上传*/
    public void preJarUpload(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map map = new HashMap();
        // Anything other than a multipart request is refused with IllegalArgumentException before
        // the request body is parsed.
        boolean isMultipart = ServletFileUpload.isMultipartContent(request);

        if (!isMultipart) {

            throw new IllegalArgumentException("Request is not multipart, please 'multipart/form-data' enctype for your form.");
        }

        // parseRequest reads every part, file and form field alike, before any file is sent to
        // FTP.
        ServletFileUpload uploadHandler = new ServletFileUpload(new DiskFileItemFactory());

        response.setContentType("application/json");
        try {
            List<FileItem> items = uploadHandler.parseRequest(request);
            FtpUtil resFtpUtil = null;
            // The FTP client is opened only when at least one part exists; with no parts the loop
            // is skipped and the reply still reports success with an empty FILE_NAME.
            if (items.size() > 0) {
                resFtpUtil = new FtpUtil("DOMAIN_PATH");
            }
            StringBuilder itemNamesBuilder = new StringBuilder();
            // domainBase is the working directory relative to the FTP home, e.g. home "/ftp" and
            // cwd "/ftp/domain" give "/domain"; after each part the client changes back to it, so
            // every upload starts from the same directory.
            String domainBase = resFtpUtil == null ? "" : resFtpUtil.cwd.substring(resFtpUtil.home.length());
            for (FileItem item : items) {
                String itemName = item.getName();
                // Each part's name gets a trailing comma, e.g. two files a.jar and b.jar give
                // "a.jar,b.jar,".
                itemNamesBuilder.append(itemName).append(",");
                if (!item.isFormField()) {
                    // A rejected name throws after earlier parts in the list have already been
                    // uploaded; the exception is then wrapped by the catch below.
                    if (hasParentSegment(itemName)) {
                        throw new IllegalArgumentException("Invalid file name.");
                    }
                    resFtpUtil.upload(itemName, item.getInputStream());
                }
                // 每次上传后切换回领域服务目录
                resFtpUtil.changeWorkingDirectory(domainBase);
            }
            map.put("RESULT_CODE", "1");
            map.put("RESULT_MSG", "文件上传成功！");
            map.put("FILE_NAME", itemNamesBuilder.toString());
            // The map is serialised to JSON, parsed back and serialised again, and the resulting
            // text is written with showInfo rather than showMapToJson.
            JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(map));
            HttpUtils.showInfo(response,jsonObject == null?"" : jsonObject.toJSONString());
            return;
        } catch (FileUploadException e) {
            // Both catch blocks wrap the cause in RuntimeException, so parse errors, rejected
            // names and FTP failures all reach the caller as unchecked exceptions.
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** jar包下载 **/
    public void jarDownload(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Both fileName and path are checked for ".." segments before any FTP connection is made.
        String fileName = request.getParameter("fileName");
        String path = request.getParameter("path");
        if (hasParentSegment(fileName) || hasParentSegment(path)) {
            throw new IllegalArgumentException("Invalid file name or path.");
        }
        // Downloads use the DOMAIN_SERVICE_PATH FTP setting, not the DOMAIN_PATH that the upload
        // handlers use, and the file named fileName under path is streamed straight into the
        // response.
        FtpUtil resFtpUtil = new FtpUtil("DOMAIN_SERVICE_PATH");
        //ftp文件下载
        response.setCharacterEncoding("utf-8");
        response.setContentType("application/x-download");
        // The name is URL-encoded as UTF-8 so that non-ASCII names fit in the header; a space, for
        // example, becomes "+".
        response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "utf-8"));
        resFtpUtil.downloads(fileName,path, response.getOutputStream());
    }

    /** 领域采集 **/
    public void collectdomain(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Passes a list of FTP files to the collect service under FTP_CODE DOMAIN_PATH; every
        // entry shares the same path and differs only in file name.
        IBPCollectSV bPCollectSV = (IBPCollectSV) ServiceFactory.getService(IBPCollectSV.class);
        Map input = new HashMap();
        input.put("FTP_CODE", "DOMAIN_PATH");
        String path = request.getParameter("path");
        String fileName = request.getParameter("fileNames");
        if (hasParentSegment(path) || hasParentSegment(fileName)) {
            throw new IllegalArgumentException("Invalid file name or path.");
        }
        // Splits on commas, and String.split drops trailing empty strings, so "a.jar,b.jar," gives
        // two entries, the same form as the FILE_NAME that preJarUpload returns.
        String[] fileNames = fileName.split(",");
        List<Map> maps = new ArrayList<Map>();
        for (String string : fileNames) {
            Map map = new HashMap();
            map.put("path",path);
            map.put("fileName", string);
            maps.add(map);
        }
        input.put("FTP_FILES", maps);
        /*以下为领域采集部分*/
        Map result = bPCollectSV.domainCollcet(input);
        HttpUtils.showMapToJson(response,result);
    }

    /**
     * 领域编码校验
     **/
    public void checkDomainCode(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // An empty or missing code is answered locally with RESULT_CODE "0"; domainId is forwarded
        // even when null.
        String domainId = request.getParameter("domainId");
        String code = request.getParameter("code");
        Map input = new HashMap();
        if(StringUtils.isEmpty(code)){
            Map retMap = new HashMap();
            retMap.put("RESULT_CODE" , "0");
            retMap.put("RESULT_MSG" , "领域编码为空！");
            HttpUtils.showMapToJson(response,retMap);
            return;
        }
        input.put("domainId", domainId);
        input.put("code", code);
        Map retMap = domainSV.checkDomainCode(input);
        HttpUtils.showMapToJson(response, retMap); 
    }

    /**
     * 领域类校验
     **/
    public void checkDomainClass(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Forwards domainClassId as the raw string with no empty check, leaving all validation to
        // the service.
        String domainClassId = request.getParameter("domainClassId");
        Map input = new HashMap();
        input.put("domainClassId", domainClassId);
        Map retMap = domainSV.checkDomainClass(input);
        HttpUtils.showMapToJson(response, retMap);
    }

    /**
     * 领域类编码校验
     **/
    public void checkDomainClassCode(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Both values are forwarded as raw strings; domainClassId may be null when the parameter
        // is absent.
        String domainClassId = request.getParameter("domainClassId");
        String code = request.getParameter("code");
        Map input = new HashMap();
        input.put("domainClassId", domainClassId);
        input.put("code", code);
        Map retMap = domainSV.checkDomainClassCode(input);
        HttpUtils.showMapToJson(response, retMap);
    }

    /**
     * 类接口编码校验
     **/
    public void checkClassInterfaceCode(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Sends the interface id and code as raw strings, with no local check on either.
        String domainClassInterfaceId = request.getParameter("domainClassInterfaceId"); //领域接口Id
        String code = request.getParameter("code");
        Map input = new HashMap();
        input.put("domainClassInterfaceId",domainClassInterfaceId);
        input.put("code",code);
        Map retMap = domainSV.checkClassInterfaceCode(input);
        HttpUtils.showMapToJson(response, retMap);
    }

    /**
     * 删除类接口之前的检查
     * */
    public void checkClassInterface(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Forwards only the interface id, as a string, to the service check.
        String domainClassInterfaceId = request.getParameter("domainClassInterfaceId"); //领域接口Id
        Map input = new HashMap();
        input.put("domainClassInterfaceId",domainClassInterfaceId);
        Map retMap = domainSV.checkClassInterface(input);
        HttpUtils.showMapToJson(response, retMap);
    }

    /**
     *校验微服务编码是否重复
     * */
    public void checkDomainServiceCode(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Forwards the microservice id and code as raw strings; a missing id is sent as null.
        String domainServiceId = request.getParameter("domainServiceId"); //领域微服务Id
        String code = request.getParameter("code");
        Map input = new HashMap();
        input.put("domainServiceId",domainServiceId);
        input.put("code",code);
        Map retMap = domainSV.checkDomainServiceCode(input);
        HttpUtils.showMapToJson(response, retMap);
    }

    /**
     *校验类接口下是否绑定领域微服务
     * */
    public void checkDomainServiceByInterfaceId(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Forwards the interface id as a string; whether any microservice is bound to it is
        // decided by the service.
        String domainClassInterfaceId = request.getParameter("domainClassInterfaceId"); //领域接口Id
        Map input = new HashMap();
        input.put("domainClassInterfaceId",domainClassInterfaceId);
        Map retMap = domainSV.checkDomainServiceByInterfaceId(input);
        HttpUtils.showMapToJson(response, retMap);
    }

    /**
     * 扩展点编码校验
     * */
    public void checkExtensionCode(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Unlike checkEnumCode, these ids stay strings and are not converted with Long.valueOf, so
        // missing values are sent as null instead of failing here.
        String domainClassInterfaceId = request.getParameter("domainClassInterfaceId"); //扩展点类接口Id
        String extensionId = request.getParameter("extensionId"); //扩展点Id
        String code = request.getParameter("code");
        Map input = new HashMap();
        input.put("domainClassInterfaceId",domainClassInterfaceId);
        input.put("extensionId",extensionId);
        input.put("code",code);
        Map retMap = domainSV.checkExtensionCode(input);
        HttpUtils.showMapToJson(response, retMap);
    }


    /**
     * 标签校验
     * */
    public void checkTags(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Forwards tag and domainServiceId as raw strings for the service to check.
        String tag = request.getParameter("tag"); //标签
        String domainServiceId = request.getParameter("domainServiceId"); //微服务Id
        Map input = new HashMap();
        input.put("tag",tag);
        input.put("domainServiceId",domainServiceId);
        Map retMap = domainSV.checkTags(input);
        HttpUtils.showMapToJson(response, retMap);
    }

    /**
     * 获取服务商品分类信息服务
     * */
    public void getServiceCatalogInfoAndTags(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // retMap is used first as the input map, holding only dataStatus 1, and is then replaced
        // by the service's reply.
        Map retMap = new HashMap();
        retMap.put("dataStatus" , 1);
        retMap = domainSV.getServiceCatalogInfoAndTags(retMap);
        HttpUtils.showMapToJson(response, retMap);
    }

    public void getServiceCatalogInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Reads no request parameters; the service reply is sent back unchanged.
        Map retMap = domainSV.getServiceCatalogInfo();
        HttpUtils.showMapToJson(response, retMap);
    }

    /**请求商品明细[按标签]信息
     * */
    public void getTagInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Unlike the other paged handlers, the bounds are forwarded under the keys startNum and
        // endNum, not X_START and X_END.
        Map param = new HashMap(); //输入参数map
        int page = ObjectUtils.getIntByStr(HttpUtil.getParameter(request,"page"));
        int pageSize = ObjectUtils.getIntByStr(HttpUtil.getParameter(request,"pageSize"));
        Map<String,Integer> pageMap = PageUtil.getStartAndEnd(page, pageSize);
        int startNum =  pageMap.get("X_START");
        int endNum = pageMap.get("X_END");
        param.put("startNum", startNum);
        param.put("endNum", endNum);
        param.put("serviceCatalogId",request.getParameter("serviceCatalogId"));
        param.put("name",request.getParameter("name"));
        Map result = domainSV.getTagInfo(param);
        HttpUtils.showMapToJson(response, result);
    }

    /**商品分类[新增、删除、修改]
     * */
    public void operateServiceCatalog(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // opId is taken from the session, not from the request; the request parameter parentId is
        // forwarded under the key parentCatalogId.
        Map param = new HashMap(); //输入参数map
        param.put("opId", WebAppSessionManager.getUserId()); //操作人id
        param.put("operType",request.getParameter("operType")); // 操作类型
        param.put("tag",request.getParameter("tag")); // 服务标签
        param.put("serviceCatalogId", request.getParameter("serviceCatalogId"));
        param.put("parentCatalogId",request.getParameter("parentId"));
        param.put("name",request.getParameter("name")); // 分类名称
        param.put("description",request.getParameter("description")); // 分类描述
        Map result = domainSV.operateServiceCatalog(param);
        HttpUtils.showMapToJson(response, result);
    }

    /** 删除目录下服务信息 */
    public void delCatalogServices(HttpServletRequest request, HttpServletResponse response) throws Exception  {
        Map param = new HashMap(); //输入参数map
        // Both values are forwarded as raw strings, null when absent.
        String domainServiceId = request.getParameter("domainServiceId");
        String tag = request.getParameter("tag");
        param.put("domainServiceId",domainServiceId);
        param.put("tag", tag);
        Map result = domainSV.delCatalogServices(param);
        HttpUtils.showMapToJson(response, result);
    }






    /**
     * 查询所有微服务[有分页]
     */
    public void queryCenterService(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Request names differ from the map keys (srvName becomes name, IS_ESB becomes isEsb), and
        // page and pageSize are sent as raw page values rather than converted to start and end
        // bounds.
        String name = ObjectUtils.getStringByObj(request.getParameter("srvName")); //微服务名称
        String code = ObjectUtils.getStringByObj(request.getParameter("srvCode")); //微服务编码
        String esbCode = ObjectUtils.getStringByObj(request.getParameter("esbCode")); //ESB编码
        Long domainId = ObjectUtils.getLongByObj(request.getParameter("domainId")); //领域Id
        Integer isEsb = ObjectUtils.getIntegerByObj(request.getParameter("IS_ESB")); //服务来源
        Integer page = ObjectUtils.getIntegerByObj(request.getParameter("page")); //页码
        Integer pageSize = ObjectUtils.getIntegerByObj(request.getParameter("pageSize")); //每页数据数量
        Map params = new HashMap();
        params.put("name", name);
        params.put("code", code);
        params.put("esbCode", esbCode);
        params.put("domainId", domainId);
        params.put("isEsb", isEsb);
        params.put("page", page);
        params.put("pageSize", pageSize);
        Map retMap = domainSV.findDomainServiceInfo(params);
        HttpUtils.showMapToJson(response, retMap);
    }

    /** 领域微服务来源查询 **/
    public void findDomainService(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // page and pageSize are forwarded as raw strings, unconverted, together with the name and
        // code filters.
        Map param = new HashMap(); //输入参数map
        param.put("name", request.getParameter("name"));
        param.put("code", request.getParameter("code"));
        param.put("page", request.getParameter("page"));
        param.put("pageSize", request.getParameter("pageSize"));
        Map result = domainSV.findDomainService(param);
        HttpUtils.showMapToJson(response, result);
    }

    /** 查询能力绑定的领域微服务 **/
    public void findDomainServiceCodeByAbilityId(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The ability id is converted with ObjectUtils and sent under the upper-case key
        // ABILITY_ID.
        Long abilityId = ObjectUtils.getLongByObj(request.getParameter("abilityId"));
        Map params = new HashMap();
        params.put("ABILITY_ID", abilityId);
        Map ret = domainSV.findDomainServiceCodeByAbilityId(params);
        HttpUtils.showMapToJson(response, ret);
    }

    /** 查询入参 **/
    public void domainParamInfos(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map retMap = new HashMap();
        String serivceCode = request.getParameter("srvCode");
        String type = request.getParameter("type");
        JSONArray paramInfos;
        // A type of "2" fetches the parameter list through TemplateEditAction by service code; any
        // other value, or none, asks the domain service.
        if (StringUtils.isNotEmpty(type) && "2".equals(type)){
            TemplateEditAction templateEditAction = new TemplateEditAction();
            paramInfos = templateEditAction.getCSF_RegisterByCode(serivceCode);
        } else {
            paramInfos = domainSV.getDomainParamInfos(serivceCode);
        }
        // A null result is turned into an empty list, so the client gets RESULT_CODE "1" and an
        // array in DATAS either way.
        if (paramInfos == null){
            retMap.put("DATAS", new ArrayList());
            retMap.put("RESULT_CODE", "1");
            retMap.put("RESULT_MSG", "查询成功");
        } else {
            retMap.put("DATAS", paramInfos);
            retMap.put("RESULT_CODE", "1");
            retMap.put("RESULT_MSG", "查询成功");
        }
        HttpUtils.showMapToJson(response,retMap);
    }

    public void downloadExcel(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Only fileName is checked, because it is the only path input here; unlike jarDownload,
        // the name is put into the header without URL encoding.
        String fileName = request.getParameter("fileName");
        if (hasParentSegment(fileName)) {
            throw new IllegalArgumentException("Invalid file name.");
        }
        FtpUtil resFtpUtil = new FtpUtil("DOMAIN_PATH");
        //ftp文件下载
        response.setCharacterEncoding("utf-8");
        response.setContentType("application/x-download");
        response.addHeader("Content-Disposition", "attachment;filename=" + fileName);
        resFtpUtil.download(fileName, response.getOutputStream());
    }

    public void uploadExcel(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Same parsing and ".." check as preJarUpload, but the directory is not reset between
        // parts and the reply carries no FILE_NAME.
        boolean isMultipart = ServletFileUpload.isMultipartContent(request);
        if (!isMultipart) {
            throw new IllegalArgumentException("Request is not multipart, please 'multipart/form-data' enctype for your form.");
        }
        ServletFileUpload uploadHandler = new ServletFileUpload(new DiskFileItemFactory());
        response.setContentType("application/json");
        try {
            List<FileItem> items = uploadHandler.parseRequest(request);
            FtpUtil resFtpUtil = null;
            if (items.size() > 0){
                resFtpUtil = new FtpUtil("DOMAIN_PATH");
            }
            for (FileItem item : items) {
                if (!item.isFormField()) {
                    if (hasParentSegment(item.getName())) {
                        throw new IllegalArgumentException("Invalid file name.");
                    }
                    resFtpUtil.upload(item.getName(), item.getInputStream());
                }
            }
            Map map = new HashMap();
            map.put("RESULT_CODE", "1");
            map.put("RESULT_MSG", "文件上传成功！");
            JSONObject jsonObject = JSONObject.parseObject(JSON.toJSONString(map));
            HttpUtils.showInfo(response,jsonObject == null?"" : jsonObject.toJSONString());
            return;
        } catch (FileUploadException e) {
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** 批量录入微服务领域 **/
    public void importDomainExcel(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Reads a workbook already stored on FTP, not one sent with this request, so the file must
        // have been uploaded first, for example through uploadExcel.
        Map retMap = new HashMap();
        List<Map> list = new ArrayList<Map>();
        // The encoding is set before the first getParameter call, since the container decodes
        // parameters only once.
        request.setCharacterEncoding("UTF-8");
        String fileName = request.getParameter("fileName");
        if(StringUtils.isBlank(fileName)) {
            retMap.put("RESULT_CODE" , "0");
            retMap.put("RESULT_MSG" , "文件名不能为空！");
            HttpUtils.showMapToJson(response,retMap);
            return;
        }
        if (hasParentSegment(fileName)) {
            throw new IllegalArgumentException("Invalid file name.");
        }
        FtpUtil resFtpUtil = new FtpUtil("DOMAIN_PATH");
        // The client is moved to the DOMAIN_PATH directory before the download, so fileName is
        // looked up relative to it.
        resFtpUtil.changeWorkingDirectory("DOMAIN_PATH");
        //ftp文件下载到内存
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The whole file is buffered in memory, and the workbook is then built from those bytes.
        resFtpUtil.download(fileName, byteArrayOutputStream);
        try {
            InputStream inputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
            // The type comes from the text after the last dot and is compared case-sensitively:
            // "domain.v2.xlsx" gives "xlsx", while "domain.XLS" or a name with no dot is refused
            // with RESULT_CODE "0".
            String[] split = fileName.split("\\.");
            Workbook wb;
            if("xls".equals(split[split.length - 1])) {
                wb = new HSSFWorkbook(inputStream);
            } else if("xlsx".equals(split[split.length - 1])) {
                wb = new XSSFWorkbook(inputStream);
            } else {
                retMap.put("RESULT_CODE" , "0");
                retMap.put("RESULT_MSG" , "文件类型错误！请确认！");
                HttpUtils.showMapToJson(response,retMap);
                return;
            }
            // Only the first sheet is read; any other sheets are ignored.
            Sheet sheet = wb.getSheetAt(0);
            // 跳过两行表头
            int firstRowIndex = sheet.getFirstRowNum() + 2;
            // 得到尾行的行号
            int lastRowIndex = sheet.getLastRowNum();

            // With the first row at index 0, rows 0 and 1 are headers and data runs from row 2 up
            // to and including getLastRowNum; rows missing from the sheet are skipped.
            for(int i = firstRowIndex; i <= lastRowIndex; i++) {
                Row row = sheet.getRow(i);
                if(null != row) {
                    Map map = new HashMap();
                    for(Cell cell : row) {
                        if(null == cell){
                            continue;
                        }
                        // Each non-null cell's text is printed to standard output; this loop does
                        // not change the map.
                        System.out.println(cell.toString());
                    }
                    // Columns A to J map to fixed keys in this order; a cell missing from the row
                    // comes back as null and getCellValue turns it into "".
                    map.put("domainCode",getCellValue(row.getCell(0)));
                    map.put("domainName",getCellValue(row.getCell(1)));
                    map.put("interfaceType",getCellValue(row.getCell(2)));
                    map.put("groupId",getCellValue(row.getCell(3)));
                    map.put("artifactId",getCellValue(row.getCell(4)));
                    map.put("domainClassName",getCellValue(row.getCell(5)));
                    map.put("domainClassCode",getCellValue(row.getCell(6)));
                    map.put("classInterfaceName",getCellValue(row.getCell(7)));
                    map.put("classInterfaceCode",getCellValue(row.getCell(8)));
                    // The parameters column has all whitespace removed, so a JSON text spread over
                    // several lines in the cell arrives as a single line.
                    map.put("parameters",replaceBlank(getCellValue(row.getCell(9))));
                    list.add(map);
                }
            }
            Map param = new HashMap();
            param.put("excelList",list);
            // All rows go to the service in one call, and its reply replaces retMap as the
            // response.
            retMap = domainSV.importDomainExcel(param);
            HttpUtils.showMapToJson(response,retMap);
            return;
        }catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Turns any cell into text, and returns "" for a null cell.
     */
    private String getCellValue(Cell cell) {
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd" );
        String cellValue = "";
        if(null == cell){
            return cellValue;
        }
        CellType cellType = cell.getCellTypeEnum();
        switch (cellType){
            case NUMERIC:  //数字类型
                // A date-formatted numeric cell is written as yyyy-MM-dd, e.g. a cell showing
                // 3/5/2020 in US format gives "2020-03-05".
                if(DateUtil.isCellDateFormatted(cell)){//判断是日期类型
                    cellValue = sdf.format(cell.getDateCellValue());
                }else{  //否
                    // Other numbers are read through their string form; if that form contains an
                    // E, as scientific notation does, the numeric value is cut to a long instead,
                    // e.g. 1.23456789012E11 gives "123456789012".
                    cell.setCellType( CellType.STRING);
                    cellValue = String.valueOf(cell.getStringCellValue()) ;
                    if(cellValue.contains("E")){
                        cellValue = String.valueOf(new Double(cell.getNumericCellValue()).longValue());
                    }
                }
                break;
            case STRING: //String类型
                cellValue = String.valueOf(cell.getStringCellValue());
                break;
            case BOOLEAN: //布尔
                cellValue = String.valueOf(cell.getBooleanCellValue());
                break;
            case FORMULA: //方程式
                // Formula cells give their formula text, not the computed result, e.g. a cell with
                // =SUM(A1:B1) yields "SUM(A1:B1)".
                cellValue = String.valueOf(cell.getCellFormula());
                break;
            case BLANK: //空值
                cellValue = cell.getStringCellValue();
                break;
            case ERROR: //故障
                // Error cells and unknown types give fixed placeholder strings rather than
                // throwing, so one bad cell does not stop the import.
                cellValue = "非法字符";
                break;
            default:
                cellValue = "未知类型";
                break;
        }
        return cellValue;
    }

    /**
     * Returns true when any segment between / or \ separators, once trimmed, is exactly "..". A
     * null value counts as safe, so each caller still has to handle null itself.
     */
    private static boolean hasParentSegment(String value) {
        if (value == null) {
            return false;
        }
        // For example "lib/../x.jar" and "a\ .. \b" are rejected, while "a..b.jar" and "..jar"
        // pass because no whole segment equals "..".
        for (String segment : value.split("[/\\\\]")) {
            if ("..".equals(segment.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns "" for null; otherwise removes every whitespace character.
     */
    private String replaceBlank(String str) {
        String dest = "";
        if (str!=null) {
            // The \s* branch already matches tabs, carriage returns and newlines, so "{ \"a\" : 1
            // }" becomes "{\"a\":1}".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    /**
     * 获取未关联的微服务列表
     */
    public void listUnRelatedDomainService(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // page and pageSize are converted to Long and forwarded as page values; no start and end
        // bounds are computed here.
        String name = ObjectUtils.getStringByObj(request.getParameter("name"));
        Long page = ObjectUtils.getLongByObj(request.getParameter("page"));
        Long pageSize = ObjectUtils.getLongByObj(request.getParameter("pageSize"));
        Map params = new HashMap();
        params.put("name", name);
        params.put("page", page);
        params.put("pageSize", pageSize);
        Map ret = domainSV.listUnRelatedDomainService(params);
        HttpUtils.showMapToJson(response, ret);
    }

    /** 通过领域编码查询领域 **/
    public void findDomainByDomainCode(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The code is forwarded under the upper-case key CODE.
        String code = ObjectUtils.getStringByObj(request.getParameter("code"));
        Map params = new HashMap();
        params.put("CODE", code);
        Map map = domainSV.findDomainByDomainCode(params);
        HttpUtils.showMapToJson(response,map);
    }

    /** 删除虚拟领域的对应微服务 */
    public void delVoidDomainService(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map param = new HashMap(); //输入参数map
        String domainServiceCode = request.getParameter("domainServiceCode");
        param.put("domainServiceCode", domainServiceCode);
        // The order is the reverse of addDomainService: the local delete runs first. Its
        // RESULT_CODE is compared via toString, so either a String "1" or a numeric 1 lets the BMG
        // delete run.
        Map result = domainSV.delVoidDomainService(param);
        // 本地删除成功后再调用BMG删除
        if ("1".equals(result.get("RESULT_CODE").toString())) {
            IBmgSV bmgSV = (IBmgSV) ServiceFactory.getService(IBmgSV.class);
            // When the BMG delete runs, its reply replaces the local one as the response; a failed
            // local delete returns the local reply and BMG is never called.
            Map retMap = bmgSV.delVoidDomainService(domainServiceCode);
            HttpUtils.showMapToJson(response, retMap);
        } else {
            HttpUtils.showMapToJson(response, result);
        }
    }


    /**
     * 根据扩展点Id查询扩展点信息
     */
    public void queryExtensionInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map param = new HashMap(); //输入参数map
        // Forwards extensionId as the raw string; the lookup and its reply shape are left to the
        // service.
        param.put("extensionId", request.getParameter("extensionId"));
        Map result = domainSV.queryExtensionInfo(param);
        HttpUtils.showMapToJson(response, result);
    }


    /**
     * 根据扩展点Id，查询实现信息
     */
    public void queryBizExtImplInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map param = new HashMap(); //输入参数map
        // Same input as queryExtensionInfo, but the service returns the implementation details for
        // that extension id.
        param.put("extensionId", request.getParameter("extensionId"));
        Map result = domainSV.queryBizExtImplInfo(param);
        HttpUtils.showMapToJson(response, result);
    }

    /**
     * 维护领域微服务的入参
     *        domainServiceId/领域微服务ID
     *        parameters/入参JSON
     */
    public void modParameters(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map param = new HashMap(); //输入参数map
        // The parameters JSON is forwarded as the raw string, with no parsing or whitespace
        // stripping here, unlike the Excel import.
        param.put("domainServiceId", request.getParameter("domainServiceId"));
        param.put("parameters", request.getParameter("parameters"));
        Map result = domainSV.modParameters(param);
        HttpUtils.showMapToJson(response, result);
    }

    /**
     * 查询领域微服务的入参
     *        domainServiceId/领域微服务ID
     *        domainServiceCode/领域微服务编码
     */
    public void queryParameters(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map param = new HashMap(); //输入参数map
        // Both the id and the code are forwarded, either one possibly null, for the service to
        // choose which to use.
        param.put("domainServiceId", request.getParameter("domainServiceId"));
        param.put("domainServiceCode", request.getParameter("domainServiceCode"));
        Map result = domainSV.queryParameters(param);
        HttpUtils.showMapToJson(response, result);
    }

    /** 获取微服务对应的领域信息 **/
    public void getDomainServiceToPo(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map param = new HashMap(); //输入参数map
        // Forwards domainServiceId as the raw string; the service returns the domain details for
        // that microservice.
        param.put("domainServiceId", request.getParameter("domainServiceId"));
        Map result = domainSV.getDomainServiceToPo(param);
        HttpUtils.showMapToJson(response, result);
    }

    /** 领域微服务审批 **/
    public void changeDomainServiceStatus(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map param = new HashMap(); //输入参数map
        param.put("domainServiceId", request.getParameter("domainServiceId"));
        param.put("status", request.getParameter("status"));
        // The acting user comes from the session and is stored as text, while approvalOpId is
        // taken from the request as sent.
        param.put("userId", WebAppSessionManager.getUserId() + "");
        param.put("desc", request.getParameter("desc"));
        param.put("approvalOpId", request.getParameter("approvalOpId"));
        Map result = domainSV.changeDomainServiceStatus(param);
        HttpUtils.showMapToJson(response, result);
    }

}
