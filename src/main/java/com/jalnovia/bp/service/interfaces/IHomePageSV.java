package com.jalnovia.bp.service.interfaces;

import java.util.List;
import java.util.Map;

/** Figures, messages and notices of the home page (work bench). */
public interface IHomePageSV {
	/** Total ability users and calls (tenantId). */
	Map getAbilitiyUserInfo(Map param) throws Exception;

	/** Total abilities and abilities online today. */
	Map getAbilitiyOnlineInfo() throws Exception;

	/** Ability extension applications and extended abilities online. */
	Map getExtentionApplyInfo() throws Exception;

	/** Ability service counts per branch, province, bureau and city. */
	Map getAnalysisCount() throws Exception;

	/** Own and member ability counts by type. */
	Map getAbilityTypeCount(Map param) throws Exception;

	/** Ability counts for the system administrator. */
	Map getTenantAbilityCount() throws Exception;

	/** Member, resource and application counts for the system administrator. */
	Map getTenantAnalysisCount() throws Exception;

	/** Ability users of the given tenants. */
	Map abilityUserInfo(List<Long> tenantIds) throws Exception;

	/** Abilities waiting to be published and their share per type, for the given tenants. */
	Map getWaitPublished(List<Long> tenantIds) throws Exception;

	/** Abilities ranked by calls. */
	Map getAbilityRanking() throws Exception;

	/** The newest published abilities. */
	Map getNewAbility() throws Exception;

	/** The given tenants with their figures. */
	Map myTenantInfos(List<Long> tenantIds) throws Exception;

	/** The systems of a tenant (tenantId). */
	Map getSystemInfoByBranch(Map params) throws Exception;

	/** The five abilities with the best call success rate of a tenant (tenantId). */
	Map getCallAbilitySuccessRateByBranch(Map params) throws Exception;

	/** The five most run scenarios of a tenant over a period (tenantId, type). */
	Map getScenarioTop5ByBranch(Map params) throws Exception;

	/** Scenario counts per scenario catalog of a tenant (tenantId). */
	Map getScenarioCatalogByBranch(Map params) throws Exception;

	/** Counts of systems, tenants, abilities and scenarios seen by a user (userId, userType). */
	Map getSystemInfo(Map params) throws Exception;

	/** Scenario use per scenario catalog seen by a user (userId, userType). */
	Map getSceneSort(Map params) throws Exception;

	/** The most used business scenarios over a period (userId, userType, type). */
	Map getBusinessSceneUsedTop(Map params) throws Exception;

	/** Calls, subscriptions, enabled and suspended abilities per tenant (userId, userType, type). */
	Map getTenantUsedNum(Map params) throws Exception;

	/** Pages the use of each scenario over the network, filtered by catalog name, tenant, scenario name and code. */
	Map getTenantUsedScenarioDetails(String type, String scenarioCatalogName, String tenantCode, String scenarioName,
			String scenarioCode, int curPage, int pageSize) throws Exception;

	/** Pages the call figures of the abilities of a scenario. */
	Map getListAbilityMonitorInfoByScenarioId(String scenarioCode, int curPage, int pageSize) throws Exception;

	/** The five newest messages of a user (userId, userType). */
	Map getMessageTop5(Map param) throws Exception;

	/** Pages a user's messages (userId, userType, search, status, type, startDate, endDate, startNum, endNum). */
	Map getMessageList(Map param) throws Exception;

	/** Marks messages read (comma-separated approvalIds). */
	Map setMessageRead(Map param) throws Exception;

	/** Pages the notices (noticeId, noticeTitle, validDate, expireDate, status, startNum, endNum). */
	Map getNoticeInfos(Map param) throws Exception;

	/** Publishes a notice (noticeTitle, noticeContent, examineId, validDate, expireDate, examineStatus, opId). */
	Map addNotice(Map param) throws Exception;

	/** The five newest notices and the five newest messages of a user (userId, userType). */
	Map getNoticeAndMessageTop5(Map param) throws Exception;

	/** Changes a notice (noticeId, noticeTitle, noticeContent, validDate, expireDate, examineStatus). */
	Map modifyNotice(Map param) throws Exception;

	/** Deletes a notice (noticeId). */
	Map deleteNotice(Map param) throws Exception;
}
