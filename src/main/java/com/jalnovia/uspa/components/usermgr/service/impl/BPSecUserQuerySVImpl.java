/*
 * Looks up users and handles user login. Results come back in a map with RESULT_CODE ("1" for
 * success, "0" for failure), RESULT_MSG and, when there is data, DATAS and TOTAL. getUserInfos
 * builds raw SQL whose scope depends on USER_TYPE, then runs it once in full to get the total and
 * once for the requested page. userLogin and userLoginBy4a share one flow: find the SEC_USER row,
 * update its login fields, fill a UserInfo with the tenant id, and collect MENU and ACTION from
 * either the admin static data or the user's role authorizations. That UserInfo is then registered
 * with WebAppSessionManager. queryActionUser and queryUserIdByEmail are single-purpose lookups
 * over the same tables.
 */
package com.jalnovia.uspa.components.usermgr.service.impl;

import com.ai.aif.csf.common.utils.StringUtils;
import com.ai.appframe2.common.DataContainerInterface;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.common.ivalues.IBOBsStaticDataValue;
import com.ai.common.util.StaticDataUtil;
import com.jalnovia.bp.utils.DateUtils;
import com.jalnovia.bp.utils.ObjectUtils;
import com.jalnovia.bp.utils.PartTool;
import com.jalnovia.uspa.atom.ivalues.IBOSecActionValue;
import com.jalnovia.uspa.atom.ivalues.IBOSecAuthorValue;
import com.jalnovia.uspa.atom.ivalues.IBOSecTenantUserRelaValue;
import com.jalnovia.uspa.atom.ivalues.IBOSecUserRoleRelaValue;
import com.jalnovia.uspa.atom.ivalues.IBOSecUserValue;
import com.jalnovia.uspa.atom.service.interfaces.ISecActionQuerySV;
import com.jalnovia.uspa.atom.service.interfaces.ISecAuthorQuerySV;
import com.jalnovia.uspa.atom.service.interfaces.ISecTenantUserRelaQuerySV;
import com.jalnovia.uspa.atom.service.interfaces.ISecUserOperateSV;
import com.jalnovia.uspa.atom.service.interfaces.ISecUserQuerySV;
import com.jalnovia.uspa.atom.service.interfaces.ISecUserRoleRelaQuerySV;
import com.jalnovia.uspa.common.EncryptFactory;
import com.jalnovia.uspa.common.service.impl.UserInfo;
import com.jalnovia.uspa.common.service.interfaces.UserInfoInterface;
import com.jalnovia.uspa.common.utils.UspaExecSqlUtil;
import com.jalnovia.uspa.common.utils.WebAppSessionManager;
import com.jalnovia.uspa.components.menumgr.service.interfaces.ISECFunctionQuerySV;
import com.jalnovia.uspa.components.usermgr.service.interfaces.IBPSecUserQuerySV;
import com.jalnovia.uspa.utils.LogUtil;
import com.jalnovia.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

/**
 * Holds no fields. Every method fetches its services from ServiceFactory on each call, so calls
 * share state only through the database and WebAppSessionManager.
 */
