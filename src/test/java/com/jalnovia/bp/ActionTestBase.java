/*
 * Subclasses send requests by building a mock POST, running it through WebAppSessionFilter into a
 * newly initialised ActionServlet, and parsing the JSON body. The shared session field carries
 * login state from one call to the next, so tests log in first and switch user by replacing the
 * session. Helpers also run raw SQL statements and start a local FTP server for file tests.
 */
package com.jalnovia.bp;

import java.io.File;
import java.net.ServerSocket;
import java.util.Collections;

import javax.servlet.ServletException;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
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
	/**
	 * Every call uses whichever session is stored here at that moment, so assigning a new
	 * MockHttpSession starts a new, logged-out session.
	 */
	protected MockHttpSession session = new MockHttpSession();

	/** POST /business/com.jalnovia.bp.action.ACTION?action=METHOD with name, value pairs. */
	protected JSONObject call(String action, String method, String... nameValues) throws Exception {
		return JSON.parseObject(callRaw(action, method, nameValues).getContentAsString());
	}

	protected MockHttpServletResponse callRaw(String action, String method, String... nameValues) throws Exception {
		// A name without a dot is taken as a simple class name; for example, "LoginAction" becomes
		// com.jalnovia.bp.action.LoginAction.
		String className = action.contains(".") ? action : "com.jalnovia.bp.action." + action;
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/business/" + className);
		// The mock request does not derive these from the URI, so they are set by hand and
		// getPathInfo returns "/" plus the class name.
		request.setServletPath("/business");
		request.setPathInfo("/" + className);
		request.setParameter("action", method);
		// Arguments are read as name, value pairs; an odd trailing name with no value is ignored.
		for (int i = 0; i + 1 < nameValues.length; i += 2) {
			request.setParameter(nameValues[i], nameValues[i + 1]);
		}
		request.setSession(session);
		MockHttpServletResponse response = new MockHttpServletResponse();
		// getContentAsString decodes with this encoding, so the Chinese result messages read back
		// correctly.
		response.setCharacterEncoding("UTF-8");
		// Each call gets its own servlet initialised with an empty config, and nothing is kept
		// between calls except the session.
		ActionServlet servlet = new ActionServlet();
		try {
			servlet.init(new MockServletConfig());
		} catch (ServletException e) {
			throw new IllegalStateException(e);
		}
		// The filter runs first and then hands the request to the servlet at the end of the chain.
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

	/** Starts an FTP server (user bp/bp, root home) on a free local port and points the FtpUtil codes at it; stop it when done. */
	protected static FtpServer startFtp(File home, String... codes) throws Exception {
		System.setProperty("org.slf4j.simpleLogger.log.org.apache.ftpserver", "warn");
		int port;
		// Port 0 makes the system pick a free port, and the socket is closed again so the FTP
		// listener can bind to that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("bp");
		user.setPassword("bp");
		user.setHomeDirectory(home.getPath());
		// Write permission lets tests upload as well as download.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		// Each code gets CODE.host and CODE.port system properties pointing at this server.
		for (String code : codes) {
			System.setProperty(code + ".host", "127.0.0.1");
			System.setProperty(code + ".port", String.valueOf(port));
		}
		return server;
	}
}
