package com.jalnovia.uspa.common.service.interfaces;

import java.io.Serializable;

/** The logged-in user as kept in the HTTP session. */
public interface UserInfoInterface extends Serializable {
	String getSessionId();

	void setSessionId(String sessionId);

	Long getUserId();

	void setUserId(Long userId);

	String getUserCode();

	void setUserCode(String userCode);

	String getUserName();

	void setUserName(String userName);

	String getEmail();

	void setEmail(String email);

	String getTelNum();

	void setTelNum(String telNum);

	String getUserType();

	void setUserType(String userType);

	String getIp();

	void setIp(String ip);

	String getTenantId();

	void setTenantId(String tenantId);

	/** "Y" for the administrator, else "N". */
	String getIsAdmin();

	void setIsAdmin(String isAdmin);
}
