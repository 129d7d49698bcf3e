package com.ai.aif.comframe.console.dao.interfaces;

import com.ai.aif.comframe.console.bo.BOCsfRegisterByCodeInfoBean;
import com.ai.aif.comframe.console.bo.BOCsfSrvServiceInfoBean;
import com.ai.aif.comframe.console.bo.BOCsfSrvServiceParamBean;

/** Stores BMG service rows by their state (new, changed or deleted). */
public interface IBmgDAO {
	void saveCsfRegisterByCodeInfo(BOCsfRegisterByCodeInfoBean bean) throws Exception;

	void saveBatchCsfSrvServiceParamBean(BOCsfSrvServiceParamBean[] beans) throws Exception;

	void saveCsfSrvServiceInfoBean(BOCsfSrvServiceInfoBean bean) throws Exception;
}
