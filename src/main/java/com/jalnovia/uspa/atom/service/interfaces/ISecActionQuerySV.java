package com.jalnovia.uspa.atom.service.interfaces;

import com.jalnovia.uspa.atom.ivalues.IBOSecActionValue;

import java.util.Map;

/** Reads the actions (SEC_ACTION). */
public interface ISecActionQuerySV {
	/** The rows meeting the condition (named parameters in params), rows start..end (-1 for no bound); cols null for all columns. */
	IBOSecActionValue[] getSecActionInfos(String[] cols, String condition, Map params, int start, int end) throws Exception;
}
