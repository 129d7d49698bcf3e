/*
 * Backs the console's workflow management: a paged, filtered workflow listing, and two operations
 * on a workflow that is in state 99. The listing builds a SQL condition and a named-parameter map,
 * counts through the comframe client service, then fetches one page of WorkflowInfo rows as
 * display maps. getWorkflowVars reads the workflow's saved variables and pairs them with the "in"
 * variables declared in its template. setWorkflowVars writes new values back as XML and moves the
 * workflow and its tasks to state 2, which the listing labels schedulable, and its schedule to W.
 * Both XML reads go through parseXml.
 */
package com.ai.aif.comframe.workflow.service.impl;

import com.ai.aif.comframe.workflow.bo.BOVmScheduleBean;
import com.ai.aif.comframe.workflow.bo.BOVmTaskBean;
import com.ai.aif.comframe.workflow.bo.BOVmWfBean;
import com.ai.aif.comframe.workflow.dao.interfaces.IVmScheduleDAO;
import com.ai.aif.comframe.workflow.dao.interfaces.IVmTaskDAO;
import com.ai.aif.comframe.workflow.dao.interfaces.IVmTemplateVersionDAO;
import com.ai.aif.comframe.workflow.dao.interfaces.IVmWfDAO;
import com.ai.aif.comframe.workflow.service.interfaces.IVmWfSV;
import com.ai.aif.comframe.workflow.utils.PageUtil;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.comframe.client.WorkflowInfo;
import com.ai.comframe.client.service.interfaces.IComframeClientSV;
import com.ai.comframe.config.bo.BOVmTemplateVersionBean;
import com.jalnovia.bp.utils.DateUtils;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class VmWfSVImpl implements IVmWfSV {
	
	private static final Logger log = LoggerFactory
			.getLogger(VmWfSVImpl.class);

	/**
	 * Four DAOs and the client service are fetched from ServiceFactory at construction and shared
	 * by every method of the instance.
	 */
	IVmTaskDAO taskDAO = (IVmTaskDAO) ServiceFactory.getService(IVmTaskDAO.class);
	  
    IVmWfDAO dao = (IVmWfDAO) ServiceFactory.getService(IVmWfDAO.class); 
    
    IVmScheduleDAO scheduleDAO = (IVmScheduleDAO) ServiceFactory.getService(IVmScheduleDAO.class);

    IVmTemplateVersionDAO iVmTemplateVersionDAO = (IVmTemplateVersionDAO) ServiceFactory.getService(IVmTemplateVersionDAO.class);

    IComframeClientSV iComframeClientSV = (IComframeClientSV) ServiceFactory.getService(IComframeClientSV.class);

    @Override
    public int countVmWf(String id, String state, String startDate, String endDate) throws Exception {
        // Delegates straight to the DAO; the filter arguments are not checked or interpreted here.
        return dao.countVmWf(id, state, startDate, endDate);
    }

    @Override
    public Map listVmWfByIdAndTypeAndStateAndStartDateAndEndDate(String queueId, String id, String state, String startDate, String endDate, int page, int pageSize) throws Exception {
        Map retMap = new HashMap();
        retMap.put("RESULT_CODE", "0");
        retMap.put("RESULT_MSG", "操作失败!");
        // Filters are appended to the 1=1 base as named placeholders, with their values in params;
        // blank arguments add no filter.
        StringBuffer condition = new StringBuffer(" 1=1 ");
        HashMap<String,String> params = new HashMap<String,String>();
        if(StringUtils.isNotBlank(id)) {
            // The id filter is a substring match: "123" is bound as %123% and matches a
            // WORKFLOW_ID such as 9912345.
            condition.append(" and ").append("WORKFLOW_ID").append(" like :id");
            params.put("id", "%"+id+"%");
        }
        if(StringUtils.isNotBlank(state)&&!state.equals("-1")) { // 如果前台发来-1表示查所有状态
            condition.append(" and ").append("STATE").append("= :state");
            params.put("state", state);
        }

        if(StringUtils.isNotBlank(queueId)) {
            condition.append(" and ").append("QUEUE_ID").append("= :").append("QUEUE_ID");
            params.put("QUEUE_ID", queueId);
        }

        // The creation-date range applies only when both dates are given, and each must be text in
        // yyyy-MM-dd form for to_date; a single date on its own is ignored.
        if(StringUtils.isNotBlank(startDate)&& StringUtils.isNotBlank(endDate)) {
            condition.append(" and ").append("CREATE_DATE").append(" BETWEEN to_date( :startDate , 'yyyy-MM-dd') AND to_date( :endDate , 'yyyy-MM-dd')");
            params.put("startDate", startDate);
            params.put("endDate", endDate);
        }
        int total = iComframeClientSV.getWorkflowCount(queueId,condition.toString(),params);
        retMap.put("total", total);
        // page is 1-based and is decremented before PageUtil derives the slice bounds.
        int startIndex = PageUtil.getStartIndex(page-1,pageSize,total );
        int endIndex = PageUtil.getEndIndex(page-1,pageSize,total );
        List<Map> mapList = new ArrayList<Map>();
        if (total > 0) {
            WorkflowInfo[] beans = iComframeClientSV.getWorkflowInfos(queueId, condition.toString(), params, startIndex, endIndex);
            // An empty page gets the same success shape as the normal path, with an empty DATAS
            // list.
            if(beans.length<=0) {
                retMap.put("DATAS", mapList);
                retMap.put("RESULT_CODE", "1");
                retMap.put("RESULT_MSG", "操作成功!");
                return retMap;
            }
            for(int i=0;i<beans.length;i++) {
                Map map = new HashMap();
                String statusName = "";
                // State codes map to labels; codes outside the list leave the label empty.
                int status = beans[i].getState();
                if(status==1){
                    statusName = "不能调度";
                }else if(status==2){
                    statusName = "可以调度";
                }else if(status==3){
                    statusName = "已经完成";
                }else if(status==4){
                    statusName = "终止";
                }else if(status==5){
                    statusName = "人工处理";
                }else if(status==7){
                    statusName = "等待外部事件触发";
                }else if(status==8){
                    statusName = "过期作废";
                }else if(status==99){
                    statusName = "系统异常";
                }
                map.put("status",statusName);
                map.put("workflow_id",beans[i].getWorkflowId());
                map.put("label",beans[i].getLabel());
                map.put("workflow_type",beans[i].getTaskType());
                map.put("queue_id",beans[i].getQueueId());
                // Dates pass through DateUtils.changeDateFormat; the remaining fields are copied
                // unchanged, nulls included.
                map.put("create_time",DateUtils.changeDateFormat(beans[i].getCreateDate()));
                map.put("state_time",DateUtils.changeDateFormat(beans[i].getStateDate()));
                map.put("creator",beans[i].getCreateStaffId());
                map.put("engine_type",beans[i].getEngineType());
                map.put("parent_task_id",beans[i].getParentTaskId());
                map.put("template_version_id",beans[i].getTaskTemplateId());
                map.put("error_message",beans[i].getErrorMessage());
                mapList.add(map);
            }
        }
        retMap.put("DATAS", mapList);
        retMap.put("RESULT_CODE", "1");
        retMap.put("RESULT_MSG", "操作成功!");

        return retMap;
    }

	@Override
	public BOVmWfBean getVmWfByWorkflowId(String workflowId) throws Exception {
		// Returns whatever the DAO finds; the methods below treat null as "no such workflow".
		return dao.getVmWfByWorkflowId(workflowId);
	}

    @Override
    public Map setWorkflowVars(String id, Map vars) throws Exception {
        // The result starts as a failure, so every early return below carries RESULT_CODE 0 with a
        // reason.
        Map retMap = new HashMap();
        retMap.put("RESULT_CODE", "0");
        // Only null is rejected here; an empty string still reaches the DAO lookup.
        if(id==null){
            retMap.put("RESULT_MSG", "工作流id不能为空!");
            return retMap;
        }

        BOVmWfBean boVmWfBean = dao.getVmWfByWorkflowId(id);
        if(boVmWfBean==null){
            retMap.put("RESULT_MSG", "工作流不存在!");
            return retMap;
        }

        // Variables may only be rewritten while the workflow is in state 99, the code the listing
        // labels as a system exception.
        if(boVmWfBean.getState()!=99){
            retMap.put("RESULT_MSG", "工作流不是异常状态!");
            return retMap;
        }

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.newDocument();
        Element root = document.createElement("vars");
        // Each entry becomes <var name="key">value</var> under a single <vars> root, so {a=1, b=x}
        // yields two var elements; keys and values are cast to String, and a non-String entry
        // throws ClassCastException before anything is saved.
        for (Object key : vars.keySet()) {
            String value = (String) vars.get(key);
            Element child = document.createElement("var");
            Node text = document.createTextNode(value);
            child.appendChild(text);
            child.setAttribute("name", (String) key);
            root.appendChild(child);
        }
        document.appendChild(root);

        TransformerFactory transFactory = TransformerFactory.newInstance();
        Transformer transformer = transFactory.newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        DOMSource domSource = new DOMSource(document);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        transformer.transform(domSource, new StreamResult(bos));
        // The transformer prepends an XML declaration; this exact declaration text is stripped so
        // only the <vars> element is stored, and a declaration in any other form would stay in the
        // stored text.
        String xmlString = bos.toString("UTF-8");
        xmlString = xmlString.replaceAll("<\\?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"\\?>", "");
        // The workflow moves to state 2 with its error message cleared, and it is saved before its
        // tasks and schedule are touched.
        boVmWfBean.setState(2);
        boVmWfBean.setVars(xmlString);
        boVmWfBean.setErrorMessage("");
        dao.updateVmWf(boVmWfBean);


        // Every task of the workflow, fetched with -1 for both page arguments, is set to state 2
        // as well.
        BOVmTaskBean[] boVmTaskBeans = taskDAO.listVmTaskByWorkflowId(boVmWfBean.getWorkflowId(), -1, -1);
        if (boVmTaskBeans.length >= 1) {
            for (BOVmTaskBean boVmTaskBean : boVmTaskBeans) {
                boVmTaskBean.setState(2);
                taskDAO.updateTask(boVmTaskBean);
            }
        }

        // Last, the workflow's schedule record is set to W.
        BOVmScheduleBean boVmScheduleBean = scheduleDAO.getByWorkflowId(boVmWfBean.getWorkflowId());
        boVmScheduleBean.setState("W");
        scheduleDAO.update(boVmScheduleBean);

        retMap.put("RESULT_CODE", "1");
        retMap.put("RESULT_MSG", "操作成功!");
        return retMap;
    }

    @Override
    public Map getWorkflowVars(String workflowId) throws Exception {
        Map retMap = new HashMap();
        retMap.put("RESULT_CODE", "0");
        // Unlike setWorkflowVars, an empty id is rejected here as well as null.
        if(StringUtils.isEmpty(workflowId)){
            retMap.put("RESULT_MSG", "工作流id不能为空!");
            return retMap;
        }

        BOVmWfBean boVmWfBean = dao.getVmWfByWorkflowId(workflowId);
        if(boVmWfBean==null){
            retMap.put("RESULT_MSG", "工作流不存在!");
            return retMap;
        }

        if(boVmWfBean.getState()!=99){
            retMap.put("RESULT_MSG", "工作流不是异常状态!");
            return retMap;
        }


        org.dom4j.Document doc = null;
        Map varsMap = new HashMap();
        // The stored vars XML is read into a name-to-text map; a parse failure is reported in
        // RESULT_MSG instead of being thrown.
        String vars = boVmWfBean.getVars();
        try {
            doc = parseXml(vars);
            org.dom4j.Element rootElt = doc.getRootElement();
            for (Iterator iterator = rootElt.elementIterator("var"); iterator.hasNext();) {
                org.dom4j.Element element = (org.dom4j.Element) iterator.next();
                String name = element.attributeValue("name");
                String value = element.getStringValue();
                varsMap.put(name, value);
            }
        } catch (DocumentException e) {
            retMap.put("RESULT_MSG", "参数解析异常!"+e.getMessage());
            return retMap;
        }


        // The template is looked up by the workflow's template tag; a missing template ends with a
        // failure result even though the saved vars parsed.
        BOVmTemplateVersionBean boVmTemplateVersionBean = iVmTemplateVersionDAO.getByTemplateTag(boVmWfBean.getTemplateTag());
        if(boVmTemplateVersionBean==null){
            retMap.put("RESULT_MSG", "工作流模板不存在!");
            return retMap;
        }

        // The template text is split across content and content1 to content15; they are joined in
        // order, and joining stops at the first null field, so any field after a null one is never
        // read.
        StringBuffer content = new StringBuffer(boVmTemplateVersionBean.getContent());
        if(boVmTemplateVersionBean.getContent1()!=null){
            content.append(boVmTemplateVersionBean.getContent1());
            if(boVmTemplateVersionBean.getContent2()!=null){
                content.append(boVmTemplateVersionBean.getContent2());
                if(boVmTemplateVersionBean.getContent3()!=null){
                    content.append(boVmTemplateVersionBean.getContent3());
                    if(boVmTemplateVersionBean.getContent4()!=null){
                        content.append(boVmTemplateVersionBean.getContent4());
                        if(boVmTemplateVersionBean.getContent5()!=null){
                            content.append(boVmTemplateVersionBean.getContent5());
                            if(boVmTemplateVersionBean.getContent6()!=null){
                                content.append(boVmTemplateVersionBean.getContent6());
                                if(boVmTemplateVersionBean.getContent7()!=null){
                                    content.append(boVmTemplateVersionBean.getContent7());
                                    if(boVmTemplateVersionBean.getContent8()!=null){
                                        content.append(boVmTemplateVersionBean.getContent8());
                                        if(boVmTemplateVersionBean.getContent9()!=null){
                                            content.append(boVmTemplateVersionBean.getContent9());
                                            if(boVmTemplateVersionBean.getContent10()!=null){
                                                content.append(boVmTemplateVersionBean.getContent10());
                                                if(boVmTemplateVersionBean.getContent11()!=null){
                                                    content.append(boVmTemplateVersionBean.getContent11());
                                                    if(boVmTemplateVersionBean.getContent12()!=null){
                                                        content.append(boVmTemplateVersionBean.getContent12());
                                                        if(boVmTemplateVersionBean.getContent13()!=null){
                                                            content.append(boVmTemplateVersionBean.getContent13());
                                                            if(boVmTemplateVersionBean.getContent14()!=null){
                                                                content.append(boVmTemplateVersionBean.getContent14());
                                                                if(boVmTemplateVersionBean.getContent15()!=null){
                                                                    content.append(boVmTemplateVersionBean.getContent15());
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String mainContent = content.toString();

        List<Map> mapList = new ArrayList<Map>();
        try {
            doc = parseXml(mainContent);
            org.dom4j.Element rootElt = doc.getRootElement();
            // Only direct children of the root named vars whose inouttype is "in" are returned,
            // each with its declared name and datatype and the saved value, which is null when the
            // workflow has no var of that name.
            for (Iterator iterator = rootElt.elementIterator("vars"); iterator.hasNext();) {
                org.dom4j.Element element = (org.dom4j.Element) iterator.next();
                String name = element.attributeValue("name");
                String dataType = element.attributeValue("datatype");
                String inOutType = element.attributeValue("inouttype");
                if(inOutType.equals("in")) {
                    Map map = new HashMap();
                    map.put("attr_type", dataType);
                    map.put("attr_name", name);
                    map.put("attr_value", varsMap.get(name));
                    mapList.add(map);
                }
            }
        } catch (DocumentException e) {
            retMap.put("RESULT_MSG", "参数解析异常!"+e.getMessage());
            return retMap;
        }

        retMap.put("DATAS", mapList);
        retMap.put("RESULT_CODE", "1");
        retMap.put("RESULT_MSG", "操作成功!");
        return retMap;
    }

    // Parses XML text with external entities and external DTD loading disabled
    private static org.dom4j.Document parseXml(String text) throws Exception {
        // A new reader is built on each call, so the two parses in getWorkflowVars share no parser
        // state.
        SAXReader reader = new SAXReader();
        reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return reader.read(new StringReader(text));
    }
}
