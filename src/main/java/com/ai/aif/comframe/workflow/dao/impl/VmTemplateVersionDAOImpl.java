/*
 * Looks up a template's version row by TEMPLATE_TAG through DataStore.
 */
package com.ai.aif.comframe.workflow.dao.impl;

import java.util.HashMap;
import java.util.Map;

import com.ai.aif.comframe.workflow.dao.interfaces.IVmTemplateVersionDAO;
import com.ai.appframe2.common.DataStore;
import com.ai.comframe.config.bo.BOVmTemplateVersionBean;

public class VmTemplateVersionDAOImpl implements IVmTemplateVersionDAO {
	public BOVmTemplateVersionBean getByTemplateTag(String templateTag) throws Exception {
		Map params = new HashMap();
		params.put("TEMPLATE_TAG", templateTag);
		// Sorting TEMPLATE_VERSION_ID descending and asking for rows 1 to 1, in the 1-based
		// inclusive numbering that PageUtil produces, picks the highest id; an unknown tag gives
		// null.
		BOVmTemplateVersionBean[] beans = DataStore.getBeans(BOVmTemplateVersionBean.class,
				"TEMPLATE_TAG = :TEMPLATE_TAG order by TEMPLATE_VERSION_ID desc", params, 1, 1);
		return beans.length == 0 ? null : beans[0];
	}
}
