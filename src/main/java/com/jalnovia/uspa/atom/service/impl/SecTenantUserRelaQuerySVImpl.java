/*
 * Reads SEC_TENANT_USER_RELA rows as BOSecTenantUserRelaBean instances through DataStore.getBeans,
 * passing on the caller's condition, named parameters and start/end bounds unchanged; the rows
 * written by SECTenantOperateSVImpl are what this returns.
 */
package com.jalnovia.uspa.atom.service.impl;

import com.ai.appframe2.common.DataStore;
import com.jalnovia.uspa.atom.bo.BOSecTenantUserRelaBean;
import com.jalnovia.uspa.atom.ivalues.IBOSecTenantUserRelaValue;
import com.jalnovia.uspa.atom.service.interfaces.ISecTenantUserRelaQuerySV;

import java.util.Map;

public class SecTenantUserRelaQuerySVImpl implements ISecTenantUserRelaQuerySV {
	@Override
	public IBOSecTenantUserRelaValue[] getSecTenantUserRelaInfos(String[] cols, String condition, Map params, int start, int end) throws Exception {
		return DataStore.getBeans(BOSecTenantUserRelaBean.class, condition, params, start, end);
	}
}
