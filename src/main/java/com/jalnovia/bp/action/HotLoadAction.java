/*
 * Forwards hot-load requests to IHotLoadSV and hands its result map to HttpUtils. The two list
 * queries page their results by turning page and pageSize into start and end row numbers, then add
 * instanceName and status filters, plus processName for the second query. getHotLoadClassCode and
 * hotLoading need no paging: they pass processName, and hotLoading also passes type and
 * instanceName.
 */
package com.jalnovia.bp.action;

import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.action.BaseAction;
import com.jalnovia.bp.service.interfaces.IHotLoadSV;
import com.jalnovia.bp.utils.HttpUtils;
import com.jalnovia.bp.utils.ObjectUtils;
import com.jalnovia.bp.utils.PageUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 热加载相关接口
 *
 */
public class HotLoadAction extends BaseAction {
    private static final Logger log = LoggerFactory.getLogger(HotLoadAction.class);
    private IHotLoadSV hotLoadSV = ServiceFactory.getService(IHotLoadSV.class);

    public void getAbilityOpServerList(HttpServletRequest request, HttpServletResponse response) throws Exception{
        Map param = new HashMap();
        int page = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "page"));
        int pageSize = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "pageSize"));

        // PageUtil yields X_START and X_END. Both are unboxed to int, so a map missing either key
        // throws here before the service is called.
        Map<String, Integer> pageMap = PageUtil.getStartAndEnd(page, pageSize);
        int startNum = pageMap.get("X_START");
        int endNum = pageMap.get("X_END");

        param.put("startNum", startNum);
        param.put("endNum", endNum);

        //参数
        param.put("instanceName", request.getParameter("instanceName"));
        // Filters absent from the request are stored as null values.
        param.put("status",request.getParameter("status"));

        Map resultMap = hotLoadSV.getAbilityOpServerList(param);
        HttpUtils.showMapToJson(response, resultMap);
    }

    public void getAbilityOpServerInfo(HttpServletRequest request, HttpServletResponse response) throws Exception{
        Map param = new HashMap();
        int page = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "page"));
        int pageSize = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "pageSize"));

        // This uses the same paging as getAbilityOpServerList; processName is the extra filter.
        Map<String, Integer> pageMap = PageUtil.getStartAndEnd(page, pageSize);
        int startNum = pageMap.get("X_START");
        int endNum = pageMap.get("X_END");

        param.put("startNum", startNum);
        param.put("endNum", endNum);

        //参数
        param.put("instanceName", request.getParameter("instanceName"));
        param.put("processName", request.getParameter("processName"));
        param.put("status",request.getParameter("status"));
        Map resultMap = hotLoadSV.getAbilityOpServerInfo(param);
        HttpUtils.showMapToJson(response, resultMap);
    }

    public void getHotLoadClassCode(HttpServletRequest request, HttpServletResponse response) throws Exception{
        Map param = new HashMap();

        //参数
        param.put("processName", request.getParameter("processName"));
        // Only processName is sent, and the service result is written back as returned.
        Map resultMap = hotLoadSV.getHotLoadClassCode(param);
        HttpUtils.showMapToJson(response, resultMap);
    }

    public void hotLoading(HttpServletRequest request, HttpServletResponse response) throws Exception{
        Map param = new HashMap();

        //参数
        param.put("type",request.getParameter("type"));
        param.put("instanceName", request.getParameter("instanceName"));
        param.put("processName", request.getParameter("processName"));
        // type, instanceName and processName are passed as raw strings, and this handler checks
        // none of them.
        Map resultMap = hotLoadSV.hotLoading(param);
        HttpUtils.showMapToJson(response, resultMap);
    }

}