public class BPSecUserQuerySVImpl implements IBPSecUserQuerySV {
	/**
	 * 获取用户列表信息
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Map getUserInfos(Map input) throws Exception {
		// TOTAL, RESULT_CODE and RESULT_MSG are always put in this map; DATAS is added only when
		// the requested page has rows.
		Map retMap = new HashMap();
		ObjectUtils.setPageInfo(input);
		// 条件查询参数
		String userType = PartTool.getString(input, "USER_TYPE", ""); // 用户类型
		// USER_ID defaults to 0 and is concatenated into the SQL text of the tenant and bpTenant
		// branches, so a missing id scopes the query to USER_ID 0.
		Long userId = PartTool.getLong(input, "USER_ID", 0L); // 用户Id
		String userCode = PartTool.getString(input, "USER_CODE", ""); // 用户代码
		String userName = PartTool.getString(input, "USER_NAME", ""); // 用户名称
		String userEmail = PartTool.getString(input, "EMAIL", ""); // 用户邮箱
		String userTel = PartTool.getString(input, "TEL_NUM", ""); // 电话手机号
		// These page bounds go only to the second queryOracle call; the count query passes -1, -1,
		// and the length of its result is used as the total.
		int startNum = PartTool.getInt(input, "X_START", -1);
		int endNum = PartTool.getInt(input, "X_END", -1);

		// Stays 0 unless the page query returns rows.
		int total = 0;

//		1.按userType限制可查询的用户
//		(1)管理员可以查询所有用户，有租户的用户包含租户名称
//		(2)tenant用户：看得见自己和所属租户目录下关联租户的用户信息；没有关联其他租户的只能看见自己的信息；
//		(3)bpTenant用户：只能看见自己，SEC_TENANT_ID为null，租户名称取自BP_TENANT；
//		2.条件查询：用户标识、用户姓名、邮箱、联系方式
//		3.分页展现
		StringBuilder sql = new StringBuilder();
		// Holds named bind values for the four LIKE filters only; user and tenant ids are written
		// into the SQL text directly.
		Map param = new HashMap();

		// Admin scope covers every user, left-joined to its tenant relation. TENANT_NAME is the
		// secure tenant name and the BP tenant name joined with ||. The outer select * lets the
		// WHERE and the appended filters refer to the flattened columns.
		if ("admin".equals(userType)) {
			sql.append(" select * from ( ");
			sql.append(" select t1.*, t2.TENANT_NAME || t3.NAME as TENANT_NAME from ( ");
			sql.append(" select a.*, b.TENANT_ID,b.SEC_TENANT_ID from SEC_USER a ");
			sql.append(" left join SEC_TENANT_USER_RELA b ");
			sql.append(" on a.USER_ID = b.USER_ID) t1 ");
			sql.append(" left join sec_tenant t2 on t1.SEC_TENANT_ID = t2.TENANT_ID");
			sql.append(" left join BP_TENANT t3 on t1.TENANT_ID = t3.TENANT_ID ) ");
			sql.append(" where 1=1 and STATE = 'U' ");
		} else if ("tenant".equals(userType)) {
			// Set from the first SEC_TENANT_USER_RELA row of this user when one exists.
			Long secTenantId = 0l;

			// 1.1 查询用户关联的安全租户
			StringBuffer condition = new StringBuffer();
			condition.append(" select SEC_TENANT_ID from SEC_TENANT_USER_RELA ");
			// The user id is embedded as a quoted literal, and getQueryDCs runs the query with no
			// parameters.
			condition.append(" where USER_ID = '" + userId + "'");
			DataContainerInterface[] relSecTenant = UspaExecSqlUtil.getQueryDCs(condition, null);
			// With no tenant relation, only the user's own row is returned, with an empty
			// TENANT_NAME column added so the column shape matches the other branches.
			if (ArrayUtils.isEmpty(relSecTenant)) {
				sql.append(" select t1.*, ''as TENANT_NAME from SEC_USER t1 ");
				sql.append(" where 1=1 and STATE = 'U' ");
				sql.append(" and USER_ID = " + userId + "");
			}
			else {

				// 1.2 有关联的安全租户，要显示自己，还有所有同属一个租户目录下的租户用户
				secTenantId = Long.parseLong(relSecTenant[0].get("SEC_TENANT_ID").toString());

				// 1.2.1 查询是否存在关联租户
				StringBuffer query = new StringBuffer();
				// Finds the BP tenants listed in the catalog that belongs to this secure tenant.
				query.append(" select TENANT_ID from BP_CATALOG_TENANTS ");
				query.append("where TENANT_CATALOG_ID = ( select TENANT_CATALOG_ID from BP_TENANT_CATALOG where SEC_TENANT_ID = "
						+ secTenantId + ") ");
				DataContainerInterface[] relTenants = UspaExecSqlUtil.getQueryDCs(query, null);// 查询租户List

				if (ArrayUtils.isEmpty(relTenants)) {
					sql.append(" select * from ( select * from ( ");
					sql.append(" select t1.*, t2.TENANT_NAME from ( ");
					sql.append(" select a.*, b.TENANT_ID,b.SEC_TENANT_ID from SEC_USER a ");
					sql.append(" left join SEC_TENANT_USER_RELA b ");
					sql.append(" on a.USER_ID = b.USER_ID) t1 ");
					sql.append(" left join SEC_TENANT t2 on t1.SEC_TENANT_ID = t2.TENANT_ID ) ");
					sql.append(" where USER_ID = " + userId + ") ");
				}
				else {
					// First half of the UNION: the user's own row, named after its secure tenant.
					sql.append(" select * from ( ");
					sql.append(" select * from ( ");
					sql.append(" select t1.*, t2.TENANT_NAME from ( ");
					sql.append(" select a.*, b.TENANT_ID,b.SEC_TENANT_ID from SEC_USER a ");
					sql.append(" left join SEC_TENANT_USER_RELA b ");
					sql.append(" on a.USER_ID = b.USER_ID) t1 ");
					sql.append(" left join SEC_TENANT t2 on t1.SEC_TENANT_ID = t2.TENANT_ID ) ");
					sql.append(" where USER_ID = " + userId + "");
					// 1.2.2 合并关联的bp租户下的用户
					String tenantIds = "";

					for (DataContainerInterface tenant : relTenants) {
						tenantIds = tenantIds + "," + tenant.getAsString("TENANT_ID");
					}

					// Both halves of the UNION must have matching columns. The second half selects
					// t1.* plus TENANT_ID, a null SEC_TENANT_ID and TENANT_NAME, which lines up
					// with a.*, TENANT_ID, SEC_TENANT_ID and TENANT_NAME in the first half. UNION
					// also drops rows that appear in both halves, such as the user's own row.
					sql.append(" union ");
					sql.append(" select * from ( ");
					// Users of the catalog's BP tenants, named from BP_TENANT.NAME rather than
					// SEC_TENANT.
					sql.append(" select t1.*,t3.TENANT_ID,null as SEC_TENANT_ID,t3.NAME as TENANT_NAME from ( ");
					sql.append(" select * from SEC_USER where USER_ID in ( ");
					sql.append(" select USER_ID from SEC_TENANT_USER_RELA where TENANT_ID in (")
							.append(tenantIds.substring(1)).append(")").append(") ) t1");
					sql.append(" left join SEC_TENANT_USER_RELA t2 on t1.USER_ID = t2.USER_ID  ");
					sql.append(" left join BP_TENANT t3 on t2.TENANT_ID = t3.TENANT_ID) )");
				}

				// Shared by both related-tenant branches. It opens the outer WHERE that the page
				// filters below extend with " and ...".
				sql.append(" where 1=1 and STATE = 'U' ");
			}
		}
		else if ("bpTenant".equals(userType)) {
			// A bpTenant user sees only their own row; SEC_TENANT_ID is forced to null and the
			// name comes from BP_TENANT.
			sql.append(" select * from ( ");
			sql.append(" select t1.*, t3.NAME as TENANT_NAME from ( ");
			sql.append(" select a.*, b.TENANT_ID,null as SEC_TENANT_ID from SEC_USER a ");
			sql.append(" left join SEC_TENANT_USER_RELA b ");
			sql.append(" on a.USER_ID = b.USER_ID) t1 ");
			sql.append(" left join BP_TENANT t3 on t1.TENANT_ID = t3.TENANT_ID ) ");
			sql.append(" where 1=1 and STATE = 'U' ");
			sql.append(" and USER_ID = " + userId + "");
		}

		// 3. 页面查询的条件
		if (StringUtil.isNotEmpty(userName)) {
			// Each filter is added only when non-empty and matches a substring; USER_NAME "li"
			// binds "%li%". Filters combine with AND.
			sql.append(" and USER_NAME like :USER_NAME ");
			param.put("USER_NAME", "%" + userName + "%");
		}
		if (StringUtil.isNotEmpty(userCode)) {
			sql.append(" and USER_CODE like :USER_CODE ");
			param.put("USER_CODE", "%" + userCode + "%");
		}
		if (StringUtil.isNotEmpty(userEmail)) {
			sql.append(" and EMAIL like :EMAIL ");
			param.put("EMAIL", "%" + userEmail + "%");
		}
		if (StringUtil.isNotEmpty(userTel)) {
			sql.append(" and TEL_NUM like :TEL_NUM ");
			param.put("TEL_NUM", "%" + userTel + "%");
		}
		// Page boundaries follow this order, so users with the most recent LOGIN_TIME come first.
		sql.append(" order by LOGIN_TIME desc ");
		// The same SQL and parameters run twice: unpaged for the count, then paged for DATAS.
		DataContainerInterface[] userValuesTotal = UspaExecSqlUtil.queryOracle(sql.toString(), param, -1, -1);
		DataContainerInterface[] userValues = UspaExecSqlUtil.queryOracle(sql.toString(), param, startNum,
				endNum);

		// TOTAL is filled only when the page has rows, so a page past the end reports TOTAL 0 and
		// no DATAS.
		if (ArrayUtils.isNotEmpty(userValues)) {
			total = userValuesTotal.length;
			retMap.put("DATAS", PartTool.getMapsByContainers(userValues));
		}
		retMap.put("TOTAL", total);
		retMap.put("RESULT_CODE", "1");
		retMap.put("RESULT_MSG", "执行完成");
		return retMap;
	}

	/**
	 * 根据用户标识或者用户姓名查询用户信息
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Map getUserInfosByCodeOrName(String userCode, String userName, int startNum, int endNum) throws Exception {
		Map retMap = new HashMap();
		int total = 0;
		// This is a WHERE fragment passed to ISecUserQuerySV. The code-or-name filter is added
		// only when both values are non-empty; otherwise "1=1" matches all users.
		StringBuilder sql = new StringBuilder("1=1 ");
		Map param = new HashMap();
		if (StringUtil.isNotEmpty(userCode) && StringUtil.isNotEmpty(userName)) {
			// The condition matches either field: code "ad" or name "li" finds a user whose
			// USER_CODE contains "ad" even if the name does not contain "li".
			sql.append(" and (").append("USER_CODE").append(" like:").append("USER_CODE");
			param.put("USER_CODE", "%" + userCode + "%");
			sql.append(" or ").append("USER_NAME").append(" LIKE:").append("USER_NAME").append(")");
			param.put("USER_NAME", "%" + userName + "%");
		}
		ISecUserQuerySV secUserQuerySV = (ISecUserQuerySV) ServiceFactory.getService(ISecUserQuerySV.class);
		// The count runs first, and the page is fetched only when the count is positive; with zero
		// matches DATAS is absent and TOTAL is 0.
		total = secUserQuerySV.getSecUserCount(sql.toString(), param);
		IBOSecUserValue[] result = null;
		if (total > 0) {
			result = secUserQuerySV.getSecUserInfos(null, sql.toString(), param, startNum, endNum);
			retMap.put("DATAS", PartTool.getMapsByContainers(result));
		}
		retMap.put("TOTAL", total);
		retMap.put("RESULT_CODE", "1");
		retMap.put("RESULT_MSG", "执行完成");
		return retMap;
	}

	/**
	 * 用户登录
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Map userLogin(final Map input) throws Exception {
		Map retMap = new HashMap();
		String userCode = PartTool.getString(input, "USER_CODE", "");
		String userPass = PartTool.getString(input, "PASSWORD", "");
		// 判断登陆用户是否为空
		if (StringUtil.isNotEmpty(userCode) && StringUtil.isNotEmpty(userPass)) {

			StringBuilder sql = new StringBuilder();
			Map param = new HashMap();

			sql.append("USER_CODE").append(" =:").append("USER_CODE");
			param.put("USER_CODE", userCode);
			// 查询用户用户表
			ISecUserQuerySV secUserQuerySV = (ISecUserQuerySV) ServiceFactory.getService(ISecUserQuerySV.class);
			ISecTenantUserRelaQuerySV secTenantUserRelaQuerySV = (ISecTenantUserRelaQuerySV) ServiceFactory
					.getService(ISecTenantUserRelaQuerySV.class);
			ISecUserOperateSV secUserOperateSV = (ISecUserOperateSV) ServiceFactory.getService(ISecUserOperateSV.class);

			IBOSecUserValue[] userValues = secUserQuerySV.getSecUserInfos(null, sql.toString(), param, -1, -1);
			// 按用户代码查不到时，按邮箱查询
			if (userValues.length <= 0) {
				sql = new StringBuilder();
				param.clear();
				sql.append("EMAIL").append(" =:").append("EMAIL");
				param.put("EMAIL", userCode);
				userValues = secUserQuerySV.getSecUserInfos(null, sql.toString(), param, -1, -1);
			}
			ISecActionQuerySV secActionQuerySV = (ISecActionQuerySV) ServiceFactory.getService(ISecActionQuerySV.class);
			ISECFunctionQuerySV isecFunctionQuerySV = (ISECFunctionQuerySV) ServiceFactory
					.getService(ISECFunctionQuerySV.class);
			if (userValues.length > 0) {
				userCode = userValues[0].getUserCode();
				// The entered password is encrypted with the factory's IEncrypt and compared with
				// the stored value. Only the first matching row is checked.
				if (EncryptFactory.getIEncrypt().encrypt(userPass).equals(userValues[0].getPassword())) {

					// State "E" is rejected after the password matches and before any login fields
					// are written, so ErrNum is left unchanged.
					if (userValues[0].getState().equals("E")) {
						retMap.put("RESULT_CODE", "0");
						retMap.put("RESULT_MSG", "用户状态未激活");
						return retMap;
					}

					// On success, ErrNum is reset to 0, the time and client IP are recorded, and
					// the row is saved before the session data is built.
					userValues[0].setErrNum(0);
					userValues[0].setLoginTime(DateUtils.getDefaultSysDate());
					userValues[0].setLoginIp(PartTool.getString(input, "clientIp", ""));
					secUserOperateSV.saveValue(userValues[0]);
					UserInfoInterface userInfo = new UserInfo();
					userInfo.setSessionId(PartTool.getString(input, "SESSION_ID", "")); // 登陆用户的SessionId
					userInfo.setUserId(userValues[0].getUserId());// 用户id
					userInfo.setUserCode(userValues[0].getUserCode());// 用户代码
					userInfo.setUserName(userValues[0].getUserName());// 用户姓名
					userInfo.setEmail(userValues[0].getEmail());// 电子邮件
					userInfo.setTelNum(userValues[0].getTelNum());// 电话号码
					userInfo.setUserType(userValues[0].getUserType());// 用户类型

					StringBuilder conn = new StringBuilder();
					Map paramper = new HashMap();

					// Selects the user's tenant relations with STATE 'U'.
					conn.append("USER_ID").append(" =:").append("USER_ID");
					paramper.put("USER_ID", userValues[0].getUserId());

					conn.append(" AND ").append("STATE").append(" =:").append("STATE");
					paramper.put("STATE", "U");

					IBOSecTenantUserRelaValue[] secTenantUserRelaValue = secTenantUserRelaQuerySV
							.getSecTenantUserRelaInfos(null, conn.toString(), paramper, -1, -1);
					if (!ArrayUtils.isEmpty(secTenantUserRelaValue)) {
						String tenantId = null;
						// A "tenant"-type user gets the secure tenant id; every other type gets
						// the BP tenant id, both taken from the first relation row and stored as a
						// string. With no relation, the tenant id is null.
						if ("tenant".equals(userValues[0].getUserType())) {
							tenantId = Long.toString(secTenantUserRelaValue[0].getSecTenantId());
						}
						else {
							tenantId = Long.toString(secTenantUserRelaValue[0].getTenantId());
						}
						userInfo.setTenantId(tenantId);
					}
					else {
						userInfo.setTenantId(null);
					}

					userValues[0].setPassword("");
					Map userMap = new HashMap();
					userMap.put("USER", PartTool.getMapsByContainers(userValues[0])); // 把用户表转化成MAP压入userMap

					// The admin login code is the CodeName of the first AUTH_ADMINISTOR static
					// entry, used only when that entry's CodeValue is "1". Otherwise login stays
					// empty and nobody is treated as admin.
					IBOBsStaticDataValue[] configs = StaticDataUtil.getStaticData("AUTH_ADMINISTOR");
					String login = "";
					if (configs.length > 0 && configs[0].getCodeValue().equals("1")) {
						login = configs[0].getCodeName();
					}
					// The admin gets every function with STATE 'U' as MENU and every action with
					// STATE 'U' as ACTION.
					if (StringUtil.isNotEmpty(login) && userCode.equals(login)) {
						userInfo.setIsAdmin("Y");// 是管理员
						// The action query gets this condition with the state written as a
						// literal, while getAllSubSecFunctions receives STATE through its
						// parameter map.
						StringBuilder condition = new StringBuilder(" 1 = 1 ");
						condition.append(" AND ").append("STATE").append("='").append("U")
								.append("'");
						Map parameter = new HashMap();
						parameter.put("STATE", "U");
						Map functMap = isecFunctionQuerySV.getAllSubSecFunctions(parameter);
						if ("1".equals(PartTool.getString(functMap, "RESULT_CODE", ""))) {
							userMap.put("MENU", functMap.get("DATAS"));
						}
						IBOSecActionValue[] actionValues = secActionQuerySV.getSecActionInfos(null,
								condition.toString(), null, -1, -1);
						userMap.put("ACTION", PartTool.getMapsByContainers(actionValues));
					}
					else {
						userInfo.setIsAdmin("N");// 不是管理员
						// A non-admin's MENU and ACTION come from the chain of active role
						// relations, then active authorizations, then functions and actions. If
						// any step finds nothing, MENU and ACTION are simply absent.
						StringBuilder condition = new StringBuilder(" 1 = 1 ");
						Map parameter = new HashMap();
						condition.append(" AND ").append("USER_ID").append(" =:")
								.append("USER_ID");
						condition.append(" AND ").append("STATE").append("='")
								.append("U").append("'");
						parameter.put("USER_ID", userValues[0].getUserId());

						ISecUserRoleRelaQuerySV secUserRoleRelaQuerySV = (ISecUserRoleRelaQuerySV) ServiceFactory
								.getService(ISecUserRoleRelaQuerySV.class);
						IBOSecUserRoleRelaValue[] secUserRoleRelaValue = secUserRoleRelaQuerySV
								.getSecUserRoleRelaInfos(null, condition.toString(), parameter, -1, -1);
						if (secUserRoleRelaValue.length > 0) {
							String userRoleIds = "";
							// Role ids 3 and 8 become "3,8", with no trailing comma because the
							// comma is added only before the last element.
							for (int i = 0; i < secUserRoleRelaValue.length; i++) {
								userRoleIds += secUserRoleRelaValue[i].getRoleId();
								if (i < (secUserRoleRelaValue.length - 1)) {
									userRoleIds += ",";
								}
							}
							if (StringUtil.isNotEmpty(userRoleIds)) {
								parameter.clear();
								condition.delete(0, condition.length());
								// Several ids use IN; a single id uses "=". Both select the same
								// rows.
								if (userRoleIds.indexOf(",") > 0) { // 角色超过多个
									condition.append("ROLE_ID").append(" IN (").append(userRoleIds)
											.append(") ");
								}
								else {
									condition.append("ROLE_ID").append(" =").append(userRoleIds);
								}
								condition.append(" AND ").append("STATE").append("='")
										.append("U").append("'");

								ISecAuthorQuerySV authorQuerySV = (ISecAuthorQuerySV) ServiceFactory
										.getService(ISecAuthorQuerySV.class);

								// Authorizations with STATE 'U' for the user's roles, which may
								// repeat the same entity across roles; IN tolerates the repeats.
								IBOSecAuthorValue[] authorValues = authorQuerySV.getSecAuthorInfos(null,
										condition.toString(), null, -1, -1);
								if (authorValues.length > 0) {
									String funStr = "";
									String actStr = "";
									// Entity type "A" adds to the action ids and "F" to the
									// function ids; any other type is ignored. Each id gets a
									// trailing comma, which is stripped later.
									for (int n = 0; n < authorValues.length; n++) {
										if (authorValues[n].getEntityType().equals("A")) {
											actStr += authorValues[n].getEntityId() + ",";
										}
										else if (authorValues[n].getEntityType().equals("F")) {
											funStr += authorValues[n].getEntityId() + ",";
										}
									}
									if (StringUtil.isNotEmpty(funStr)) {
										funStr = funStr.substring(0, funStr.length() - 1); // 去除最后一个","
										parameter.clear();
										condition.delete(0, condition.length());
										// The FUNC_ID entry is a ready-made " AND FUNC_ID ..." SQL
										// fragment, passed as a parameter value together with
										// STATE to getAllSubSecFunctions.
										if (funStr.indexOf(",") > 0) { // 超过多个
											condition.append(" AND ").append("FUNC_ID")
													.append(" IN (").append(funStr).append(") ");
											parameter.put("FUNC_ID", condition.toString());
										}
										else {
											condition.append(" AND ").append("FUNC_ID").append(" =")
													.append(funStr);
											parameter.put("FUNC_ID", condition.toString());
										}
										parameter.put("STATE", "U");
										Map functMap = isecFunctionQuerySV.getAllSubSecFunctions(parameter);
										// MENU is set only when the function service reports
										// RESULT_CODE "1".
										if ("1".equals(PartTool.getString(functMap, "RESULT_CODE", ""))) {
											userMap.put("MENU", functMap.get("DATAS"));
										}
									}
									if (StringUtil.isNotEmpty(actStr)) {
										actStr = actStr.substring(0, actStr.length() - 1); // 去除最后一个","
										// condition is rebuilt for the action query; the parameter
										// map is not used here because the query gets null
										// parameters.
										condition.delete(0, condition.length());
										if (actStr.indexOf(",") > 0) {
											condition.append("ACTION_ID").append(" IN (")
													.append(actStr).append(") ");

										}
										else {
											condition.append("ACTION_ID").append(" =").append(actStr);
										}
										condition.append(" AND ").append("STATE").append(" ='")
												.append("U").append("'");
										IBOSecActionValue[] actionValues = secActionQuerySV.getSecActionInfos(null,
												condition.toString(), null, -1, -1);
										userMap.put("ACTION", PartTool.getMapsByContainers(actionValues));
									}
								}
							}
						}
					}
					WebAppSessionManager.setUser(userInfo);
					// The login is logged with type 4 after the session user is set.
					LogUtil.saveUserLog(userValues[0], 4);
					retMap.put("DATAS", userMap);
					retMap.put("RESULT_CODE", "1");
					retMap.put("RESULT_MSG", "执行完成");
				}
				else {// 提示密码错误
					// A wrong password records the IP and time, increments ErrNum and saves the
					// row; the response is code 0 either way.
					userValues[0].setLoginIp(PartTool.getString(input, "clientIp", ""));
					userValues[0].setLoginTime(DateUtils.getDefaultSysDate());
					userValues[0].setErrNum(userValues[0].getErrNum() + 1);
					secUserOperateSV.saveValue(userValues[0]);
					retMap.put("RESULT_CODE", "0");
					retMap.put("RESULT_MSG", "用户密码错误");
				}
			}
			else {// 提示用户名称错误
				// Reached when neither USER_CODE nor EMAIL matched a row.
				retMap.put("RESULT_CODE", "0");
				retMap.put("RESULT_MSG", "用户名称错误");
			}
		}
		else {
			retMap.put("RESULT_CODE", "0");
			retMap.put("RESULT_MSG", "登录信息为空");
		}
		return retMap;
	}

	/**
	 * 用户自动登录
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public Map userLoginBy4a(final Map input) throws Exception {
		// Same flow as userLogin, except there is no password check and no email fallback.
		// USER_CODE must match exactly, and an empty code is queried as is.
		Map retMap = new HashMap();
		String userCode = PartTool.getString(input, "USER_CODE", "");

		StringBuilder sql = new StringBuilder();
		Map param = new HashMap();

		sql.append("USER_CODE").append(" =:").append("USER_CODE");
		param.put("USER_CODE", userCode);
		// 查询用户用户表
		ISecUserQuerySV secUserQuerySV = (ISecUserQuerySV) ServiceFactory.getService(ISecUserQuerySV.class);
		ISecTenantUserRelaQuerySV secTenantUserRelaQuerySV = (ISecTenantUserRelaQuerySV) ServiceFactory
				.getService(ISecTenantUserRelaQuerySV.class);
		ISecUserOperateSV secUserOperateSV = (ISecUserOperateSV) ServiceFactory.getService(ISecUserOperateSV.class);

		IBOSecUserValue[] userValues = secUserQuerySV.getSecUserInfos(null, sql.toString(), param, -1, -1);

		ISecActionQuerySV secActionQuerySV = (ISecActionQuerySV) ServiceFactory.getService(ISecActionQuerySV.class);
		ISECFunctionQuerySV isecFunctionQuerySV = (ISECFunctionQuerySV) ServiceFactory
				.getService(ISECFunctionQuerySV.class);
		if (userValues.length > 0) {

			// State "E" is rejected before any login field is written.
			if (userValues[0].getState().equals("E")) {
				retMap.put("RESULT_CODE", "0");
				retMap.put("RESULT_MSG", "用户状态未激活");
				return retMap;
			}

			// Resets ErrNum, records the time and client IP, and saves the row before the session
			// data is built.
			userValues[0].setErrNum(0);
			userValues[0].setLoginTime(DateUtils.getDefaultSysDate());
			userValues[0].setLoginIp(PartTool.getString(input, "clientIp", ""));
			secUserOperateSV.saveValue(userValues[0]);
			UserInfoInterface userInfo = new UserInfo();
			userInfo.setSessionId(PartTool.getString(input, "SESSION_ID", "")); // 登陆用户的SessionId
			userInfo.setUserId(userValues[0].getUserId());// 用户id
			userInfo.setUserCode(userValues[0].getUserCode());// 用户代码
			userInfo.setUserName(userValues[0].getUserName());// 用户姓名
			userInfo.setEmail(userValues[0].getEmail());// 电子邮件
			userInfo.setTelNum(userValues[0].getTelNum());// 电话号码
			userInfo.setUserType(userValues[0].getUserType());// 用户类型
			userInfo.setIp(userValues[0].getLoginIp());

			StringBuilder conn = new StringBuilder();
			Map paramper = new HashMap();

			conn.append("USER_ID").append(" =:").append("USER_ID");
			paramper.put("USER_ID", userValues[0].getUserId());

			conn.append(" AND ").append("STATE").append(" =:").append("STATE");
			paramper.put("STATE", "U");

			IBOSecTenantUserRelaValue[] secTenantUserRelaValue = secTenantUserRelaQuerySV.getSecTenantUserRelaInfos(null,
					conn.toString(), paramper, -1, -1);
			// Chooses the tenant id the same way as userLogin: the secure tenant for "tenant"
			// users, the BP tenant otherwise, from the first active relation row.
			if (!ArrayUtils.isEmpty(secTenantUserRelaValue)) {
				String tenantId = null;
				if ("tenant".equals(userValues[0].getUserType())) {
					tenantId = Long.toString(secTenantUserRelaValue[0].getSecTenantId());
				}
				else {
					tenantId = Long.toString(secTenantUserRelaValue[0].getTenantId());
				}
				userInfo.setTenantId(tenantId);
			}
			else {
				userInfo.setTenantId(null);
			}

			userValues[0].setPassword("");
			Map userMap = new HashMap();
			userMap.put("USER", PartTool.getMapsByContainers(userValues[0])); // 把用户表转化成MAP压入userMap

			IBOBsStaticDataValue[] configs = StaticDataUtil.getStaticData("AUTH_ADMINISTOR");
			String login = "";
			if (configs.length > 0 && configs[0].getCodeValue().equals("1")) {
				login = configs[0].getCodeName();
			}
			// userCode here is the input value as given, since it is never replaced by the stored
			// code.
			if (StringUtil.isNotEmpty(login) && userCode.equals(login)) {
				userInfo.setIsAdmin("Y");// 是管理员
				StringBuilder condition = new StringBuilder(" 1 = 1 ");
				condition.append(" AND ").append("STATE").append("='").append("U")
						.append("'");
				Map parameter = new HashMap();
				parameter.put("STATE", "U");
				Map functMap = isecFunctionQuerySV.getAllSubSecFunctions(parameter);
				if ("1".equals(PartTool.getString(functMap, "RESULT_CODE", ""))) {
					userMap.put("MENU", functMap.get("DATAS"));
				}
				IBOSecActionValue[] actionValues = secActionQuerySV.getSecActionInfos(null, condition.toString(), null,
						-1, -1);
				userMap.put("ACTION", PartTool.getMapsByContainers(actionValues));
			}
			else {
				userInfo.setIsAdmin("N");// 不是管理员
				// Same role, then authorization, then function and action chain as in userLogin
				// for non-admins.
				StringBuilder condition = new StringBuilder(" 1 = 1 ");
				Map parameter = new HashMap();
				condition.append(" AND ").append("USER_ID").append(" =:")
						.append("USER_ID");
				condition.append(" AND ").append("STATE").append("='")
						.append("U").append("'");
				parameter.put("USER_ID", userValues[0].getUserId());

				ISecUserRoleRelaQuerySV secUserRoleRelaQuerySV = (ISecUserRoleRelaQuerySV) ServiceFactory
						.getService(ISecUserRoleRelaQuerySV.class);
				IBOSecUserRoleRelaValue[] secUserRoleRelaValue = secUserRoleRelaQuerySV.getSecUserRoleRelaInfos(null,
						condition.toString(), parameter, -1, -1);
				if (secUserRoleRelaValue.length > 0) {
					String userRoleIds = "";
					for (int i = 0; i < secUserRoleRelaValue.length; i++) {
						userRoleIds += secUserRoleRelaValue[i].getRoleId();
						if (i < (secUserRoleRelaValue.length - 1)) {
							userRoleIds += ",";
						}
					}
					if (StringUtil.isNotEmpty(userRoleIds)) {
						parameter.clear();
						condition.delete(0, condition.length());
						if (userRoleIds.indexOf(",") > 0) { // 角色超过多个
							condition.append("ROLE_ID").append(" IN (").append(userRoleIds)
									.append(") ");
						}
						else {
							condition.append("ROLE_ID").append(" =").append(userRoleIds);
						}
						condition.append(" AND ").append("STATE").append("='")
								.append("U").append("'");

						ISecAuthorQuerySV authorQuerySV = (ISecAuthorQuerySV) ServiceFactory
								.getService(ISecAuthorQuerySV.class);

						IBOSecAuthorValue[] authorValues = authorQuerySV.getSecAuthorInfos(null, condition.toString(),
								null, -1, -1);
						if (authorValues.length > 0) {
							String funStr = "";
							String actStr = "";
							for (int n = 0; n < authorValues.length; n++) {
								if (authorValues[n].getEntityType().equals("A")) {
									actStr += authorValues[n].getEntityId() + ",";
								}
								else if (authorValues[n].getEntityType().equals("F")) {
									funStr += authorValues[n].getEntityId() + ",";
								}
							}
							if (StringUtil.isNotEmpty(funStr)) {
								funStr = funStr.substring(0, funStr.length() - 1); // 去除最后一个","
								parameter.clear();
								condition.delete(0, condition.length());
								// A single id uses "=" and several use IN; either way the fragment
								// goes to the function service as the FUNC_ID parameter value.
								if (funStr.indexOf(",") > 0) { // 超过多个
									condition.append(" AND ").append("FUNC_ID").append(" IN (")
											.append(funStr).append(") ");
									parameter.put("FUNC_ID", condition.toString());
								}
								else {
									condition.append(" AND ").append("FUNC_ID").append(" =")
											.append(funStr);
									parameter.put("FUNC_ID", condition.toString());
								}
								parameter.put("STATE", "U");
								Map functMap = isecFunctionQuerySV.getAllSubSecFunctions(parameter);
								if ("1".equals(PartTool.getString(functMap, "RESULT_CODE", ""))) {
									userMap.put("MENU", functMap.get("DATAS"));
								}
							}
							if (StringUtil.isNotEmpty(actStr)) {
								actStr = actStr.substring(0, actStr.length() - 1); // 去除最后一个","
								condition.delete(0, condition.length());
								if (actStr.indexOf(",") > 0) {
									condition.append("ACTION_ID").append(" IN (").append(actStr)
											.append(") ");

								}
								else {
									condition.append("ACTION_ID").append(" =").append(actStr);
								}
								condition.append(" AND ").append("STATE").append(" ='")
										.append("U").append("'");
								IBOSecActionValue[] actionValues = secActionQuerySV.getSecActionInfos(null,
										condition.toString(), null, -1, -1);
								userMap.put("ACTION", PartTool.getMapsByContainers(actionValues));
							}
						}
					}
				}
			}
			// Session registration and the type-4 log happen only when a user row was found and is
			// not in state "E".
			WebAppSessionManager.setUser(userInfo);
			LogUtil.saveUserLog(userValues[0], 4);
			retMap.put("DATAS", userMap);
			retMap.put("RESULT_CODE", "1");
			retMap.put("RESULT_MSG", "执行完成");
		}
		else {// 提示用户名称错误
			retMap.put("RESULT_CODE", "0");
			retMap.put("RESULT_MSG", "用户名称错误");
		}

		return retMap;
	}

	/***
	 * 查询动作下面的用户信息
	 * 
	 * @param actionId
	 *            动作主键id
	 * @param actionCode
	 *            动作标识
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Map queryActionUser(long actionId, String actionCode) throws Exception {
		// Defaults are set first, so every early return below reports success with an empty DATAS
		// list and TOTAL 0, unless overridden.
		Map retMap = new HashMap();
		retMap.put("RESULT_CODE", "1");
		retMap.put("RESULT_MSG", "执行完成");
		retMap.put("DATAS", new ArrayList());
		retMap.put("TOTAL", 0);
		// Code 0 is returned only when neither an id nor a code is given; a positive actionId
		// takes precedence over actionCode.
		if (actionId <= 0 && StringUtils.isBlank(actionCode)) {
			retMap.put("RESULT_CODE", "0");
			retMap.put("RESULT_MSG", "查询条件为空！");
			return retMap;
		}
		// A missing id is resolved from ACTION_CODE among actions with STATE 'U'. An unknown code
		// returns the success defaults with no users.
		if (actionId <= 0) {
			ISecActionQuerySV secActionQuerySV = (ISecActionQuerySV) ServiceFactory.getService(ISecActionQuerySV.class);
			StringBuilder condition = new StringBuilder(" ").append("STATE").append(" = '")
					.append("U").append("'");
			Map parameter = new HashMap();
			condition.append(" and ").append("ACTION_CODE").append(" = :").append("ACTION_CODE");
			parameter.put("ACTION_CODE", actionCode);
			IBOSecActionValue[] actionValues = secActionQuerySV
					.getSecActionInfos(null, condition.toString(), parameter, -1, -1);
			if (null == actionValues || actionValues.length < 1) {
				return retMap;
			}
			// The first matching action is used if the code is shared.
			actionId = actionValues[0].getActionId();
		}
		// Nested IN subqueries select users with STATE 'U' whose active role relations point at
		// active roles holding an active author row of entity type 'A' for this action id, ordered
		// by user_id.
		StringBuilder sql = new StringBuilder(" select user_id,user_name from sec_user a where a.state = '")
				.append("U").append("'").append(" and a.user_id in ( select b.user_id from sec_user_role_rela b where b.state = '")
				.append("U").append("'")
				.append(" and b.role_id in ( select c.role_id from sec_role c where c.state = '").append("U")
				.append("'").append(" and c.role_id in ( select d.role_id from sec_author d where d.state = '")
				.append("U").append("'").append(" and d.entity_type = '").append("A").append("'")
				.append(" and d.entity_id = :ENTITY_ID").append(" )").append(" )").append(" ) order by user_id");
		Map param = new HashMap();
		param.put("ENTITY_ID", actionId);
		DataContainerInterface[] secUsers = UspaExecSqlUtil.queryOracle(sql.toString(), param, -1, -1);
		// TOTAL is the number of returned rows, since this query is not paged.
		if (ArrayUtils.isNotEmpty(secUsers)) {
			retMap.put("DATAS", PartTool.getMapsByContainers(secUsers));
			retMap.put("TOTAL", secUsers.length);
		}
		return retMap;
	}

	/***
	 * 根据邮箱号查询用户id
	 * 
	 * @param email
	 *            邮箱
	 */
	@Override
	public String queryUserIdByEmail(String email) throws Exception {
		int total = 0;
		// The count runs first and the rows are fetched only when it is positive. The user id is
		// returned as a string, with null when no user has this email; with several matches, the
		// first returned row is used.
		StringBuilder sql = new StringBuilder("1=1 ");
		Map param = new HashMap();
		sql.append(" and ").append("EMAIL").append(" =:").append("EMAIL");
		param.put("EMAIL", email);
		ISecUserQuerySV secUserQuerySV = (ISecUserQuerySV) ServiceFactory.getService(ISecUserQuerySV.class);
		total = secUserQuerySV.getSecUserCount(sql.toString(), param);
		IBOSecUserValue[] result = null;
		if (total > 0) {
			result = secUserQuerySV.getSecUserInfos(null, sql.toString(), param, -1, -1);
			return result[0].getUserId() + "";
		}
		return null;
	}

}
