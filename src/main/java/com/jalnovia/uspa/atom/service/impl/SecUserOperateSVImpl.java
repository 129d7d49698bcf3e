/*
 * Persists one user value through DataStore.save.
 */
package com.jalnovia.uspa.atom.service.impl;

import com.ai.appframe2.common.DataContainer;
import com.ai.appframe2.common.DataStore;
import com.jalnovia.uspa.atom.ivalues.IBOSecUserValue;
import com.jalnovia.uspa.atom.service.interfaces.ISecUserOperateSV;

public class SecUserOperateSVImpl implements ISecUserOperateSV {
	@Override
	public void saveValue(IBOSecUserValue value) throws Exception {
		// The cast needs a DataContainer such as BOSecUserBean; any other IBOSecUserValue
		// implementation fails with ClassCastException.
		DataStore.save((DataContainer) value);
	}
}
