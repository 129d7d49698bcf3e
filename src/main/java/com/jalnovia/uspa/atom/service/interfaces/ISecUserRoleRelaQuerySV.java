package com.jalnovia.uspa.atom.service.interfaces;

import com.jalnovia.uspa.atom.ivalues.IBOSecUserRoleRelaValue;

import java.util.Map;

/** Reads the roles of users (SEC_USER_ROLE_RELA). */
public interface ISecUserRoleRelaQuerySV {
	/** The rows meeting the condition (named parameters in params), rows start..end (-1 for no bound); cols null for all columns. */
	IBOSecUserRoleRelaValue[] getSecUserRoleRelaInfos(String[] cols, String condition, Map params, int start, int end) throws Exception;
}
