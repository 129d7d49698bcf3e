/*
 * Exposes scenario management operations as request handlers. Each public method copies request
 * parameters into a fresh HashMap, passes it to one IScenarioSV method and writes the returned map
 * to the response as JSON through HttpUtils.showMapToJson. The only shared state is the service
 * reference set in the constructor, so the handlers are independent and may be called in any
 * order. Handlers that act for the caller's own tenant resolve tenantId and secTenantId from the
 * session user through ISECTenantQuerySV; others take tenantId straight from the request. Two
 * handlers send binary downloads instead of JSON: a zipped SQL export and an SDK jar.
 */
package com.jalnovia.bp.action;

import com.ai.appframe2.service.ServiceFactory;
import com.ai.appframe2.web.HttpUtil;
import com.ai.appframe2.web.action.BaseAction;
import com.ai.common.ivalues.IBOBsStaticDataValue;
import com.ai.common.util.StaticDataUtil;
import com.jalnovia.bp.components.filemgr.service.impl.BPFileSVImpl;
import com.jalnovia.bp.service.interfaces.IScenarioSV;
import com.jalnovia.bp.utils.HttpUtils;
import com.jalnovia.bp.utils.ObjectUtils;
import com.jalnovia.bp.utils.PageUtil;
import com.jalnovia.uspa.common.utils.WebAppSessionManager;
import com.jalnovia.uspa.components.tenantMgr.service.interfaces.ISECTenantQuerySV;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScenarioAction extends BaseAction {

    private static final Logger log = LoggerFactory.getLogger(ScenarioAction.class);

    /**
     * Single service reference used by every handler; it is the instance's only field besides the
     * logger.
     */
    private IScenarioSV scenarioSV;

    public ScenarioAction() {
        // Resolved once per action instance through the service factory rather than per request,
        // so all handlers reuse the same service object.
        this.scenarioSV = (IScenarioSV) ServiceFactory.getService(IScenarioSV.class);
    }

    public void saveScenario(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map result = new HashMap();
        Map param = new HashMap();
        // The tenant lookup runs before any request parameter is read, so a user with no tenant
        // relation is refused without reaching the service.
        ISECTenantQuerySV secTenantQuerySV = (ISECTenantQuerySV) ServiceFactory.getService(ISECTenantQuerySV.class);
        String userId = WebAppSessionManager.getUserId() + "";
        Map tenantIdMap = secTenantQuerySV.queryUserRelTenantId(userId);

        // MapUtils.isEmpty is true for both a null and an empty map, so either case answers
        // RESULT_CODE "0" with an authorization message and returns without saving.
        if (MapUtils.isEmpty(tenantIdMap)) {
            result.put("RESULT_CODE", "0");
            result.put("RESULT_MSG", "该用户未被授权！请确认！");
            HttpUtils.showMapToJson(response, result);
            return;
        }
        // The operator and both tenant keys come from the session, not from the request, so the
        // saved scenario is tied to the session user's tenant whatever the request contains.
        param.put("opId", userId);
        param.put("tenantId", tenantIdMap.get("tenantId"));
        param.put("secTenantId", tenantIdMap.get("secTenantId"));
        // The remaining fields are copied as raw strings; an absent parameter is stored as a null
        // value under its key rather than left out.
        param.put("name", request.getParameter("name"));
        param.put("code", request.getParameter("code"));
        param.put("desc", request.getParameter("desc"));
        param.put("catalogId", request.getParameter("catalogId"));
        param.put("processXml", request.getParameter("processXml"));
        param.put("abilityCodes", request.getParameter("abilityCodes"));
        param.put("authChannels", request.getParameter("authChannels"));
        param.put("tags", request.getParameter("tags"));
        // The service's own map replaces the local result, so its RESULT_CODE and message are what
        // the client sees.
        result = this.scenarioSV.saveScenario(param);
        HttpUtils.showMapToJson(response, result);
    }

    public void getTenantScenarioList(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map param = new HashMap();
        // page and pageSize arrive as strings and are converted with ObjectUtils.getIntByStr
        // before being turned into row bounds.
        int page = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "page"));
        int pageSize = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "pageSize"));
        // PageUtil.getStartAndEnd maps the page number and size to X_START and X_END row bounds;
        // both keys must be present, since unboxing a missing Integer into int throws
        // NullPointerException.
        Map<String, Integer> pageMap = PageUtil.getStartAndEnd(page, pageSize);
        int startNum = pageMap.get("X_START");
        int endNum = pageMap.get("X_END");
        param.put("startNum", startNum);
        param.put("endNum", endNum);
        // Here tenantId is whatever the request names, not the session user's tenant as in
        // saveScenario.
        param.put("tenantId", request.getParameter("tenantId"));
        param.put("search", request.getParameter("search"));
        Map result = this.scenarioSV.getTenantScenarioList(param);
        HttpUtils.showMapToJson(response, result);
    }

    public void getUnrelatedScenarioList(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map param = new HashMap();
        // Same paging and parameter shape as getTenantScenarioList; only the service call differs,
        // so a change to the paging contract must be made in both.
        int page = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "page"));
        int pageSize = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "pageSize"));
        Map<String, Integer> pageMap = PageUtil.getStartAndEnd(page, pageSize);
        int startNum = pageMap.get("X_START");
        int endNum = pageMap.get("X_END");
        param.put("startNum", startNum);
        param.put("endNum", endNum);
        param.put("tenantId", request.getParameter("tenantId"));
        param.put("search", request.getParameter("search"));
        Map result = this.scenarioSV.getUnrelatedScenarioList(param);
        HttpUtils.showMapToJson(response, result);
    }

    public void getTenantScenarioAbilityList(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map param = new HashMap();
        int page = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "page"));
        int pageSize = ObjectUtils.getIntByStr(HttpUtil.getParameter(request, "pageSize"));
        Map<String, Integer> pageMap = PageUtil.getStartAndEnd(page, pageSize);
        int startNum = pageMap.get("X_START");
        int endNum = pageMap.get("X_END");
        param.put("startNum", startNum);
        param.put("endNum", endNum);
        param.put("tenantId", request.getParameter("tenantId"));
        // Adds scenarioId to the tenant and search filter so the listed abilities are narrowed to
        // one scenario.
        param.put("scenarioId", request.getParameter("scenarioId"));
        param.put("search", request.getParameter("search"));
        Map result = this.scenarioSV.getTenantScenarioAbilityList(param);
        HttpUtils.showMapToJson(response, result);
    }

    public void saveTenantScenarioBiz(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map param = new HashMap();
        // The operator id comes from the session and is turned into a String by concatenation with
        // an empty string.
        param.put("opId", WebAppSessionManager.getUserId() + "");
        param.put("tenantId", request.getParameter("tenantId"));
        param.put("scenarioIds", request.getParameter("scenarioIds"));
        // Channel type static data is turned into a code-value to code-name map for the service; a
        // null lookup leaves the map empty, and a repeated code value keeps the name of the last
        // entry.
        IBOBsStaticDataValue[] datas = StaticDataUtil.getStaticData("CHANNEL_TYPE");
        Map v = new HashMap();
        if (null != datas) {
            for (IBOBsStaticDataValue ds : datas) {
                v.put(ds.getCodeValue(), ds.getCodeName());
            }
        }
        param.put("channelMap", v);
        Map result = this.scenarioSV.saveTenantScenarioBiz(param);
        HttpUtils.showMapToJson(response, result);
    }

    public void delTenantScenarioBiz(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map param = new HashMap();
        // The id is forwarded as the raw request string, with no numeric conversion here.
        param.put("tenantScenarioId", request.getParameter("tenantScenarioId"));
        Map result = this.scenarioSV.delTenantScenarioBiz(param);
        HttpUtils.showMapToJson(response, result);
    }

    //查询场景列表
    public void listScenarios(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map param = new HashMap();
        // Tenant keys come from the session user as in saveScenario, while catalog, status, tag
        // and paging filters come from the request.
        ISECTenantQuerySV secTenantQuerySV = (ISECTenantQuerySV) ServiceFactory.getService(ISECTenantQuerySV.class);
        String userId = WebAppSessionManager.getUserId() + "";
        Map tenantIdMap = secTenantQuerySV.queryUserRelTenantId(userId);

        // scenarioCatalogId is converted to Long, whereas catalogId further down is forwarded as
        // the raw string; both keys are sent.
        Long scenarioCatalogId = ObjectUtils.getLongByObj(request.getParameter("scenarioCatalogId"));
        param.put("scenarioCatalogId", scenarioCatalogId);
        param.put("secTenantId", tenantIdMap.get("secTenantId"));
        param.put("tenantId", tenantIdMap.get("tenantId"));
        param.put("search", request.getParameter("search"));
        param.put("catalogId", request.getParameter("catalogId"));
        param.put("status", request.getParameter("status"));
        // page and pageSize are passed as raw strings, leaving paging to the service instead of
        // computing X_START and X_END here as the tenant list handlers do.
        param.put("page", request.getParameter("page"));
        param.put("pageSize", request.getParameter("pageSize"));
        param.put("tags", request.getParameter("tags"));
        Map map = this.scenarioSV.listScenarios(param);
        HttpUtils.showMapToJson(response, map);
    }

    /**
     * 根据场景ID查询能力
     *
     * @param request
     * @param response
     * @throws Exception
     */
    public void listAbilityByScenarioId(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map param = new HashMap();
        param.put("scenarioId", request.getParameter("scenarioId"));
        Map map = this.scenarioSV.listAbilityByScenarioId(param);
        HttpUtils.showMapToJson(response, map);
    }

    /**
     * 销售品与场景关系拓扑图
     */
    public void getScenarioChart(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // ObjectUtils.getLongByObj turns the id string into a Long before it goes under
        // scenarioId; delScenario, onlineScenario, offlineScenario and findScenarioById prepare
        // their single parameter the same way.
        Long scenarioId = ObjectUtils.getLongByObj(request.getParameter("scenarioId"));
        Map param = new HashMap();
        param.put("scenarioId", scenarioId);
        Map result = this.scenarioSV.getScenarioChart(param);
        HttpUtils.showMapToJson(response, result);
    }

    /**
     * 删除场景
     *
     * @param request
     * @param response
     * @throws Exception
     */
    public void delScenario(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Long scenarioId = ObjectUtils.getLongByObj(request.getParameter("scenarioId"));
        Map param = new HashMap();
        param.put("scenarioId", scenarioId);
        Map result = this.scenarioSV.delScenario(param);
        HttpUtils.showMapToJson(response, result);
    }


    /**
     * 上线场景
     *
     * @param request
     * @param response
     * @throws Exception
     */
    public void onlineScenario(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Long scenarioId = ObjectUtils.getLongByObj(request.getParameter("scenarioId"));
        Map param = new HashMap();
        param.put("scenarioId", scenarioId);
        // Online and offline build the same one-key map; the choice of service method alone
        // decides the state change.
        Map result = this.scenarioSV.onlineScenario(param);
        HttpUtils.showMapToJson(response, result);
    }

    /**
     * 下线场景
     *
     * @param request
     * @param response
     * @throws Exception
     */
    public void offlineScenario(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Long scenarioId = ObjectUtils.getLongByObj(request.getParameter("scenarioId"));
        Map param = new HashMap();
        param.put("scenarioId", scenarioId);
        Map result = this.scenarioSV.offlineScenario(param);
        HttpUtils.showMapToJson(response, result);
    }

    /**
     * 查询场景信息
     *
     * @param request
     * @param response
     * @throws Exception
     */
    public void findScenarioById(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Long scenarioId = ObjectUtils.getLongByObj(request.getParameter("scenarioId"));
        Map param = new HashMap();
        param.put("scenarioId", scenarioId);
        Map result = this.scenarioSV.findScenarioById(param);
        HttpUtils.showMapToJson(response, result);
    }


    /**
     * 修改场景信息
     *
     * @param request
     * @param response
     * @throws Exception
     */
    public void updateScenario(HttpServletRequest request, HttpServletResponse response) throws Exception {
        //取这些参数
        Long scenarioId = ObjectUtils.getLongByObj(request.getParameter("scenarioId"));
        // Every field goes through ObjectUtils, and the map uses upper-case keys such as
        // SCENARIO_ID and CODE instead of the camel-case keys saveScenario sends, so the two
        // service methods expect different key sets.
        String code = ObjectUtils.getStringByObj(request.getParameter("code"));
        // The description is read from the description parameter here, while saveScenario reads it
        // from desc.
        String description = ObjectUtils.getStringByObj(request.getParameter("description"));
        String name = ObjectUtils.getStringByObj(request.getParameter("name"));
        String authChannel = ObjectUtils.getStringByObj(request.getParameter("authChannels"));
        Long catalogId = ObjectUtils.getLongByObj(request.getParameter("catalogId"));
        String tags = ObjectUtils.getStringByObj(request.getParameter("tags"));

        Map params = new HashMap();
        params.put("SCENARIO_ID", scenarioId);
        params.put("CODE", code);
        params.put("DESCRIPTION", description);
        params.put("NAME", name);
        params.put("AUTH_CHANNELS", authChannel);
        params.put("CATALOG_ID", catalogId);
        params.put("TAGS", tags);

        Map map = this.scenarioSV.updateScenario(params);

        HttpUtils.showMapToJson(response, map);

    }

    /**
     * 修改场景xml
     *
     * @param request
     * @param response
     * @throws Exception
     */
    public void updateScenarioXml(HttpServletRequest request, HttpServletResponse response) throws Exception {
        //取这些参数
        Long scenarioId = ObjectUtils.getLongByObj(request.getParameter("scenarioId"));
        // Only the process XML and ability codes are sent, keyed by SCENARIO_ID; name, code and
        // the other fields edited in updateScenario are not part of this map.
        String processXml = ObjectUtils.getStringByObj(request.getParameter("processXml"));
        String abilityCodes = ObjectUtils.getStringByObj(request.getParameter("abilityCodes"));

        Map params = new HashMap();
        params.put("SCENARIO_ID", scenarioId);
        params.put("PROCESS_XML", processXml);
        params.put("ABILITY_CODES", abilityCodes);

        Map map = this.scenarioSV.updateScenarioXml(params);

        HttpUtils.showMapToJson(response, map);

    }


    //查询跨套场景的场景分类的接口
    public void listBranchScenarioCatalogs(HttpServletRequest request, HttpServletResponse response) throws Exception {

        ISECTenantQuerySV secTenantQuerySV = (ISECTenantQuerySV) ServiceFactory.getService(ISECTenantQuerySV.class);
        String userId = WebAppSessionManager.getUserId() + "";
        // Tenant ids are resolved from the session user and sent under the upper-case keys
        // SEC_TENANT_ID and TENANT_ID, together with the catalog id from the request.
        Map tenantIdMap = secTenantQuerySV.queryUserRelTenantId(userId);
        Long scenarioCatalogId = ObjectUtils.getLongByObj(request.getParameter("scenarioCatalogId"));

        Map params = new HashMap();
        params.put("SCENARIO_CATALOG_ID", scenarioCatalogId);
        params.put("SEC_TENANT_ID", tenantIdMap.get("secTenantId"));
        params.put("TENANT_ID", tenantIdMap.get("tenantId"));

        Map map = this.scenarioSV.listBranchScenarioCatalogs(params);

        HttpUtils.showMapToJson(response, map);

    }

    //查询跨套场景的场景的接口
    public void listBranchScenariosByScenarioCatalogId(HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        ISECTenantQuerySV secTenantQuerySV = (ISECTenantQuerySV) ServiceFactory.getService(ISECTenantQuerySV.class);
        String userId = WebAppSessionManager.getUserId() + "";
        // Builds exactly the same map as listBranchScenarioCatalogs; only the service method
        // differs.
        Map tenantIdMap = secTenantQuerySV.queryUserRelTenantId(userId);
        Long scenarioCatalogId = ObjectUtils.getLongByObj(request.getParameter("scenarioCatalogId"));

        Map params = new HashMap();
        params.put("SCENARIO_CATALOG_ID", scenarioCatalogId);
        params.put("SEC_TENANT_ID", tenantIdMap.get("secTenantId"));
        params.put("TENANT_ID", tenantIdMap.get("tenantId"));

        Map map = this.scenarioSV.listBranchScenariosByScenarioCatalogId(params);

        HttpUtils.showMapToJson(response, map);

    }

    /**
     * 根据能力id查询关联的场景
     *
     * @param request
     * @param response
     * @throws Exception
     */
    public void getScenarioinfoByAbilityId(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map param = new HashMap();
        String abilityId = request.getParameter("abilityId");
        // A non-empty id is parsed with Long.parseLong, so "42" becomes 42L and a non-numeric
        // value throws NumberFormatException; a null or empty id still puts the key, with a null
        // value.
        if (StringUtils.isNotEmpty(abilityId)) {
            param.put("abilityId", Long.parseLong(abilityId));
        } else {
            param.put("abilityId", null);
        }
        Map result = this.scenarioSV.getScenarioinfoByAbilityId(param);
        HttpUtils.showMapToJson(response, result);
    }

    public void exportScenario(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map param = new HashMap();
        // scenarioId is only checked for emptiness and forwarded as a string; code is used only to
        // build the download file name.
        String scenarioId = request.getParameter("scenarioId");

        String scenarioCode = request.getParameter("code");

        // 场景编号非空校验
        if (StringUtils.isEmpty(scenarioId)) {
            Map result = new HashMap();
            // Here RESULT_CODE is the Integer 0, whereas saveScenario sends the String "0".
            result.put("RESULT_CODE", 0);
            result.put("RESULT_MSG", "场景编号不能为空，请确认！");
            HttpUtils.showMapToJson(response, result);
            return;
        }

        // The name takes the form Scenario_<code>_SQL-yyyyMMdd.zip using the current date; a
        // missing code parameter is concatenated as the text null.
        String fileName = "Scenario_" + scenarioCode + "_SQL";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String tail = sdf.format(Calendar.getInstance().getTime());
        fileName = fileName + "-" + tail + ".zip";
        param.put("SCENARIO_ID", scenarioId);
        // WRAPPER_IMPL_KEY is set to the constant ONE_SCENARIO and passed to the SQL file producer
        // together with the scenario id.
        param.put("WRAPPER_IMPL_KEY", "ONE_SCENARIO");

        String agent = request.getHeader("USER-AGENT");
        // A missing User-Agent header becomes an empty string, so toLowerCase cannot fail and the
        // non-Firefox branch is taken.
        if (StringUtils.isEmpty(agent)) {
            agent = "";
        }
        agent = agent.toLowerCase();

        // 火狐浏览器使用ISO8859-1编码文件名，其他浏览器使用URL编码
        if (agent.contains("firefox")) {
            response.setCharacterEncoding("utf-8");
            // The name's bytes in the platform default charset are reinterpreted as ISO8859-1
            // characters, which keeps each byte as one header character.
            response.setHeader("content-disposition",
                    "attachment;filename=" + new String(fileName.getBytes(), "ISO8859-1"));
        } else {
            // URLEncoder turns the name into UTF-8 percent-escapes under form-encoding rules, so a
            // space would become a plus sign.
            response.setHeader("content-disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8"));
        }

        response.setContentType("application/download");

        // Headers and content type are set first because they must precede the first write to the
        // output stream; produceSQLFile then writes the zip straight to the response.
        BPFileSVImpl.produceSQLFile(param, response.getOutputStream());
    }

    public void downloadScenarioSDK(HttpServletRequest request, HttpServletResponse response) throws Exception {

        // All four values are forwarded unchecked as strings; a null means the parameter was
        // absent.
        String scenarioCode = request.getParameter("scenarioCode");
        String tenantCode = request.getParameter("tenantCode");
        String abilityCode = request.getParameter("abilityCode");
        String sdkType = request.getParameter("sdkType");

        Map param = new HashMap();
        param.put("scenarioCode", scenarioCode);
        param.put("tenantCode", tenantCode);
        param.put("abilityCode", abilityCode);
        param.put("sdkType", sdkType);

        // Download headers and the fixed bmg-sdk.jar file name are set before the service runs, so
        // they are already in place whichever branch below answers.
        response.setCharacterEncoding("utf-8");
        response.setContentType("application/x-download");
        response.addHeader("Content-Disposition", "attachment;filename=bmg-sdk.jar");
        // The jar is built in memory first, so nothing reaches the client until the service result
        // has been checked.
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        Map ret = this.scenarioSV.downloadScenarioSDK(param, jar);
        // Only the String "1" counts as success; any other code, including an Integer 1, sends the
        // service's map as JSON instead of the jar bytes.
        if ("1".equals(ret.get("RESULT_CODE"))) {
            response.getOutputStream().write(jar.toByteArray());
        } else {
            HttpUtils.showMapToJson(response, ret);
        }
    }

    /**
     * 新增场景标签
     *
     * @param request
     * @param response
     * @throws Exception
     */
    public void addScenarioTag(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String scenarioId = request.getParameter("scenarioId");
        String tags = request.getParameter("tags");
        Map input = new HashMap();
        // Long.valueOf needs a numeric scenarioId; a missing or non-numeric one throws
        // NumberFormatException before the service is called.
        input.put("scenarioId", Long.valueOf(scenarioId));
        input.put("tags", tags);
        Map retMap = this.scenarioSV.addScenarioTag(input);
        HttpUtils.showMapToJson(response, retMap);
    }

    /**
     * 删除场景标签
     * @param request
     * @param response
     * @throws Exception
     */
    public void delScenarioTag(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map param = new HashMap();
        String scenarioId = request.getParameter("scenarioId");
        String tag = request.getParameter("tag");
        // Here scenarioId stays a raw string, unlike addScenarioTag, which converts it to Long.
        param.put("scenarioId", scenarioId);
        param.put("tag", tag);
        Map result = this.scenarioSV.deleteScenarioTag(param);
        HttpUtils.showMapToJson(response, result);
    }

    /**
     * 修改场景标签
     *
     * @param request
     * @param response
     * @throws Exception
     */
    public void modScenarioTag(HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map param = new HashMap();
        String scenarioId = request.getParameter("scenarioId");
        String tag = request.getParameter("tag");
        // Builds the same map as delScenarioTag, using the single tag parameter rather than the
        // tags parameter read when adding.
        param.put("scenarioId", scenarioId);
        param.put("tag", tag);
        Map result = this.scenarioSV.modifyScenarioTag(param);
        HttpUtils.showMapToJson(response, result);
    }
    /*
    判断该租户下是否存在相同标签
     */
    public void checkTags(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String tag = request.getParameter("tag");
        String scenarioId = request.getParameter("scenarioId");
        Map input = new HashMap();
        // Tag and scenario id go to the service as raw strings, and its answer is returned
        // unchanged.
        input.put("tag", tag);
        input.put("scenarioId", scenarioId);
        Map retMap = this.scenarioSV.checkTags(input);
        HttpUtils.showMapToJson(response, retMap);


    }
}
