package com.ai.aif.comframe.workflow.dao.interfaces;

import com.ai.comframe.config.bo.BOVmTemplateVersionBean;

public interface IVmTemplateVersionDAO {
	/** The newest version of the template, null when there is none. */
	BOVmTemplateVersionBean getByTemplateTag(String templateTag) throws Exception;
}
