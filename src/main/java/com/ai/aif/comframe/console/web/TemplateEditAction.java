package com.ai.aif.comframe.console.web;

import com.ai.aif.comframe.console.service.impl.BmgSVImpl;
import com.ai.aif.comframe.console.service.interfaces.IBmgSV;
import com.ai.appframe2.service.ServiceFactory;
import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;

/** Reads the registered form of a service. */
public class TemplateEditAction {
	/** The inparam / return parameter tree of the service registered under serviceCode; empty when it has no parameters. */
	public JSONArray getCSF_RegisterByCode(String serviceCode) throws Exception {
		IBmgSV bmgSV = ServiceFactory.getService(IBmgSV.class);
		return ((BmgSVImpl) bmgSV).getCsfSrvServiceParamFormat(Arrays.asList(bmgSV.getServiceParamByCode(serviceCode)));
	}
}
