/*
 * Keeps the current request in a ThreadLocal so static calls can read and write the session user
 * under the USER_INFO attribute. WebAppSessionFilter must call setRequest before a request is
 * handled and clear after it. All three shortcut getters go through getUser, so they return null
 * when no user can be found.
 */
package com.jalnovia.uspa.common.utils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.jalnovia.uspa.common.service.interfaces.UserInfoInterface;

/** The logged-in user in the HTTP session of the request bound to this thread by {@link WebAppSessionFilter}. */
public final class WebAppSessionManager {
	private static final String USER_KEY = "USER_INFO";
	private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<HttpServletRequest>();

	private WebAppSessionManager() {
	}

	public static void setRequest(HttpServletRequest request) {
		REQUEST.set(request);
	}

	public static void clear() {
		REQUEST.remove();
	}

	/** null when no request is bound or nobody is logged in. */
	public static UserInfoInterface getUser() {
		HttpServletRequest request = REQUEST.get();
		// getSession(false) reads without creating a session, so an anonymous request stays
		// without one and gets null.
		HttpSession session = request == null ? null : request.getSession(false);
		return session == null ? null : (UserInfoInterface) session.getAttribute(USER_KEY);
	}

	public static void setUser(UserInfoInterface user) {
		HttpServletRequest request = REQUEST.get();
		// Writing with no bound request fails at once, whereas the getters return null in that
		// case.
		if (request == null) {
			throw new IllegalStateException("no request bound to this thread");
		}
		// getSession(true) creates a session if none exists yet, as happens at login.
		request.getSession(true).setAttribute(USER_KEY, user);
	}

	public static Long getUserId() {
		UserInfoInterface user = getUser();
		return user == null ? null : user.getUserId();
	}

	public static String getTenantId() {
		UserInfoInterface user = getUser();
		return user == null ? null : user.getTenantId();
	}

	public static String getIsAdmin() {
		UserInfoInterface user = getUser();
		return user == null ? null : user.getIsAdmin();
	}
}
