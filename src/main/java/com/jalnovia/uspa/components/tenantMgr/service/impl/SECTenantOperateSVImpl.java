/*
 * Applies an approval result to a user's tenant membership by rewriting SEC_TENANT_USER_RELA with
 * plain SQL, and reports the outcome in RESULT_CODE and RESULT_MSG.
 */
package com.jalnovia.uspa.components.tenantMgr.service.impl;

import com.ai.appframe2.common.DataStore;
import com.jalnovia.bp.utils.PartTool;
import com.jalnovia.uspa.components.tenantMgr.service.interfaces.ISECTenantOperateSV;

import java.util.HashMap;
import java.util.Map;

public class SECTenantOperateSVImpl implements ISECTenantOperateSV {
	/** 审批结果的USER_ID、TENANT_ID：STATUS为R(驳回)时解绑，否则绑定. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Map userTenantBindUnbind(Map approval) throws Exception {
		Map retMap = new HashMap();
		long userId = PartTool.getLong(approval, "USER_ID", 0L);
		long tenantId = PartTool.getLong(approval, "TENANT_ID", 0L);
		// Ids that are missing (read as 0) or not positive return code 0 before any SQL runs.
		if (userId <= 0 || tenantId <= 0) {
			retMap.put("RESULT_CODE", "0");
			retMap.put("RESULT_MSG", "用户或租户为空");
			return retMap;
		}
		Map param = new HashMap();
		param.put("USER_ID", userId);
		param.put("TENANT_ID", tenantId);
		// Deleting first makes the call repeatable: approving twice leaves a single row instead of
		// duplicates, and a rejection just removes the row.
		DataStore.execute("delete from SEC_TENANT_USER_RELA where USER_ID = :USER_ID and TENANT_ID = :TENANT_ID", param);
		// Any STATUS other than R binds, and that includes a missing STATUS, which is read as an
		// empty string.
		boolean bind = !"R".equals(PartTool.getString(approval, "STATUS", ""));
		if (bind) {
			// Only a bind needs a new key, so the sequence is drawn only in that case.
			param.put("ID", DataStore.getNewId("SEC_TENANT_USER_RELA$SEQ"));
			DataStore.execute("insert into SEC_TENANT_USER_RELA (TENANT_USER_RELA_ID, USER_ID, TENANT_ID, STATE, CREATE_DATE)"
					+ " values (:ID, :USER_ID, :TENANT_ID, 'U', CURRENT_TIMESTAMP)", param);
		}
		retMap.put("RESULT_CODE", "1");
		retMap.put("RESULT_MSG", bind ? "用户已绑定租户" : "用户已解绑租户");
		return retMap;
	}
}
