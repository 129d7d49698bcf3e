/*
 * Reads user-role links by passing the caller's condition, named parameters and row window to
 * DataStore.getBeans over the bean's table.
 */
package com.jalnovia.uspa.atom.service.impl;

import com.ai.appframe2.common.DataStore;
import com.jalnovia.uspa.atom.bo.BOSecUserRoleRelaBean;
import com.jalnovia.uspa.atom.ivalues.IBOSecUserRoleRelaValue;
import com.jalnovia.uspa.atom.service.interfaces.ISecUserRoleRelaQuerySV;

import java.util.Map;

public class SecUserRoleRelaQuerySVImpl implements ISecUserRoleRelaQuerySV {
	@Override
	public IBOSecUserRoleRelaValue[] getSecUserRoleRelaInfos(String[] cols, String condition, Map params, int start, int end) throws Exception {
		// Returning the bean array as this value-interface array compiles only because
		// BOSecUserRoleRelaBean implements IBOSecUserRoleRelaValue.
		return DataStore.getBeans(BOSecUserRoleRelaBean.class, condition, params, start, end);
	}
}
