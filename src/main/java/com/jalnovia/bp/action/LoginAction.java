/*
 * Handles login: it gathers the credentials, the client address and a session id into a map for
 * IBPSecUserQuerySV.userLogin and writes the result back as JSON.
 */
package com.jalnovia.bp.action;

import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.web.action.BaseAction;
import com.jalnovia.bp.utils.HttpUtils;
import com.jalnovia.uspa.components.usermgr.service.interfaces.IBPSecUserQuerySV;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginAction extends BaseAction {

	/**
	 * Fetched once when the action is built, then reused by every login call on this instance.
	 */
	private IBPSecUserQuerySV userQuerySV = ServiceFactory.getService(IBPSecUserQuerySV.class);

	/** 用户登录：USER_CODE(或邮箱)、PASSWORD；成功后本会话即为登录状态. */
	public void login(HttpServletRequest request, HttpServletResponse response) throws Exception {
		Map<String, Object> input = new HashMap<String, Object>();
		input.put("USER_CODE", request.getParameter("USER_CODE"));
		input.put("PASSWORD", request.getParameter("PASSWORD"));
		input.put("clientIp", request.getRemoteAddr());
		// 已有会话时换新的会话号，防止会话固定
		input.put("SESSION_ID", request.getSession(false) == null ? request.getSession().getId() : request.changeSessionId());
		Map result = userQuerySV.userLogin(input);
		HttpUtils.showMapToJson(response, result);
	}
}
