package com.jalnovia.uspa.atom.service.interfaces;

import com.jalnovia.uspa.atom.ivalues.IBOSecUserValue;

import java.util.Map;

/** Reads the users (SEC_USER). */
public interface ISecUserQuerySV {
	/** The number of users meeting the condition (named parameters in params). */
	int getSecUserCount(String condition, Map params) throws Exception;

	/** The users meeting the condition (named parameters in params), rows start..end (-1 for no bound); cols null for all columns. */
	IBOSecUserValue[] getSecUserInfos(String[] cols, String condition, Map params, int start, int end) throws Exception;
}
