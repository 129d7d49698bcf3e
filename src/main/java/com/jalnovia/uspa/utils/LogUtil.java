package com.jalnovia.uspa.utils;

import com.ai.appframe2.common.DataStore;
import com.jalnovia.uspa.atom.ivalues.IBOSecUserValue;

import java.util.HashMap;
import java.util.Map;

/** Records what users do in BP_USER_LOG. */
public final class LogUtil {
	private LogUtil() {
	}

	/** Adds one row for the user; operType 4 is a login. */
	public static void saveUserLog(IBOSecUserValue user, int operType) throws Exception {
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("USER_ID", user.getUserId());
		p.put("USER_CODE", user.getUserCode());
		p.put("OPER_TYPE", operType);
		p.put("LOGIN_IP", user.getLoginIp());
		DataStore.execute("insert into BP_USER_LOG (LOG_ID, USER_ID, USER_CODE, OPER_TYPE, LOGIN_IP, CREATE_DATE)"
				+ " values (NEXT VALUE FOR BP_USER_LOG$SEQ, :USER_ID, :USER_CODE, :OPER_TYPE, :LOGIN_IP, CURRENT_TIMESTAMP)", p);
	}
}
