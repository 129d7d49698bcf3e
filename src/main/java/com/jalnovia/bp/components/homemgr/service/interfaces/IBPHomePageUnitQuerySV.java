package com.jalnovia.bp.components.homemgr.service.interfaces;

import java.util.List;

/** Home page look-ups. */
public interface IBPHomePageUnitQuerySV {
	/** The ids of the tenants the user belongs to or manages. */
	List<Long> queryTenantIds(String userId) throws Exception;
}
