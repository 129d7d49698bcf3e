/*
 * Stand-in for the application framework's dispatcher: /business/<action class>?action=<method>
 * creates the action and calls its method (HttpServletRequest, HttpServletResponse).
 */
package com.ai.appframe2.web;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.alibaba.fastjson.JSONObject;

public class ActionServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");
		String className = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
		String methodName = request.getParameter("action");
		Method method;
		Object action;
		try {
			Class<?> type = Class.forName(className);
			if (!com.ai.appframe2.web.action.BaseAction.class.isAssignableFrom(type)) {
				throw new ClassNotFoundException(className);
			}
			method = type.getMethod(methodName, HttpServletRequest.class, HttpServletResponse.class);
			action = type.newInstance();
		} catch (Exception e) {
			fail(response, HttpServletResponse.SC_NOT_FOUND, "no such action: " + className + "?action=" + methodName);
			return;
		}
		try {
			method.invoke(action, request, response);
		} catch (InvocationTargetException e) {
			log("action failed: " + className + "." + methodName, e.getCause());
			fail(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, String.valueOf(e.getCause()));
		} catch (IllegalAccessException e) {
			fail(response, HttpServletResponse.SC_NOT_FOUND, e.toString());
		}
	}

	private void fail(HttpServletResponse response, int status, String message) throws IOException {
		if (response.isCommitted()) {
			return;
		}
		response.reset();
		response.setStatus(status);
		response.setContentType("application/json;charset=UTF-8");
		JSONObject json = new JSONObject();
		json.put("RESULT_CODE", "0");
		json.put("RESULT_MSG", message);
		response.getWriter().write(json.toJSONString());
	}
}
