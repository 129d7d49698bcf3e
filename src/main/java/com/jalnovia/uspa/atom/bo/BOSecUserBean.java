/*
 * Maps one SEC_USER row onto a DataContainer keyed by USER_ID and implements IBOSecUserValue.
 * SecUserQuerySVImpl loads these beans, and SecUserOperateSVImpl saves them through
 * DataStore.save.
 */
package com.jalnovia.uspa.atom.bo;

import com.ai.appframe2.common.DataContainer;
import com.jalnovia.uspa.atom.ivalues.IBOSecUserValue;

import java.sql.Timestamp;
import java.util.Date;

public class BOSecUserBean extends DataContainer implements IBOSecUserValue {
	public BOSecUserBean() {
		super("SEC_USER", "USER_ID");
	}

	public long getUserId() { return getAsLong("USER_ID"); }
	public void setUserId(long v) { set("USER_ID", v); }
	public String getUserCode() { return getAsString("USER_CODE"); }
	public void setUserCode(String v) { set("USER_CODE", v); }
	public String getUserName() { return getAsString("USER_NAME"); }
	public void setUserName(String v) { set("USER_NAME", v); }
	/**
	 * PASSWORD holds the digest that IEncrypt produces; setPassword stores whatever string it
	 * gets, so callers must encode the text before setting it.
	 */
	public String getPassword() { return getAsString("PASSWORD"); }
	public void setPassword(String v) { set("PASSWORD", v); }
	public String getEmail() { return getAsString("EMAIL"); }
	public void setEmail(String v) { set("EMAIL", v); }
	public String getTelNum() { return getAsString("TEL_NUM"); }
	public void setTelNum(String v) { set("TEL_NUM", v); }
	public String getUserType() { return getAsString("USER_TYPE"); }
	public void setUserType(String v) { set("USER_TYPE", v); }
	public String getState() { return getAsString("STATE"); }
	public void setState(String v) { set("STATE", v); }
	/**
	 * ERR_NUM is read as an int, unlike the long id columns.
	 */
	public int getErrNum() { return getAsInt("ERR_NUM"); }
	public void setErrNum(int v) { set("ERR_NUM", v); }
	public Date getLoginTime() { return getAsDateTime("LOGIN_TIME"); }
	/**
	 * Wrapping the date in a java.sql.Timestamp keeps the hours, minutes and milliseconds in the
	 * column; a null date is stored as null instead of failing on getTime.
	 */
	public void setLoginTime(Date v) { set("LOGIN_TIME", v == null ? null : new Timestamp(v.getTime())); }
	public String getLoginIp() { return getAsString("LOGIN_IP"); }
	public void setLoginIp(String v) { set("LOGIN_IP", v); }
}
