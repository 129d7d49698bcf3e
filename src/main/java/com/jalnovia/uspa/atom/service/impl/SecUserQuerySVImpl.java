/*
 * Counts and reads SEC_USER rows through DataStore, and both methods take the caller's condition
 * and named parameters.
 */
package com.jalnovia.uspa.atom.service.impl;

import com.ai.appframe2.common.DataStore;
import com.jalnovia.uspa.atom.bo.BOSecUserBean;
import com.jalnovia.uspa.atom.ivalues.IBOSecUserValue;
import com.jalnovia.uspa.atom.service.interfaces.ISecUserQuerySV;

import java.util.Map;

public class SecUserQuerySVImpl implements ISecUserQuerySV {
	@Override
	public int getSecUserCount(String condition, Map params) throws Exception {
		// The same condition and parameters as getSecUserInfos give the total that goes with a
		// paged start/end read.
		return DataStore.getBeansCount(BOSecUserBean.class, condition, params);
	}

	@Override
	public IBOSecUserValue[] getSecUserInfos(String[] cols, String condition, Map params, int start, int end) throws Exception {
		return DataStore.getBeans(BOSecUserBean.class, condition, params, start, end);
	}
}
