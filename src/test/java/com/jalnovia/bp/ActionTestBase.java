package com.jalnovia.bp;

import javax.servlet.ServletException;

import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletConfig;

import com.ai.appframe2.common.DataStore;
import com.ai.appframe2.web.ActionServlet;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.uspa.common.utils.WebAppSessionFilter;

/**
 * Calls handlers as the web application does: through the session filter and the dispatcher,
 * in one HTTP session, on the in-memory database.
 */
public abstract class ActionTestBase {
	protected MockHttpSession session = new MockHttpSession();

	/** POST /business/com.jalnovia.bp.action.ACTION?action=METHOD with name, value pairs. */
	protected JSONObject call(String action, String method, String... nameValues) throws Exception {
		return JSON.parseObject(callRaw(action, method, nameValues).getContentAsString());
	}

	protected MockHttpServletResponse callRaw(String action, String method, String... nameValues) throws Exception {
		String className = action.contains(".") ? action : "com.jalnovia.bp.action." + action;
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/business/" + className);
		request.setServletPath("/business");
		request.setPathInfo("/" + className);
		request.setParameter("action", method);
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			request.setParameter(nameValues[i], nameValues[i + 1]);
		}
		request.setSession(session);
		MockHttpServletResponse response = new MockHttpServletResponse();
		response.setCharacterEncoding("UTF-8");
		ActionServlet servlet = new ActionServlet();
		try {
			servlet.init(new MockServletConfig());
		} catch (ServletException e) {
			throw new IllegalStateException(e);
		}
		new MockFilterChain(servlet, new WebAppSessionFilter()).doFilter(request, response);
		return response;
	}

	protected static void sql(String... statements) throws Exception {
		for (String statement : statements) {
			DataStore.execute(statement, null);
		}
	}

	/** Logs userCode in for this test's session through LoginAction.login; the answer of the handler. */
	protected JSONObject login(String userCode, String password) throws Exception {
		return call("LoginAction", "login", "USER_CODE", userCode, "PASSWORD", password);
	}
}
