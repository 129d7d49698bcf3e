/* Stand-in for the common static data reader: rows of BS_STATIC_DATA in state U. */
package com.ai.common.util;

import java.util.HashMap;
import java.util.Map;

import com.ai.appframe2.common.DataStore;
import com.ai.common.bo.BOBsStaticDataBean;
import com.ai.common.ivalues.IBOBsStaticDataValue;

public final class StaticDataUtil {
	private StaticDataUtil() {
	}

	public static IBOBsStaticDataValue[] getStaticData(String codeType) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("CODE_TYPE", codeType);
		return DataStore.getBeans(BOBsStaticDataBean.class,
				"CODE_TYPE = :CODE_TYPE and STATE = 'U' order by CODE_VALUE", params, -1, -1);
	}

	public static IBOBsStaticDataValue getStaticData(String codeType, String codeValue) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("CODE_TYPE", codeType);
		params.put("CODE_VALUE", codeValue);
		BOBsStaticDataBean[] rows = DataStore.getBeans(BOBsStaticDataBean.class,
				"CODE_TYPE = :CODE_TYPE and CODE_VALUE = :CODE_VALUE and STATE = 'U'", params, -1, -1);
		return rows.length == 0 ? null : rows[0];
	}
}
