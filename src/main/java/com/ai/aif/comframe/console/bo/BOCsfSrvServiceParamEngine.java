/*
 * Static DataStore helpers: getBeans fetches parameter rows for a caller's condition and named
 * parameters, with -1 for both row bounds; getNewId wraps the sequence's next value in BigDecimal.
 */
package com.ai.aif.comframe.console.bo;

import com.ai.appframe2.common.DataStore;

import java.math.BigDecimal;
import java.util.Map;

public class BOCsfSrvServiceParamEngine {
	public static BOCsfSrvServiceParamBean[] getBeans(String condition, Map params) throws Exception {
		return DataStore.getBeans(BOCsfSrvServiceParamBean.class, condition, params, -1, -1);
	}

	public static BigDecimal getNewId() throws Exception {
		return BigDecimal.valueOf(DataStore.getNewId("CSF_SRV_SERVICE_PARAM$SEQ"));
	}
}
