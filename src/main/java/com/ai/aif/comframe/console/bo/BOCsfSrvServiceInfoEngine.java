/*
 * Static DataStore helpers: getBeans fetches service rows for a caller's condition and named
 * parameters, with -1 for both row bounds; getNewId turns the sequence's next value into
 * BigDecimal.
 */
package com.ai.aif.comframe.console.bo;

import com.ai.appframe2.common.DataStore;

import java.math.BigDecimal;
import java.util.Map;

public class BOCsfSrvServiceInfoEngine {
	public static BOCsfSrvServiceInfoBean[] getBeans(String condition, Map params) throws Exception {
		return DataStore.getBeans(BOCsfSrvServiceInfoBean.class, condition, params, -1, -1);
	}

	public static BigDecimal getNewId() throws Exception {
		return BigDecimal.valueOf(DataStore.getNewId("CSF_SRV_SERVICE_INFO$SEQ"));
	}
}
