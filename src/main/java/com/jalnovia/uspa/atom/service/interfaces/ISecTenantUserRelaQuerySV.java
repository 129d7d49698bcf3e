package com.jalnovia.uspa.atom.service.interfaces;

import com.jalnovia.uspa.atom.ivalues.IBOSecTenantUserRelaValue;

import java.util.Map;

/** Reads the tenant memberships of users (SEC_TENANT_USER_RELA). */
public interface ISecTenantUserRelaQuerySV {
	/** The rows meeting the condition (named parameters in params), rows start..end (-1 for no bound); cols null for all columns. */
	IBOSecTenantUserRelaValue[] getSecTenantUserRelaInfos(String[] cols, String condition, Map params, int start, int end) throws Exception;
}
