/*
 * Tests login for the built-in administrator, for a tenant user whose role grants menus and
 * actions, and for a set of refused logins. It checks the returned user, menus and actions and
 * what is left in the session. Each test first rebuilds users, functions and actions with ids
 * above 9000 and the grants of role 9501, leaving the built-in rows untouched. A successful login
 * stores USER_INFO in the session, and the refusal test also checks the error counter ERR_NUM in
 * SEC_USER.
 */
package com.jalnovia.bp.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

import com.ai.appframe2.common.DataStore;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.bp.ActionTestBase;
import com.jalnovia.uspa.common.EncryptFactory;
import com.jalnovia.uspa.common.service.interfaces.UserInfoInterface;

public class LoginActionTest extends ActionTestBase {
	@Before
	public void rows() throws Exception {
		// u1 and u2 share password pw1; u2 has state E and no email.
		String pass = EncryptFactory.getIEncrypt().encrypt("pw1");
		// Role 9501 is granted menu 9201 and its child 9202 but not sibling 9203, and action a1
		// but not a2.
		sql("delete from SEC_USER where USER_ID > 9000", "delete from SEC_USER_ROLE_RELA where USER_ID > 9000",
				"delete from SEC_AUTHOR where ROLE_ID = 9501", "delete from SEC_FUNCTION where FUNC_ID > 9000",
				"delete from SEC_ACTION where ACTION_ID > 9000",
				"insert into SEC_USER (USER_ID, USER_CODE, USER_NAME, PASSWORD, EMAIL, USER_TYPE, STATE, ERR_NUM) values "
						+ "(9101, 'u1', 'U1', '" + pass + "', 'u1@x.cn', 'tenant', 'U', 0), (9102, 'u2', 'U2', '" + pass + "', null, 'tenant', 'E', 0)",
				"insert into SEC_USER_ROLE_RELA (USER_ROLE_RELA_ID, USER_ID, ROLE_ID, STATE) values (9601, 9101, 9501, 'U')",
				"insert into SEC_FUNCTION (FUNC_ID, FUNC_NAME, PARENT_ID, SORT_ID, STATE) values "
						+ "(9201, 'top', 0, 1, 'U'), (9202, 'child', 9201, 1, 'U'), (9203, 'other', 9201, 2, 'U')",
				"insert into SEC_ACTION (ACTION_ID, ACTION_CODE, STATE) values (9301, 'a1', 'U'), (9302, 'a2', 'U')",
				"insert into SEC_AUTHOR (AUTHOR_ID, ROLE_ID, ENTITY_TYPE, ENTITY_ID, STATE) values "
						+ "(9701, 9501, 'F', 9201, 'U'), (9702, 9501, 'F', 9202, 'U'), (9703, 9501, 'A', 9301, 'U')");
	}

	@Test
	public void administratorLogsInWithUserMenusAndActions() throws Exception {
		JSONObject res = login("admin", "bpAdmin2026");
		assertEquals("1", res.getString("RESULT_CODE"));
		JSONObject datas = res.getJSONObject("DATAS");
		assertEquals("admin", datas.getJSONObject("USER").getString("USER_CODE"));
		// Admin gets every active action and one menu per active top-level function.
		assertEquals(DataStore.count("select * from SEC_ACTION where STATE = 'U'", null), datas.getJSONArray("ACTION").size());
		assertEquals(DataStore.count("select * from SEC_FUNCTION where STATE = 'U' and PARENT_ID = 0", null), datas.getJSONArray("MENU").size());
		UserInfoInterface user = (UserInfoInterface) session.getAttribute("USER_INFO");
		assertEquals("Y", user.getIsAdmin());
		// The login leaves a BP_USER_LOG row of OPER_TYPE 4 for user id 1.
		assertEquals(true, DataStore.count("select * from BP_USER_LOG where USER_ID = 1 and OPER_TYPE = 4", null) > 0);
	}

	@Test
	public void roleGivesItsMenusAsTreeAndItsActions() throws Exception {
		// u1 logs in with its email instead of its code.
		JSONObject datas = login("u1@x.cn", "pw1").getJSONObject("DATAS");
		JSONArray menus = datas.getJSONArray("MENU");
		// Only granted functions appear, nested under CHILDREN, so 9203 is left out.
		assertEquals(1, menus.size());
		JSONArray children = menus.getJSONObject(0).getJSONArray("CHILDREN");
		assertEquals(1, children.size());
		assertEquals("child", children.getJSONObject(0).getString("FUNC_NAME"));
		assertEquals(1, datas.getJSONArray("ACTION").size());
		assertEquals("a1", datas.getJSONArray("ACTION").getJSONObject(0).getString("ACTION_CODE"));
		assertEquals("N", ((UserInfoInterface) session.getAttribute("USER_INFO")).getIsAdmin());
	}

	@Test
	public void refusesWrongLogins() throws Exception {
		// Each case gets its own message; u2 is refused for its state even with the right
		// password.
		assertEquals("登录信息为空", login("u1", "").getString("RESULT_MSG"));
		assertEquals("用户名称错误", login("nobody", "pw1").getString("RESULT_MSG"));
		assertEquals("用户状态未激活", login("u2", "pw1").getString("RESULT_MSG"));
		assertEquals("用户密码错误", login("u1", "bad").getString("RESULT_MSG"));
		// A wrong password raises ERR_NUM to 1 and leaves no USER_INFO in the session.
		assertEquals(1, DataStore.query("select ERR_NUM from SEC_USER where USER_ID = 9101", null, -1, -1)[0].getAsInt("ERR_NUM"));
		assertNull(session.getAttribute("USER_INFO"));
		assertEquals("1", login("u1", "pw1").getString("RESULT_CODE"));
		// A successful login resets ERR_NUM to 0.
		assertEquals(0, DataStore.query("select ERR_NUM from SEC_USER where USER_ID = 9101", null, -1, -1)[0].getAsInt("ERR_NUM"));
		assertNotNull(session.getAttribute("USER_INFO"));
	}
}
