/*
 * Reads SEC_AUTHOR rows as BOSecAuthorBean instances through DataStore.getBeans, passing on the
 * caller's condition, named parameters and start/end bounds unchanged, so filtering and paging are
 * left to the caller.
 */
package com.jalnovia.uspa.atom.service.impl;

import com.ai.appframe2.common.DataStore;
import com.jalnovia.uspa.atom.bo.BOSecAuthorBean;
import com.jalnovia.uspa.atom.ivalues.IBOSecAuthorValue;
import com.jalnovia.uspa.atom.service.interfaces.ISecAuthorQuerySV;

import java.util.Map;

public class SecAuthorQuerySVImpl implements ISecAuthorQuerySV {
	@Override
	public IBOSecAuthorValue[] getSecAuthorInfos(String[] cols, String condition, Map params, int start, int end) throws Exception {
		return DataStore.getBeans(BOSecAuthorBean.class, condition, params, start, end);
	}
}
