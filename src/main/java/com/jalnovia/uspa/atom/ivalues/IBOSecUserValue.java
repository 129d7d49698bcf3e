/*
 * Describes a SEC_USER row as typed properties over DataContainerInterface. BOSecUserBean
 * implements it, SecUserQuerySVImpl returns it, and SecUserOperateSVImpl saves it.
 */
package com.jalnovia.uspa.atom.ivalues;

import com.ai.appframe2.common.DataContainerInterface;

import java.util.Date;

/** A user, a row of SEC_USER. */
public interface IBOSecUserValue extends DataContainerInterface {
	long getUserId();
	void setUserId(long v);
	String getUserCode();
	void setUserCode(String v);
	String getUserName();
	void setUserName(String v);
	/**
	 * Gives the stored digest, which can be compared with the output of IEncrypt.encrypt and is
	 * never the plain password.
	 */
	String getPassword();
	void setPassword(String v);
	String getEmail();
	void setEmail(String v);
	String getTelNum();
	void setTelNum(String v);
	String getUserType();
	void setUserType(String v);
	String getState();
	void setState(String v);
	int getErrNum();
	void setErrNum(int v);
	Date getLoginTime();
	void setLoginTime(Date v);
	String getLoginIp();
	void setLoginIp(String v);
}
