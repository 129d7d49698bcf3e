/*
 * Serves the ability monitor list for one scenario. It resolves the session user's tenant through
 * ISECTenantQuerySV, combines it with the scenarioCode request value, and passes both to
 * IMonitorSV with the paging values.
 */
package com.jalnovia.bp.action;

import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.web.action.BaseAction;
import com.jalnovia.bp.service.interfaces.IMonitorSV;
import com.jalnovia.bp.utils.HttpUtils;
import com.jalnovia.uspa.common.utils.WebAppSessionManager;
import com.jalnovia.uspa.components.tenantMgr.service.interfaces.ISECTenantQuerySV;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MonitorAction extends BaseAction {

    private IMonitorSV monitorSV = ServiceFactory.getService(IMonitorSV.class);

    public void findListAbilityMonitorInfoByScenarioCode(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String scenarioCode = request.getParameter("scenarioCode");
        ISECTenantQuerySV secTenantQuerySV=ServiceFactory.getService(ISECTenantQuerySV.class);
    	String userId=WebAppSessionManager.getUserId()+"";
    	Map tenantIdMap=secTenantQuerySV.queryUserRelTenantId(userId);
        Map params=new HashMap();
        params.put("TENANT_ID", tenantIdMap.get("tenantId"));
        params.put("SCENARIO_CODE", scenarioCode);
        // page and pageSize stay raw request strings here, not numbers or row bounds as in the
        // other actions, so any conversion is left to the service. A missing value is null.
        params.put("page", request.getParameter("page"));
        params.put("pageSize", request.getParameter("pageSize"));
        Map resultMap = monitorSV.listAbilityMonitorInfoByScenarioId(params);
        HttpUtils.showMapToJson(response, resultMap);
    }
}
