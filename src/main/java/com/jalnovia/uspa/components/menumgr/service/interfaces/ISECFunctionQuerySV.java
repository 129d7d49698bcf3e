package com.jalnovia.uspa.components.menumgr.service.interfaces;

import java.util.Map;

/** Menu functions. */
public interface ISECFunctionQuerySV {
	/** Gives the menu tree of the functions in STATE, limited by the FUNC_ID condition when given. */
	Map getAllSubSecFunctions(Map parameter) throws Exception;
}
