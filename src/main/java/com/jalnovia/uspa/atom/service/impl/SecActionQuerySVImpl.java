/*
 * Reads SEC_ACTION rows as BOSecActionBean instances through DataStore.getBeans, passing on the
 * caller's condition, named parameters and start/end bounds unchanged, so filtering and paging are
 * left to the caller.
 */
package com.jalnovia.uspa.atom.service.impl;

import com.ai.appframe2.common.DataStore;
import com.jalnovia.uspa.atom.bo.BOSecActionBean;
import com.jalnovia.uspa.atom.ivalues.IBOSecActionValue;
import com.jalnovia.uspa.atom.service.interfaces.ISecActionQuerySV;

import java.util.Map;

public class SecActionQuerySVImpl implements ISecActionQuerySV {
	@Override
	public IBOSecActionValue[] getSecActionInfos(String[] cols, String condition, Map params, int start, int end) throws Exception {
		return DataStore.getBeans(BOSecActionBean.class, condition, params, start, end);
	}
}
