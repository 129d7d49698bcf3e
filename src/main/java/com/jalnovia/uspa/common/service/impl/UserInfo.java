/*
 * Holds the logged-in user's details as a plain serializable object. WebAppSessionManager.setUser
 * stores it in the HTTP session, and later requests read it back through getUser and the shortcut
 * getters there.
 */
package com.jalnovia.uspa.common.service.impl;

import com.jalnovia.uspa.common.service.interfaces.UserInfoInterface;

public class UserInfo implements UserInfoInterface {
	/**
	 * A fixed serialVersionUID keeps instances that a servlet container serialized with the
	 * session readable after a rebuild, as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String sessionId;
	/**
	 * Boxed so that an unset id stays null; WebAppSessionManager.getUserId returns it unchanged.
	 */
	private Long userId;
	private String userCode;
	private String userName;
	private String email;
	private String telNum;
	private String userType;
	private String ip;
	/**
	 * Kept as text here, whereas the tenant beans read TENANT_ID as a long, so a caller that moves
	 * between the two must convert.
	 */
	private String tenantId;
	private String isAdmin;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelNum() {
		return telNum;
	}

	public void setTelNum(String telNum) {
		this.telNum = telNum;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(String isAdmin) {
		this.isAdmin = isAdmin;
	}
}
