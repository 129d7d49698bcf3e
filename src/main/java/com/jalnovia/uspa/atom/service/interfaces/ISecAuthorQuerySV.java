package com.jalnovia.uspa.atom.service.interfaces;

import com.jalnovia.uspa.atom.ivalues.IBOSecAuthorValue;

import java.util.Map;

/** Reads the grants of roles (SEC_AUTHOR). */
public interface ISecAuthorQuerySV {
	/** The rows meeting the condition (named parameters in params), rows start..end (-1 for no bound); cols null for all columns. */
	IBOSecAuthorValue[] getSecAuthorInfos(String[] cols, String condition, Map params, int start, int end) throws Exception;
}
