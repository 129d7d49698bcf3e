package com.jalnovia.uspa.components.usermgr.service.interfaces;

import java.util.Map;

/** Users: lists, login and look-ups. */
public interface IBPSecUserQuerySV {
	/** Pages the users that USER_TYPE may see, filtered by USER_NAME, USER_CODE, EMAIL and TEL_NUM. */
	Map getUserInfos(Map input) throws Exception;

	/** Pages the users whose code or name contains the given text (rows startNum..endNum). */
	Map getUserInfosByCodeOrName(String userCode, String userName, int startNum, int endNum) throws Exception;

	/** Checks USER_CODE (or e-mail) and PASSWORD, stores the user in the session and returns the user, menus and actions. */
	Map userLogin(Map input) throws Exception;

	/** Logs USER_CODE in without password (single sign-on) and returns the user, menus and actions. */
	Map userLoginBy4a(Map input) throws Exception;

	/** Lists the users whose roles grant an action, given by id or, when the id is not positive, by code. */
	Map queryActionUser(long actionId, String actionCode) throws Exception;

	/** Gives the id of the user with this e-mail, null when none. */
	String queryUserIdByEmail(String email) throws Exception;
}
