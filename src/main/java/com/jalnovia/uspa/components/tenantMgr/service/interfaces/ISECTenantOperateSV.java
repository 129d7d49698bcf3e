package com.jalnovia.uspa.components.tenantMgr.service.interfaces;

import java.util.Map;

/** 安全租户操作. */
public interface ISECTenantOperateSV {
	/** 按审批结果绑定或解绑用户与租户. */
	Map userTenantBindUnbind(Map approval) throws Exception;
}
