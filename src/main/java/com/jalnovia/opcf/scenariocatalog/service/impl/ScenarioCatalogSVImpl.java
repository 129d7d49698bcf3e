/*
 * Builds catalog-and-scenario result maps, each with RESULT_CODE "1" and DATAS, from three DAOs:
 * catalogs, scenarios, and the links that join them. getCatalogAndScenario flattens every catalog
 * with its linked scenarios, optionally filtered by exact scenario name. getScenarioCatalog walks
 * down from the DAO's top-level catalogs, recursing through getChildrenList, while
 * getScenarioCatalogBySiteName climbs up from one named scenario through
 * getParantCatalogsByCatalogId until a parent id of 0. In both tree shapes a node carries either
 * children or an abilityList, never both.
 */
package com.jalnovia.opcf.scenariocatalog.service.impl;

import com.ai.appframe2.service.ServiceFactory;
import com.jalnovia.bp.utils.PartTool;
import com.jalnovia.opcf.scenariocatalog.bo.BoCatalogScenariosBean;
import com.jalnovia.opcf.scenariocatalog.bo.BoScenarioCataloInfoBean;
import com.jalnovia.opcf.scenariocatalog.bo.BoScenarioInfoBean;
import com.jalnovia.opcf.scenariocatalog.dao.interfaces.ICatalogScenarioDAO;
import com.jalnovia.opcf.scenariocatalog.dao.interfaces.IScenarioCatalogDAO;
import com.jalnovia.opcf.scenariocatalog.dao.interfaces.IScenarioDAO;
import com.jalnovia.opcf.scenariocatalog.service.interfaces.IScenarioCatalogSV;
import com.jalnovia.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScenarioCatalogSVImpl implements IScenarioCatalogSV {

	/**
	 * The three DAOs are fetched when the service object is created and are used by every method.
	 */
	IScenarioCatalogDAO dao = (IScenarioCatalogDAO) ServiceFactory.getService(IScenarioCatalogDAO.class);
	IScenarioDAO scenarioDAO = (IScenarioDAO) ServiceFactory.getService(IScenarioDAO.class);
	ICatalogScenarioDAO catalogScenarioDAO = (ICatalogScenarioDAO) ServiceFactory.getService(ICatalogScenarioDAO.class);
	/**
	 * Loads all catalogs, scenarios and links once, then matches in memory: for each catalog, each
	 * link and each scenario, a scenario is added when the link joins its id to this catalog's id.
	 * The work grows as catalogs times links times scenarios, and a duplicated link adds the
	 * scenario twice. With a non-blank name only scenarios whose name equals it exactly count, and
	 * catalogs left empty are dropped; e.g. three catalogs where only the second links the named
	 * scenario give one DATAS entry and TOTAL 1. TOTAL counts catalogs, not scenarios.
	 */
	@Override
	public Map getCatalogAndScenario(String name) throws Exception {
		BoScenarioCataloInfoBean[] beans = dao.getAllCataLogs();	
		BoScenarioInfoBean[] allScenario = scenarioDAO.getAllScenario();
		
		BoCatalogScenariosBean[] allCatalogScenario = catalogScenarioDAO.getAllCatalogScenario();
		List<Map> catalogList = new ArrayList<Map>();
		Map retMap = new HashMap();
		for (int i = 0; i < beans.length; i++) {
			List<Map> list = new ArrayList<Map>();
			Map map = new HashMap();
            for (int j = 0; j < allCatalogScenario.length; j++) {
            	
            	
            	if(StringUtil.isNotBlank(name)){
            		for (int n = 0; n < allScenario.length; n++) {
            			if(allScenario[n].getName().equals(name)){
            				if(beans[i].getScenarioCatalogId() == allCatalogScenario[j].getScenarioCatalogId() && allCatalogScenario[j].getScenarioId() == allScenario[n].getScenarioId()){
                				Map<String, Object> stringObjectMap = PartTool.parseToMap(allScenario[n]);
    							list.add(stringObjectMap);
                    		}
            			}
            		}
            	}else{
            		//collect the scenarios linked to this catalog
            		for (int n = 0; n < allScenario.length; n++) {
            			if(beans[i].getScenarioCatalogId() == allCatalogScenario[j].getScenarioCatalogId() && allCatalogScenario[j].getScenarioId() == allScenario[n].getScenarioId()){
            				Map<String, Object> stringObjectMap = PartTool.parseToMap(allScenario[n]);
							list.add(stringObjectMap);
                		}
            		}

                }					
			}

            map.put("catalogName",beans[i].getName());
            map.put("catalogId",beans[i].getScenarioCatalogId());
            map.put("abilityList", list);
            // Without a name every catalog is kept, including those with an empty abilityList.
            if(StringUtil.isNotBlank(name)){
            	if(list.size()>0){
                    catalogList.add(map);
            	}
            }else{
            	catalogList.add(map);
            }
		}
		retMap.put("DATAS", catalogList);
		retMap.put("TOTAL", catalogList.size());
		retMap.put("RESULT_CODE", "1");
		retMap.put("RESULT_MSG", "\u6267\u884c\u5b8c\u6210");
		return retMap;
	}

	/**
	 * Wraps the DAO's map unchanged under DATAS; no TOTAL is set, and RESULT_CODE is "1" whatever
	 * the DAO returns.
	 */
	@Override
	public Map findSenarioSetById(String senarioSetById) throws Exception {
		Map map = scenarioDAO.findSenarioSetById(senarioSetById);
		Map retMap = new HashMap();
		retMap.put("RESULT_CODE", "1");
		retMap.put("RESULT_MSG", "\u67e5\u8be2\u6210\u529f");
		retMap.put("DATAS", map);
		return retMap;
	}

	/**
	 * Builds the downward tree from dao.getParantCatalogs: a catalog with sub-catalogs gets a
	 * recursive children list, and one without gets the scenarios linked to it, each looked up
	 * separately through findSenarioByIdAndStatus. A catalog that has sub-catalogs never lists its
	 * own linked scenarios. TOTAL counts only the top-level entries.
	 */
	@Override
	public Map getScenarioCatalog() throws Exception {
		
		List<Map> catalogList = new ArrayList<Map>();
		Map retMap = new HashMap();
		BoScenarioCataloInfoBean[] beans = this.getParantCatalogs();
		for (int i = 0; i < beans.length; i++) {
			Map map = new HashMap();
			map.put("catalogName",beans[i].getName());
            map.put("catalogId", beans[i].getScenarioCatalogId());
            long scenarioCatalogId = beans[i].getScenarioCatalogId();
            String name = beans[i].getName();
            BoScenarioCataloInfoBean[] childList = getChildrenDirList(scenarioCatalogId);
            if(childList != null && childList.length>0){
            	//the catalog has sub-catalogs
            	List<Map> childrenList = this.getChildrenList(childList);
            	// The children key is left out rather than set to an empty list; the same holds
            	// for abilityList below.
            	if(childrenList.size()>0){
            		map.put("children", childrenList);
            	}
            }else{
            	//no sub-catalogs: list the catalog's scenarios
            	BoCatalogScenariosBean[] catalogScenariosBeans = this.findCatalogScenariosByCatalogId(scenarioCatalogId);
            	List list = new ArrayList();
            	for(int j = 0; j<catalogScenariosBeans.length;j++){
            		long scenarioId = catalogScenariosBeans[j].getScenarioId();
            		BoScenarioInfoBean scenario = scenarioDAO.findSenarioByIdAndStatus(scenarioId);
            		Map stringObjectMap = PartTool.parseToMap(scenario);
            		// Links whose scenario lookup returns null are skipped, so the abilityList can
            		// be shorter than the link count.
            		if(scenario != null){
						list.add(stringObjectMap);
            		}
            	}
            	if(list.size() > 0){
            		map.put("abilityList", list);
            	}
            }
            catalogList.add(map);
		}
		retMap.put("DATAS", catalogList);
		retMap.put("TOTAL", catalogList.size());
		retMap.put("RESULT_CODE", "1");
		retMap.put("RESULT_MSG", "\u6267\u884c\u5b8c\u6210");
		
		return retMap;
	}

	/**
	 * Only the first scenario with this name and only its first catalog link are used, so DATAS
	 * holds at most one root entry, TOTAL is 0 or 1, and finding no scenario leaves DATAS empty.
	 */
	@Override
	public Map getScenarioCatalogBySiteName(String scenarioName) throws Exception {
		Map map = new HashMap();
		Map retMap = new HashMap();
		List catalogList = new ArrayList<Map>();
		List children = new ArrayList<Map>();
		List list = new ArrayList();
		BoScenarioInfoBean[] scenarioInfoBean = scenarioDAO.findSenarioByNameAndStatus(scenarioName);
		if(scenarioInfoBean != null && scenarioInfoBean.length>0){
			Map stringObjectMap = PartTool.parseToMap(scenarioInfoBean[0]);
			list.add(stringObjectMap);
			map.put("abilityList", list);
			long scenarioId = scenarioInfoBean[0].getScenarioId();
			BoCatalogScenariosBean[] catalogScenarioBySiteId = catalogScenarioDAO.findCatalogScenarioBySiteId(scenarioId);
			// A scenario linked to no catalog leaves DATAS empty.
			if (catalogScenarioBySiteId.length > 0) {
				long catalogId = catalogScenarioBySiteId[0].getScenarioCatalogId();
				BoScenarioCataloInfoBean catalogByCatalogBean = dao.getCatalogBycatalogId(catalogId);
				String catalogBeanName = catalogByCatalogBean.getName();
				long parentCatalogId = catalogByCatalogBean.getParentRefScenarioCatalogId();
				map.put("catalogName",catalogBeanName);
	            map.put("catalogId", catalogId);
	            // A catalog whose parent id is 0 is itself the root; otherwise it is nested under
	            // its parent, and the climb continues from that parent's own parent id. E.g. a
	            // scenario in catalog 7 under catalog 3, whose parent is 0, yields {catalogId 3,
	            // children [{catalogId 7, abilityList [...]}]}.
	            if(parentCatalogId != 0L){
	            	BoScenarioCataloInfoBean parantCatalogByCatalogBean = dao.getCatalogBycatalogId(parentCatalogId);
	            	long parentRefScenarioCatalogId = parantCatalogByCatalogBean.getParentRefScenarioCatalogId();
	            	Map parentMap = new HashMap();
            	
	            	parentMap.put("catalogId", parantCatalogByCatalogBean.getScenarioCatalogId());
	            	parentMap.put("catalogName", parantCatalogByCatalogBean.getName());
	            	// This children list holds exactly one map, the scenario's catalog, so each
	            	// level of the returned chain has a single child.
	            	children.add(map);
	            	parentMap.put("children", children);
	            	Map rootMap =  this.getParantCatalogsByCatalogId(parentMap, parentRefScenarioCatalogId);
	            	catalogList.add(rootMap);
	            }else{
	            	catalogList.add(map);
	            }
			}
		}
		retMap.put("DATAS", catalogList);
		retMap.put("TOTAL", catalogList.size());
		retMap.put("RESULT_CODE", "1");
		retMap.put("RESULT_MSG", "\u6267\u884c\u5b8c\u6210");
		return retMap;
	}

	/**
	 * Wraps map in one more parent level per call, fetching the catalog for parentSiteId, and
	 * recurses with that catalog's parent id until it reaches 0; the map returned is the outermost
	 * ancestor. Recursion depth equals the number of ancestors, so the parent links must not form
	 * a loop.
	 */
	private Map getParantCatalogsByCatalogId(Map map, long parentSiteId) throws Exception {
		List list = new ArrayList<Map>();
		if(parentSiteId == 0L){
			return map;
		}else{
			BoScenarioCataloInfoBean parantCatalogByCatalogBean = dao.getCatalogBycatalogId(parentSiteId);
        	long parentRefScenarioCatalogId = parantCatalogByCatalogBean.getParentRefScenarioCatalogId();
        	Map parentMap = new HashMap();
        	
        	parentMap.put("catalogId", parantCatalogByCatalogBean.getScenarioCatalogId());
        	parentMap.put("catalogName", parantCatalogByCatalogBean.getName());
        	list.add(map);
        	parentMap.put("children", list);
        	return this.getParantCatalogsByCatalogId(parentMap, parentRefScenarioCatalogId);
		}
	}

	public BoScenarioCataloInfoBean[] getChildrenDirList(long scenarioCatalogId) throws Exception {
		return dao.getChildrenDirList(scenarioCatalogId);
	}

	public BoScenarioCataloInfoBean[] getParantCatalogs() throws Exception {
		return dao.getParantCatalogs();
	}
	
    /**
     * Recursive counterpart of the per-catalog step in getScenarioCatalog, descending one level
     * per call until a catalog has no sub-catalogs, so its depth equals the tree's depth. Entries
     * keep the order of childList.
     */
    private List<Map> getChildrenList(BoScenarioCataloInfoBean[] childList) throws Exception{
		List<Map> retList = new ArrayList<Map>();
		if(childList.length>0){
			for (int i = 0; i < childList.length; i++) {
				Map map = new HashMap();
				map.put("catalogName",childList[i].getName());
	            map.put("catalogId", childList[i].getScenarioCatalogId());
	            long scenarioCatalogId = childList[i].getScenarioCatalogId();
	            BoScenarioCataloInfoBean[] grandchildList = getChildrenDirList(scenarioCatalogId);
	            if(grandchildList != null && grandchildList.length >0){
	            	List<Map> childrenList = this.getChildrenList(grandchildList);
	            	if(childrenList.size()>0){
	            		map.put("children", childrenList);
	            	}
	            }else{
	            	//no sub-catalogs: list the catalog's scenarios
	            	BoCatalogScenariosBean[] catalogScenariosBeans = this.findCatalogScenariosByCatalogId(scenarioCatalogId);
	            	List list = new ArrayList();
	            	for(int j = 0; j<catalogScenariosBeans.length;j++){
	            		long scenarioId = catalogScenariosBeans[j].getScenarioId();
	            		BoScenarioInfoBean scenario = scenarioDAO.findSenarioByIdAndStatus(scenarioId);
	            		Map stringObjectMap = PartTool.parseToMap(scenario);
	            		if(scenario != null){
							list.add(stringObjectMap);
	            		}
	            	}
	            	if(list.size() > 0){
	            		map.put("abilityList", list);
	            	}
	            }
	            retList.add(map);
			}
		}
    	return retList;
    	
    }
    
    /**
     * Returns the DAO's links for one catalog; the tree builders read only each link's scenario
     * id.
     */
    @Override
	public BoCatalogScenariosBean[] findCatalogScenariosByCatalogId(long catalogId) throws Exception {
		return catalogScenarioDAO.findCatalogScenariosByCatalogId(catalogId);
	}


}
