/*
 * Serves the home page and workbench endpoints. Each public method builds a parameter map from
 * request values and the current web session, calls one IHomePageSV method, and hands the returned
 * map to HttpUtils for the response. Tenant scoping is done in three ways: the session tenant id,
 * the list of tenant ids from IBPHomePageUnitQuerySV.queryTenantIds for the user, or the single
 * tenantId entry from ISECTenantQuerySV.queryUserRelTenantId. Most listing endpoints turn page and
 * pageSize into start and end row numbers through PageUtil, but the two scenario detail queries
 * pass the page number and size on unchanged. The notice endpoints add, modify and delete notices
 * by forwarding request fields.
 */
package com.jalnovia.bp.action;

import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.action.BaseAction;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.bp.components.homemgr.service.interfaces.IBPHomePageUnitQuerySV;
import com.jalnovia.bp.service.interfaces.IHomePageSV;
import com.jalnovia.bp.utils.HttpUtils;
import com.jalnovia.bp.utils.ObjectUtils;
import com.jalnovia.bp.utils.PageUtil;
import com.jalnovia.bp.utils.PartTool;
import com.jalnovia.uspa.common.utils.WebAppSessionManager;
import com.jalnovia.uspa.components.tenantMgr.service.interfaces.ISECTenantQuerySV;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HomePageAction extends BaseAction {

    /**
     * Looked up once per action instance through ServiceFactory and shared by every handler below;
     * none of them reassign it.
     */
    private IHomePageSV homePageSV = ServiceFactory.getService(IHomePageSV.class);

    //获取总能力用户量和总能力调用量
    public void getAbilitiyUserInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map param = new HashMap();
        // The tenant comes from the current web session, not from a request parameter, so the
        // figures follow the logged-in session.
        param.put("tenantId", WebAppSessionManager.getTenantId());
        Map resultMap = homePageSV.getAbilitiyUserInfo(param);
        HttpUtils.showMapToJson(response, resultMap);
    }


    //获取能力总量和今日在线能力数
    public void getAbilitiyOnlineInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map resultMap = homePageSV.getAbilitiyOnlineInfo();
        HttpUtils.showMapToJson(response, resultMap);
    }


    //能力扩充申请数和已上线扩充能力数
    public void getExtentionApplyInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map resultMap = homePageSV.getExtentionApplyInfo();
        HttpUtils.showMapToJson(response, resultMap);
    }


    //我的能力管理工作台, 分、省、局、地市资产服务情况分析
    public void getAnalysisCount(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map count = homePageSV.getAnalysisCount();
        // Unlike the other handlers, this one converts the count map to a fastjson JSONObject
        // through PartTool and writes it with showJson instead of showMapToJson.
        JSONObject json = PartTool.parseMapToJsonObect(count);
        HttpUtils.showJson(response, json);
    }


    //我的能力管理工作台, 自有能力情况和成员能力情况统计
    public void getAbilityTypeCount(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Reads upper-case TYPE through the framework HttpUtil. Servlet parameter names are
        // case-sensitive, so a request that sends lower-case type leaves this null.
        String type = HttpUtil.getParameter(request, "TYPE");
        Map param = new HashMap();
        param.put("type", type);
        Map map = homePageSV.getAbilityTypeCount(param);
        HttpUtils.showMapToJson(response, map);
    }


    //系统管理员工作台  能力情况统计
    public void getTenantAbilityCount(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map map = homePageSV.getTenantAbilityCount();
        HttpUtils.showMapToJson(response, map);
    }

    //系统管理员工作台  成员统计、资源统计和应用统计
    public void getTenantAnalysisCount(HttpServletRequest request, HttpServletResponse response) throws Exception {
        IBPHomePageUnitQuerySV homePageUnitQuerySV = ServiceFactory.getService(IBPHomePageUnitQuerySV.class);
        // Appending an empty string turns the Long id into text. A null id becomes the string
        // "null" instead of throwing, and that string is what queryTenantIds then receives.
        String userId = WebAppSessionManager.getUserId() + "";
        List<Long> tenantIds = homePageUnitQuerySV.queryTenantIds(userId);
        // The service map must be mutable, because two entries are written into it after the call.
        // A service entry under TENANTCOUNT or RESULT_CODE is overwritten.
        Map map = homePageSV.getTenantAnalysisCount();
        // TENANTCOUNT is the size of the user's tenant list. For example, a user related to three
        // tenants gets TENANTCOUNT 3, whatever the service itself counted.
        map.put("TENANTCOUNT", tenantIds.size());
        map.put("RESULT_CODE", "1");
        HttpUtils.showMapToJson(response, map);
    }

    //工作台 能力消息中心  能力用户信息
    public void abilityUserInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
        IBPHomePageUnitQuerySV homePageUnitQuerySV = ServiceFactory.getService(IBPHomePageUnitQuerySV.class);
        String userId = WebAppSessionManager.getUserId() + "";
        List<Long> tenantIds = homePageUnitQuerySV.queryTenantIds(userId);
        // This uses the same tenant-list lookup as getTenantAnalysisCount, but here the list
        // itself goes to the service, not its size.
        Map map = homePageSV.abilityUserInfo(tenantIds);
        HttpUtils.showMapToJson(response, map);
    }

    //工作台待发布能力、类型占比
    public void getWaitPublished(HttpServletRequest request, HttpServletResponse response) throws Exception {
        IBPHomePageUnitQuerySV homePageUnitQuerySV = ServiceFactory.getService(IBPHomePageUnitQuerySV.class);
        String userId = WebAppSessionManager.getUserId() + "";
        List<Long> tenantIds = homePageUnitQuerySV.queryTenantIds(userId);
        // The whole list of the user's tenant ids is forwarded, so a user with several tenants is
        // queried across all of them in one call.
        Map map = homePageSV.getWaitPublished(tenantIds);
        HttpUtils.showMapToJson(response, map);
    }

    //工作台能力调用排行
    public void getAbilityRanking(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map map = homePageSV.getAbilityRanking();
        HttpUtils.showMapToJson(response, map);
    }

    //最新发布能力
    public void getNewAbility(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map map = homePageSV.getNewAbility();
        HttpUtils.showMapToJson(response, map);
    }

    //工作台我的租户信息
    public void myTenantInfos(HttpServletRequest request, HttpServletResponse response) throws Exception {
        IBPHomePageUnitQuerySV homePageUnitQuerySV = ServiceFactory.getService(IBPHomePageUnitQuerySV.class);
        String userId = WebAppSessionManager.getUserId() + "";
        List<Long> tenantIds = homePageUnitQuerySV.queryTenantIds(userId);
        // The tenant list is gathered the same way as in abilityUserInfo and passed unchanged.
        Map map = homePageSV.myTenantInfos(tenantIds);
        HttpUtils.showMapToJson(response, map);
    }
    
    //获取我的系统接口
    public void getSystemInfoByBranch(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	// ISECTenantQuerySV returns a map for the user, and only its tenantId entry is forwarded.
    	// If the map has no such key, a null tenantId reaches the service.
    	ISECTenantQuerySV secTenantQuerySV=ServiceFactory.getService(ISECTenantQuerySV.class);
    	String userId=WebAppSessionManager.getUserId()+"";
    	Map tenantIdMap=secTenantQuerySV.queryUserRelTenantId(userId);
    	Map params=new HashMap();
    	params.put("tenantId", tenantIdMap.get("tenantId"));
    	Map map=homePageSV.getSystemInfoByBranch(params);
    	HttpUtils.showMapToJson(response, map);
    }
    
    //能力调用成功率Top5
    public void getCallAbilitySuccessRateByBranch(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	ISECTenantQuerySV secTenantQuerySV=ServiceFactory.getService(ISECTenantQuerySV.class);
    	String userId=WebAppSessionManager.getUserId()+"";
    	Map tenantIdMap=secTenantQuerySV.queryUserRelTenantId(userId);
    	Map params=new HashMap();
    	params.put("tenantId", tenantIdMap.get("tenantId"));
    	// This uses the same tenant resolution as getSystemInfoByBranch; only the service method
    	// differs.
    	Map map=homePageSV.getCallAbilitySuccessRateByBranch(params);
    	HttpUtils.showMapToJson(response, map);
    }
    
    /**
     * 场景调用次数Top5
     * @param request
     * @param response
     * @throws Exception
     */
    public void getScenarioTop5ByBranch(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	ISECTenantQuerySV secTenantQuerySV=ServiceFactory.getService(ISECTenantQuerySV.class);
    	String userId=WebAppSessionManager.getUserId()+"";
    	Map tenantIdMap=secTenantQuerySV.queryUserRelTenantId(userId);
    	Map params=new HashMap();
    	params.put("tenantId", tenantIdMap.get("tenantId"));
    	// Reads lower-case type with request.getParameter, unlike the TYPE parameter read
    	// elsewhere in this class. A missing value is forwarded as null.
    	params.put("type", request.getParameter("type"));
    	Map map=homePageSV.getScenarioTop5ByBranch(params);
    	HttpUtils.showMapToJson(response, map);
    }

    /**
     * 场景类别统计
     * @param request
     * @param response
     * @throws Exception
     */
    public void getScenarioCatalogByBranch(HttpServletRequest request, HttpServletResponse response) throws Exception {
    	ISECTenantQuerySV secTenantQuerySV=ServiceFactory.getService(ISECTenantQuerySV.class);
    	String userId=WebAppSessionManager.getUserId()+"";
    	Map tenantIdMap=secTenantQuerySV.queryUserRelTenantId(userId);
    	Map params=new HashMap();
    	params.put("tenantId", tenantIdMap.get("tenantId"));
    	// This uses the same tenant resolution as the other branch queries, with no extra filters.
    	Map map=homePageSV.getScenarioCatalogByBranch(params);
    	HttpUtils.showMapToJson(response, map);
    }

    public void findSystemInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Long userId = WebAppSessionManager.getUserId();
        // The user object is checked for null before its type is read, so a missing user gives a
        // null userType instead of an exception.
        String userType = WebAppSessionManager.getUser() == null ? null : WebAppSessionManager.getUser().getUserType();
        Map params = new HashMap();
        Map map = new HashMap();
        // Without a user id the service is never called. The response then carries RESULT_CODE "0"
        // and a message saying the user id does not exist.
        if (userId != null) {
            params.put("userId", userId);
            params.put("userType", userType);
            // The empty map created above is replaced by whatever getSystemInfo returns.
            map = homePageSV.getSystemInfo(params);
        } else {
            map.put("RESULT_CODE", "0");
            map.put("RESULT_MSG", "用户id不存在!");
        }
        HttpUtils.showMapToJson(response, map);
    }

    /**
     * 获取场景分类使用
     *
     * @param request
     * @param response
     * @throws Exception
     */
    public void getSceUsedByClassify(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Long userId = WebAppSessionManager.getUserId();
        String userType = WebAppSessionManager.getUser() == null ? null : WebAppSessionManager.getUser().getUserType();
        Map params = new HashMap();
        Map map = new HashMap();
        // This is the same guard as findSystemInfo; getSceneSort receives userId and userType.
        if (userId != null) {
            params.put("userId", userId);
            params.put("userType", userType);
            map = homePageSV.getSceneSort(params);
        } else {
            map.put("RESULT_CODE", "0");
            map.put("RESULT_MSG", "用户id不存在!");
        }
        HttpUtils.showMapToJson(response, map);
    }

    /**
     * 查询业务场景使用TOP5
     *
     * @param request
     * @param response
     * @throws Exception
     */
    public void findBusinessSceneUsedTop(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String type = HttpUtil.getParameter(request, "TYPE");
        String userType = WebAppSessionManager.getUser() == null ? null : WebAppSessionManager.getUser().getUserType();
        Long userId = WebAppSessionManager.getUserId();
        Map<String, Object> params = new HashMap();
        Map map = new HashMap();
        if (userId != null) {
            params.put("userId", userId);
            // Only userId is checked. TYPE may be null when absent and is forwarded as it is.
            params.put("type", type);
            params.put("userType", userType);
            map = homePageSV.getBusinessSceneUsedTop(params);
        } else {
            map.put("RESULT_CODE", "0");
            map.put("RESULT_MSG", "用户id不存在!");
        }
        HttpUtils.showMapToJson(response, map);
    }

    /**
     * 租户调用次数、租户订阅能力指标、能力是否启用、能力是否封停程度
     *
     * @param request
     * @param response
     * @throws Exception
     */
    public void findTenantUsedNum(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String type = HttpUtil.getParameter(request, "TYPE");
        String userType = WebAppSessionManager.getUser() == null ? null : WebAppSessionManager.getUser().getUserType();
        Long userId = WebAppSessionManager.getUserId();
        Map<String, Object> params = new HashMap();
        Map map = new HashMap();
        // This is the same userId guard and parameter set as findBusinessSceneUsedTop, sent to
        // getTenantUsedNum.
        if (userId != null) {
            params.put("userId", userId);
            params.put("type", type);
            params.put("userType", userType);
            map = homePageSV.getTenantUsedNum(params);
        } else {
            map.put("RESULT_CODE", "0");
            map.put("RESULT_MSG", "用户id不存在!");
        }
        HttpUtils.showMapToJson(response, map);
    }

    /**
     * 全网各场景使用情况
     *
     * @param request
     * @param response
     * @throws Exception
     */
    public void findTenantUsedScenarioDetails(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String type = request.getParameter("TYPE");
        String scenarioCatalogName = request.getParameter("scenarioCatalogName");
        String scenarioName = request.getParameter("scenarioName");
        String scenarioCode = request.getParameter("scenarioCode");
        String tenantCode = request.getParameter("tenantCode");
        // The page number and page size go to the service as plain values, not converted to row
        // bounds as in getMessageList.
        int curPage = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "page"));
        int pageSize = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "pageSize"));
        // In the argument order, tenantCode comes before scenarioName and scenarioCode, which
        // differs from the order the parameters are read above.
        Map map = homePageSV.getTenantUsedScenarioDetails(type, scenarioCatalogName, tenantCode, scenarioName, scenarioCode, curPage, pageSize);
        HttpUtils.showMapToJson(response, map);
    }

    /**
     * 全网各场景使用情况-点击详情
     *
     * @param request
     * @param response
     * @throws Exception
     */
    public void findListAbilityMonitorInfoByScenarioCode(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String scenarioCode = request.getParameter("scenarioCode");
        int curPage = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "page"));
        int pageSize = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "pageSize"));
        // The scenarioCode text is forwarded unchanged, together with the raw page number and
        // size.
        Map map = homePageSV.getListAbilityMonitorInfoByScenarioId(scenarioCode, curPage, pageSize);
        HttpUtils.showMapToJson(response, map);
    }
    
    /**
     * 消息中心，获取消息列表前五条（根据时间降序）
     * @param request
     * @param response
     * @throws Exception
     */
    public void getMessageTop5(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map param = new HashMap();
        // getUser() is dereferenced directly, so this handler expects a session user. The user id
        // is sent as text.
        param.put("userType", WebAppSessionManager.getUser().getUserType());
        param.put("userId", WebAppSessionManager.getUserId()+"");
        Map resultMap = homePageSV.getMessageTop5(param);
        HttpUtils.showMapToJson(response, resultMap);
    }

    /**
     * 消息中心消息列表
     * @param request
     * @param response
     * @throws Exception
     */
    public void getMessageList(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map param = new HashMap();
        int page = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "page"));
        int pageSize = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "pageSize"));
        // PageUtil turns page and pageSize into X_START and X_END row numbers. Both values are
        // unboxed to int, so the map must contain both keys or this line throws.
        Map<String, Integer> pageMap = PageUtil.getStartAndEnd(page, pageSize);
        int startNum = pageMap.get("X_START");
        int endNum = pageMap.get("X_END");
        param.put("userType", WebAppSessionManager.getUser().getUserType());
        param.put("userId", WebAppSessionManager.getUserId()+"");
        param.put("startNum", startNum);
        param.put("endNum", endNum);
        // The remaining filters are copied straight from the request. Absent ones are stored as
        // null values, which HashMap allows.
        param.put("search",request.getParameter("search"));
        param.put("status",request.getParameter("status"));
        param.put("type",request.getParameter("type"));
        param.put("startDate",request.getParameter("startDate"));
        param.put("endDate",request.getParameter("endDate"));
        Map resultMap = homePageSV.getMessageList(param);
        HttpUtils.showMapToJson(response, resultMap);
    }

    /**
     * 消息批量标记为已读
     * @param request
     * @param response
     * @throws Exception
     */
    public void setMessageRead(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map param = new HashMap();
        // approvalIds is forwarded as one raw string, and this handler does not split it into
        // individual ids.
        param.put("approvalIds", request.getParameter("approvalIds"));
        Map resultMap = homePageSV.setMessageRead(param);
        HttpUtils.showMapToJson(response, resultMap);
    }

    /**
     * 获取公告列表，
     * @param request
     * @param response
     * @throws Exception
     */
    public void getNoticeList(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map param = new HashMap();
        int page = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "page"));
        int pageSize = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "pageSize"));
        // This uses the same row-bound paging as getMessageList, followed by the notice filters
        // taken from the request.
        Map<String, Integer> pageMap = PageUtil.getStartAndEnd(page, pageSize);
        int startNum = pageMap.get("X_START");
        int endNum = pageMap.get("X_END");
        param.put("startNum", startNum);
        param.put("endNum", endNum);
        param.put("noticeId",request.getParameter("noticeId"));
        param.put("noticeTitle",request.getParameter("noticeTitle"));
        param.put("validDate",request.getParameter("validDate"));
        param.put("expireDate",request.getParameter("expireDate"));
        param.put("status",request.getParameter("status"));
        Map resultMap = homePageSV.getNoticeInfos(param);
        HttpUtils.showMapToJson(response, resultMap);
    }

    /**
     * 发布公告，
     * @param request
     * @param response
     * @throws Exception
     */
    public void addNotice(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map param = new HashMap();
        param.put("noticeTitle", request.getParameter("noticeTitle"));
        param.put("noticeContent", request.getParameter("noticeContent"));
        param.put("examineId", request.getParameter("examineId"));
        param.put("validDate", request.getParameter("validDate"));
        param.put("expireDate", request.getParameter("expireDate"));
        // The operator id is taken from the session, not from the request, so the caller cannot
        // choose it.
        param.put("opId", WebAppSessionManager.getUserId()+"");
        param.put("examineStatus", request.getParameter("examineStatus"));
        Map resultMap = homePageSV.addNotice(param);
        HttpUtils.showMapToJson(response, resultMap);
    }

    /**
     * 首页获取公告列表前5条，消息中心前5条合二为一返回给前台
     * @param request
     * @param response
     * @throws Exception
     */
    public void getNoticeAndMessageTop5(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map param = new HashMap();
        // This needs the same session user as getMessageTop5 and sends the same userType and
        // userId parameters.
        param.put("userType", WebAppSessionManager.getUser().getUserType());
        param.put("userId", WebAppSessionManager.getUserId()+"");
        Map resultMap = homePageSV.getNoticeAndMessageTop5(param);
        HttpUtils.showMapToJson(response, resultMap);
    }

    /**
     * noticeId selects the notice to change. Every other field is copied from the request, and no
     * operator id is added here.
     */
    public void modifyNotice(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map param = new HashMap();
        param.put("noticeTitle", request.getParameter("noticeTitle"));
        param.put("noticeContent", request.getParameter("noticeContent"));
        param.put("validDate", request.getParameter("validDate"));
        param.put("expireDate", request.getParameter("expireDate"));
        param.put("examineStatus", request.getParameter("examineStatus"));
        param.put("noticeId", request.getParameter("noticeId"));
        Map resultMap = homePageSV.modifyNotice(param);
        HttpUtils.showMapToJson(response, resultMap);
    }

    /**
     * Only noticeId is read, and the service receives it as the raw request string, which is null
     * when absent.
     */
    public void deleteNotice(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map param = new HashMap();
        param.put("noticeId", request.getParameter("noticeId"));
        Map resultMap = homePageSV.deleteNotice(param);
        HttpUtils.showMapToJson(response, resultMap);
    }


}
