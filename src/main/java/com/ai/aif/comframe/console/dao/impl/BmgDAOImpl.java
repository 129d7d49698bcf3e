/*
 * Implements IBmgDAO by passing each bean, or the whole parameter array in one call, straight to
 * DataStore.save. Insert, update or delete is not chosen here; that is left to DataStore and the
 * bean.
 */
package com.ai.aif.comframe.console.dao.impl;

import com.ai.aif.comframe.console.bo.BOCsfRegisterByCodeInfoBean;
import com.ai.aif.comframe.console.bo.BOCsfSrvServiceInfoBean;
import com.ai.aif.comframe.console.bo.BOCsfSrvServiceParamBean;
import com.ai.aif.comframe.console.dao.interfaces.IBmgDAO;
import com.ai.appframe2.common.DataStore;

public class BmgDAOImpl implements IBmgDAO {
	public void saveCsfRegisterByCodeInfo(BOCsfRegisterByCodeInfoBean bean) throws Exception {
		DataStore.save(bean);
	}

	public void saveBatchCsfSrvServiceParamBean(BOCsfSrvServiceParamBean[] beans) throws Exception {
		DataStore.save(beans);
	}

	public void saveCsfSrvServiceInfoBean(BOCsfSrvServiceInfoBean bean) throws Exception {
		DataStore.save(bean);
	}
}
