package com.jalnovia.uspa.components.tenantMgr.service.interfaces;

import java.util.Map;

/** 安全租户查询. */
public interface ISECTenantQuerySV {
	/** 查询用户相关的租户，secTenantId为0时不限. */
	Map queryForUser(Long userId, Long secTenantId) throws Exception;

	/** 查询用户所属租户的tenantId、secTenantId. */
	Map queryUserRelTenantId(String userId) throws Exception;
}
