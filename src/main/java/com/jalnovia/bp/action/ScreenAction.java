/*
 * Serves statistics for a dashboard screen. Every handler builds a small parameter map, calls the
 * matching IScreenSV query and writes the returned map as JSON. Handlers read an optional TYPE
 * parameter and, for per-scenario views, a scenarioName; some also pass a fixed userId of "1"
 * instead of the session user. The service reference is the only field and is looked up when the
 * action is constructed, so the handlers share no other state.
 */
package com.jalnovia.bp.action;

import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.action.BaseAction;
import com.jalnovia.bp.service.interfaces.IScreenSV;
import com.jalnovia.bp.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ScreenAction extends BaseAction {

	/**
	 * Looked up by the field initializer, so each instance obtains the service at construction,
	 * before any handler runs.
	 */
	private IScreenSV screenSV = (IScreenSV) ServiceFactory.getService(IScreenSV.class);
	
	/*
	 * 查询系统信息
	 */
	public void findSystemInfo(HttpServletRequest request,HttpServletResponse response) throws Exception {
		
		Map<String, Object> params = new HashMap<String, Object>();
		// The literal "1" is sent whoever is logged in, and this handler does not read the request
		// at all.
		params.put("userId", "1");
		
		Map map = screenSV.getSystemInfo(params);
		HttpUtils.showMapToJson(response, map);
	}
	
	/**
	 * 按场景统计使用info
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void findSceUsedByClassify(HttpServletRequest request,HttpServletResponse response) throws Exception {
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", "1");
		
		Map map = screenSV.getSceUsedByClassify(params);
		HttpUtils.showMapToJson(response, map);
	}
	
	/**
	 * 租户使用情况
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void findTenantUsedNum(HttpServletRequest request,HttpServletResponse response) throws Exception {
		
		// TYPE is read with HttpUtil.getParameter and forwarded unchecked, whatever that call
		// returns for an absent parameter.
		String type = HttpUtil.getParameter(request, "TYPE");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("userId", "1");
		
		Map map = screenSV.getTenantUsedNum(params);
		HttpUtils.showMapToJson(response, map);
	}
	
	/**
	 * TOP10 业务场景
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void findBusinessSceneUsedTop(HttpServletRequest request,HttpServletResponse response) throws Exception {
		
		String type = HttpUtil.getParameter(request, "TYPE");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("userId", "1");
		
		Map map = screenSV.getBusinessSceneUsedTop(params);
		HttpUtils.showMapToJson(response, map);
	}
	
	/*
	 * 业务场景时效性统计（成功占比）
	 */
	public void findBusinessUsedSuccessRate(HttpServletRequest request,HttpServletResponse response) throws Exception {
		
		// Unlike the usage handlers above, this handler and the domain one put no userId in the
		// map, so the service receives only type.
		String type = HttpUtil.getParameter(request, "TYPE");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		
		Map map = screenSV.getBusinessUsedSuccessRate(params);
		HttpUtils.showMapToJson(response, map);
	}
	
	/**
	 * 业务领域使用情况统计
	 */
	public void findDomainUsedNum(HttpServletRequest request,HttpServletResponse response) throws Exception {
		
		String type = HttpUtil.getParameter(request, "TYPE");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		
		Map map = screenSV.getDomainUsedNum(params);
		HttpUtils.showMapToJson(response, map);
	}
	
	
	/**
	 * 场景健康度
	 */
	public void findSceneHealth(HttpServletRequest request,HttpServletResponse response) throws Exception {
		
		String type = HttpUtil.getParameter(request, "TYPE");
		// scenarioName is read through the servlet API directly, unlike TYPE; the five
		// per-scenario handlers from here on build identical maps and differ only in the IScreenSV
		// method they call, so a change to parameter handling must be repeated in each.
		String scenarioName = request.getParameter("scenarioName");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("scenarioName", scenarioName);
		
		Map map = screenSV.getSceneHealth(params);
		HttpUtils.showMapToJson(response, map);
	}
	
	
	/*
	 * 场景丰富度
	 */
	public void findSceneRichness(HttpServletRequest request,HttpServletResponse response) throws Exception {
		
		String type = HttpUtil.getParameter(request, "TYPE");
		String scenarioName = request.getParameter("scenarioName");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("scenarioName", scenarioName);
		
		Map map = screenSV.getSceneRichness(params);
		HttpUtils.showMapToJson(response, map);
	}
	
	/*
	 *场景热点
	 */
	public void findSceneHot(HttpServletRequest request,HttpServletResponse response) throws Exception {
		
		String type = HttpUtil.getParameter(request, "TYPE");
		String scenarioName = request.getParameter("scenarioName");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("scenarioName", scenarioName);
		
		Map map = screenSV.getSceneHot(params);
		HttpUtils.showMapToJson(response, map);
	}
	
	/**
	 * 场景定制度
	 */
	public void findSceneCustomization(HttpServletRequest request,HttpServletResponse response) throws Exception {
		
		String type = HttpUtil.getParameter(request, "TYPE");
		String scenarioName = request.getParameter("scenarioName");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("scenarioName", scenarioName);
		
		Map map = screenSV.getSceneCustomization(params);
		HttpUtils.showMapToJson(response, map);
	}
	
	
	//场景的复用度使用次数
	public void findSceneReuse(HttpServletRequest request,HttpServletResponse response) throws Exception {
		
		String type = HttpUtil.getParameter(request, "TYPE");
		String scenarioName = request.getParameter("scenarioName");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", type);
		params.put("scenarioName", scenarioName);
		
		Map map = screenSV.getSceneReuse(params);
		HttpUtils.showMapToJson(response, map);
	}
	
}
