/*
 * Catalog HTTP handlers: each method reads request parameters, packs them into an untyped Map
 * whose keys the ICatalogSV service expects, calls one service method and writes the returned Map
 * to the response as JSON. Add, modify and delete all go through operateCatalogInfos, and the
 * OPER_TYPE value (ADD, MOD, DEL) tells them apart. The paged child lookups first turn page and
 * pageSize into a start and end row through PageUtil. Apart from the service reference the class
 * keeps no state between calls.
 */
package com.jalnovia.bp.action;

import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.action.BaseAction;
import com.jalnovia.bp.service.interfaces.ICatalogSV;
import com.jalnovia.bp.utils.HttpUtils;
import com.jalnovia.bp.utils.ObjectUtils;
import com.jalnovia.bp.utils.PageUtil;
import com.jalnovia.uspa.common.utils.WebAppSessionManager;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class CatalogAction extends BaseAction {

    /**
     * Looked up once per action instance and shared by every handler call on it.
     */
    private ICatalogSV catalogSV = (ICatalogSV) ServiceFactory.getService(ICatalogSV.class);

    public CatalogAction() {}

    public void getCatalog(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String catalog_type = HttpUtil.getParameter(request, "catalogType");

        Map input = new HashMap();
        input.put("CATALOG_TYPE", catalog_type);
        input.put("CATALOG_NAME", request.getParameter("catalogName"));
        input.put("NEED_TENANT", (request.getParameter("NEED_TENANT")));
        // Tenant, admin flag and user type come from the session, not the request, so a caller
        // cannot choose them; getUserType is called on getUser directly, so a logged-in user must
        // be in the session.
        input.put("TENANT_ID", WebAppSessionManager.getTenantId());
        input.put("IS_ADMIN", WebAppSessionManager.getIsAdmin());
        input.put("USER_TYPE", WebAppSessionManager.getUser().getUserType());
        Map catalog = this.catalogSV.getCatalogInfos(input);
        HttpUtils.showMapToJson(response, catalog);
    }

    public void getCatalogAndChild(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // A null or empty catalogName falls through to getCatalogInfos with only CATALOG_TYPE,
        // which sends none of the session keys that getCatalog adds.
        if (StringUtils.isNotEmpty(request.getParameter("catalogName"))) {
            Map input = new HashMap();
            // Keys here are upper case, matching getCatalog; the paged child lookups below use
            // camelCase keys instead, so each service method reads its own key style.
            input.put("CATALOG_ID", request.getParameter("catalogId"));
            input.put("CATALOG_NAME", request.getParameter("catalogName"));
            input.put("CATALOG_TYPE", request.getParameter("catalogType"));
            Map catalog = this.catalogSV.getCatalogAndChild(input);
            HttpUtils.showMapToJson(response, catalog);
        } else {
            Map input = new HashMap();
            input.put("CATALOG_TYPE", request.getParameter("catalogType"));
            Map catalog = this.catalogSV.getCatalogInfos(input);
            HttpUtils.showMapToJson(response, catalog);
        }

    }

    /**
     * 
     * addCatalog:(新增目录) <br/>
     * @param request
     * @param response
     * @throws Exception
     */
    public void addCatalog(HttpServletRequest request, HttpServletResponse response) throws Exception {
        long p_catalogId = HttpUtil.getAsLong(request, "pCatalogId");
        
        String catalogName = request.getParameter("catalogName");
        String catalogType=HttpUtil.getAsString(request, "catalogType");
        //为空时默认为"0"
        String secTenantId=request.getParameter("secTenantId");
        // StringUtils.isEmpty is true for both null and "", so an absent parameter and a blank one
        // both become "0".
        if(StringUtils.isEmpty(secTenantId))
        {
            secTenantId="0";
        }
        String remark=request.getParameter("remark");  
        Map input = new HashMap();
        // ADD carries the parent, name, type, tenant and remarks but no CATALOG_ID.
        input.put("OPER_TYPE", "ADD");
        input.put("PARENT_CATALOG_ID", p_catalogId);
        input.put("CATALOG_NAME", catalogName);
        input.put("CATALOG_TYPE", catalogType);
        input.put("SEC_TENANT_ID", secTenantId);
        input.put("REMARKS", remark);

        Map result = this.catalogSV.operateCatalogInfos(input);
        HttpUtils.showMapToJson(response, result);
    }


    /**
     * 
     * modifyCatalog:(修改目录)<br/>
     * @param request
     * @param response
     * @throws Exception
     */
    public void modifyCatalog(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Both ids are read as long through HttpUtil, unlike the child lookups below, which pass
        // catalogId on as the raw request string.
        long catalogId = HttpUtil.getAsLong(request, "catalogId");
        long p_catalogId = HttpUtil.getAsLong(request, "pCatalogId");
        
        String catalogName = request.getParameter("catalogName");
        String catalogType = request.getParameter("catalogType");
        String remark=request.getParameter("remark");
        Map input = new HashMap();
        // MOD sends the catalog id with its new name, type, parent and remarks; no SEC_TENANT_ID
        // key is sent, unlike ADD.
        input.put("OPER_TYPE", "MOD");
        input.put("CATALOG_ID", catalogId);
        input.put("CATALOG_NAME", catalogName);
        input.put("CATALOG_TYPE", catalogType);
        input.put("PARENT_CATALOG_ID", p_catalogId);
        input.put("REMARKS", remark);

        Map result = this.catalogSV.operateCatalogInfos(input);
        HttpUtils.showMapToJson(response, result);
    }

    /**
     * 
     * delCatalog:(删除目录) <br/>
     * @param request
     * @param response
     * @throws Exception
     */
    public void delCatalog(HttpServletRequest request, HttpServletResponse response) throws Exception {

        long catalogId = HttpUtil.getAsLong(request, "catalogId");
        String catalogType = HttpUtil.getAsString(request, "catalogType");
        Map input = new HashMap();
        // DEL sends only the id and the type, so the service must find the catalog from these two
        // values alone.
        input.put("OPER_TYPE", "DEL");
        input.put("CATALOG_ID", catalogId);
        input.put("CATALOG_TYPE", catalogType);

        Map result = this.catalogSV.operateCatalogInfos(input);
        HttpUtils.showMapToJson(response, result);
    }
    public void findAbilityCatalogs(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
       
        // page and pageSize go to the service unconverted, unlike the child lookups, which turn
        // them into a row range here.
        int page = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "page"));
        int pageSize = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "pageSize"));
        Map param = new HashMap();
        param.put("page", page);
        param.put("pageSize", pageSize);
        Map result = this.catalogSV.findAbilityCatalogs(param);
        HttpUtils.showMapToJson(response, result);
    }
    /**
     * 
     * 名称：getChildrenAbilityCatalog<br>
     * 描述：获取能力目录下的能力信息（对应关联数据情况，已经考虑分页）<br>
     * @param request
     * @param response
     * @throws Exception
     * @return_type：void<br>
     */
    public void getChildrenAbilityCatalog(HttpServletRequest request, HttpServletResponse response) throws Exception{
        Map param = new HashMap();
        int page = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "page"));
        int pageSize = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "pageSize"));
        // PageUtil gives the X_START and X_END row bounds for the requested page, so the service
        // gets a row range as startNum and endNum, not a page number.
        Map<String, Integer> pageMap = PageUtil.getStartAndEnd(page, pageSize);
        int startNum = pageMap.get("X_START");
        int endNum = pageMap.get("X_END");
        param.put("startNum", startNum);
        param.put("endNum", endNum);
        // catalogId stays the raw request string and is not parsed to a number here.
        param.put("catalogId", request.getParameter("catalogId"));
        param.put("catalogName", request.getParameter("catalogName"));
        Map result = this.catalogSV.getChildrenAbilityCatalog(param);
        HttpUtils.showMapToJson(response, result);
    }
    
    /**
     * Same paging and parameters as getChildrenAbilityCatalog; only the service method called
     * differs.
     */
    public void getChildrenScenarioCatalog(HttpServletRequest request, HttpServletResponse response) throws Exception{
        Map param = new HashMap();
        int page = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "page"));
        int pageSize = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "pageSize"));
        Map<String, Integer> pageMap = PageUtil.getStartAndEnd(page, pageSize);
        int startNum = pageMap.get("X_START");
        int endNum = pageMap.get("X_END");
        param.put("startNum", startNum);
        param.put("endNum", endNum);
        param.put("catalogId", request.getParameter("catalogId"));
        param.put("catalogName", request.getParameter("catalogName"));
        Map result = this.catalogSV.getChildrenScenarioCatalog(param);
        HttpUtils.showMapToJson(response, result);
    }

    public void reloadCatalog(HttpServletRequest request,HttpServletResponse response) throws Exception{
        Map param = new HashMap();
        // Only catalogType is sent, under a camelCase key, where getCatalog sends the same value
        // as CATALOG_TYPE.
        param.put("catalogType", request.getParameter("catalogType"));
    	Map result = this.catalogSV.reloadCatalog(param);
    	HttpUtils.showMapToJson(response, result);
    }
}
