/*
 * Serves four HTTP endpoints that read request parameters, call one of two workflow services and
 * write the resulting map back as JSON. The two list endpoints need a non-empty queueId and
 * otherwise answer RESULT_CODE "0" with a fixed message, calling no service. The variable
 * endpoints take a workflow id, one reading its variables and one replacing them from JSON.
 */
package com.jalnovia.bp.action;

import com.ai.aif.comframe.workflow.service.interfaces.IVmTaskSV;
import com.ai.aif.comframe.workflow.service.interfaces.IVmWfSV;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.web.action.BaseAction;
import com.jalnovia.bp.utils.HttpUtils;
import com.jalnovia.bp.utils.ObjectUtils;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public class WorkflowAction extends BaseAction{
	
	/**
	 * Both service proxies are looked up once, when an instance of the action is created, and are
	 * shared by every request it handles.
	 */
	IVmWfSV iVmWfSV = (IVmWfSV) ServiceFactory.getService(IVmWfSV.class);
	IVmTaskSV iVmTaskSV = (IVmTaskSV) ServiceFactory.getService(IVmTaskSV.class);
	
	/**
	 * Pages workflow instances by id, status and run date range within a queue.
	 * @param request
	 * @param response
	 * @throws Exception
	 */	
	public void listVmWfByIdAndTypeAndStateAndStartDateAndEndDate(HttpServletRequest request, HttpServletResponse response)throws Exception{
		String id = ObjectUtils.getStringByObj(request.getParameter("id"));//instance id
		String status = ObjectUtils.getStringByObj(request.getParameter("status"));//instance status
		String startDate = ObjectUtils.getStringByObj(request.getParameter("startDate"));//run date range start
		String endDate = ObjectUtils.getStringByObj(request.getParameter("endDate"));//run date range end
		String queueId = ObjectUtils.getStringByObj(request.getParameter("queueId"));//queue id, required
		Integer page = ObjectUtils.getIntegerByObj(request.getParameter("page")); //page number
		Integer pageSize = ObjectUtils.getIntegerByObj(request.getParameter("pageSize"));//page size
		// StringUtils.isEmpty treats both null and "" as missing, so an absent queueId and
		// "queueId=" are rejected alike; a value of only spaces passes.
		if(StringUtils.isEmpty(queueId)) {
        	Map retMap = new HashMap();
            retMap.put("RESULT_CODE", "0");
            retMap.put("RESULT_MSG","queueId\u4e0d\u80fd\u4e3a\u7a7a\uff01");
            HttpUtils.showMapToJson(response, retMap);
            return ;
        }
		 
		// The service receives queueId first, ahead of the filters in their request order; page
		// and pageSize go through as Integer, with no defaults applied here.
		Map map = iVmWfSV.listVmWfByIdAndTypeAndStateAndStartDateAndEndDate(queueId,id,status,startDate, endDate,page,pageSize);
	    HttpUtils.showMapToJson(response, map);
	}
	
	public void listTaskByWorkflowId(HttpServletRequest request, HttpServletResponse response)throws Exception{
		
		String id = ObjectUtils.getStringByObj(request.getParameter("id"));
		Integer page = ObjectUtils.getIntegerByObj(request.getParameter("page")); //page number
        String queueId = ObjectUtils.getStringByObj(request.getParameter("queueId"));
		Integer pageSize = ObjectUtils.getIntegerByObj(request.getParameter("pageSize"));//page size
		if(StringUtils.isEmpty(queueId)) {
        	Map retMap = new HashMap();
            retMap.put("RESULT_CODE", "0");
            retMap.put("RESULT_MSG","queueId\u4e0d\u80fd\u4e3a\u7a7a\uff01");
            HttpUtils.showMapToJson(response, retMap);
            return ;
        }
        // Unlike the instance listing, only the workflow id and paging reach the task query; no
        // status or date filters are read.
        Map map = iVmTaskSV.listVmTaskByWorkflowId(queueId,id,page,pageSize);
	    HttpUtils.showMapToJson(response, map);
	}
	
	public void getWorkflowVars(HttpServletRequest request, HttpServletResponse response)throws Exception{
		String id = ObjectUtils.getStringByObj(request.getParameter("id"));
		// The id is passed on without any check.
		Map map = iVmWfSV.getWorkflowVars(id);
	    HttpUtils.showMapToJson(response, map);
	}
	
	public void setWorkflowVars(HttpServletRequest request, HttpServletResponse response)throws Exception{
		String id = ObjectUtils.getStringByObj(request.getParameter("id"));
		
		// A new ObjectMapper is built on each call, and readValue with Map.class turns nested JSON
		// objects and arrays into nested maps and lists.
		ObjectMapper objectMapper = new ObjectMapper(); 
		// "vars" must hold a JSON object. Any other JSON shape throws here, before setWorkflowVars
		// runs.
		Map vars = objectMapper.readValue(request.getParameter("vars"), Map.class);
		
		Map retMap = iVmWfSV.setWorkflowVars(id, vars);
		
	    HttpUtils.showMapToJson(response, retMap);
	}
	
}
