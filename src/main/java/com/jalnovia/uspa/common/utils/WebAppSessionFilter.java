/*
 * Servlet filter that binds each request to the current thread, so code without the request object
 * can still reach the session user.
 */
package com.jalnovia.uspa.common.utils;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/** Binds each request to {@link WebAppSessionManager} while it is handled. */
public class WebAppSessionFilter implements Filter {
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		// The cast assumes an HTTP container; any other request type fails here with
		// ClassCastException.
		WebAppSessionManager.setRequest((HttpServletRequest) request);
		try {
			chain.doFilter(request, response);
		} finally {
			// Runs in finally so the binding is removed even when the chain throws; otherwise a
			// pooled thread would keep the old request and show its user to the next request.
			WebAppSessionManager.clear();
		}
	}
}
