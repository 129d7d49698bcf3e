/*
 * Serves the console's task views: a count delegated to the task DAO, and a paged task listing
 * flattened into string-keyed maps for display. The listing builds one SQL condition string and a
 * matching named-parameter map. It uses them first to count matching tasks through the comframe
 * client service, then, only when the count is positive, to fetch the slice between the computed
 * start and end indexes. Both collaborators are looked up from ServiceFactory when an instance is
 * created.
 */
package com.ai.aif.comframe.workflow.service.impl;

import com.ai.aif.comframe.workflow.dao.interfaces.IVmTaskDAO;
import com.ai.aif.comframe.workflow.service.interfaces.IVmTaskSV;
import com.ai.aif.comframe.workflow.utils.PageUtil;
import com.ai.appframe2.service.ServiceFactory;
import com.ai.comframe.client.TaskInfo;
import com.ai.comframe.client.service.interfaces.IComframeClientSV;
import com.jalnovia.bp.utils.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class VmTaskSVImpl implements IVmTaskSV {

	/**
	 * Looked up once when the object is constructed, so every call on this instance uses the same
	 * DAO and client service.
	 */
	IVmTaskDAO dao = (IVmTaskDAO) ServiceFactory.getService(IVmTaskDAO.class);
	
	IComframeClientSV iComframeClientSV = (IComframeClientSV) ServiceFactory.getService(IComframeClientSV.class);
    @Override
    public int countVMTask(String id) throws Exception {
        return dao.countVMTask(id);
    }

    @Override
    public Map listVmTaskByWorkflowId(String queueId, String id, int page, int pageSize) throws Exception {
        Map retMap = new HashMap();
        retMap.put("RESULT_CODE", "0");
        retMap.put("RESULT_MSG", "操作失败!");
        // Starts from the always-true 1=1 so each optional filter can be appended uniformly with "
        // and "; with no filters the condition matches every task the client returns for the
        // queue.
        StringBuffer condition = new StringBuffer(" 1=1 ");
        HashMap<String,String> params = new HashMap<String,String>();
        // Filters are written as named placeholders and their values go into params under the same
        // keys, so the client binds the values instead of splicing them into the SQL text; a blank
        // argument adds no filter.
        if(StringUtils.isNotBlank(id)) {
            condition
            .append(" and ").append("WORKFLOW_ID").append(" = :WORKFLOW_ID");
            params.put("WORKFLOW_ID", id);
        }
        if(StringUtils.isNotBlank(queueId)) {
            condition.append(" and ").append("QUEUE_ID").append("= :").append("QUEUE_ID");
            params.put("QUEUE_ID", queueId);
        }

        int total = iComframeClientSV.getTaskCount(queueId,condition.toString(),params);
        retMap.put("total", total);
        // The page argument is 1-based here: it is decremented before PageUtil computes the slice
        // bounds, so page 1 reaches PageUtil as 0.
        int startIndex = PageUtil.getStartIndex(page-1,pageSize,total );
        int endIndex = PageUtil.getEndIndex(page-1,pageSize,total );
        List<Map> mapList = new ArrayList<Map>();
        // When nothing matches, the client is not asked for rows and the result carries an empty
        // DATAS list with RESULT_CODE 1.
        if (total > 0) {

            TaskInfo[] beans = iComframeClientSV.getTaskInfos(queueId,condition.toString(),params,startIndex,endIndex);
            for(int i=0;i<beans.length;i++) {
                Map map = new HashMap();
                map.put("task_id",beans[i].getTaskId());
                map.put("task_type",beans[i].getTasktype() == null ? "" : beans[i].getTasktype());
                map.put("label",beans[i].getLabel() == null ? "" : beans[i].getLabel());
                map.put("decision_result",beans[i].getDecisionResult() == null ? "" : beans[i].getDecisionResult());
                map.put("is_current_task",beans[i].getIsCurrentTask() == null ? "" : beans[i].getIsCurrentTask());
                String statusName = "";
                // Numeric states become display labels; any code not listed, such as 6, leaves the
                // label empty.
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
                }else if(status==9){
                    statusName = "等待打单";
                }else if(status==99){
                    statusName = "系统异常";
                } else if(status==21){
                    statusName = "已回复引擎任务单";
                }
                map.put("status",statusName);
                // Null text fields become empty strings so every key renders; the creation date is
                // formatted as yyyy-MM-dd HH:mm:ss.
                map.put("creat_date",beans[i].getCreateDate() == null ? "" : DateUtil.parseDate2String(beans[i].getCreateDate(),"yyyy-MM-dd HH:mm:ss"));
                map.put("task_staff_id",beans[i].getTaskStaffId() == null ? "" : beans[i].getTaskStaffId());
                map.put("error_message",beans[i].getErrorMessage() == null ? "" : beans[i].getErrorMessage());
                map.put("lock_staff_id",beans[i].getLockStaffId() == null ? "" : beans[i].getLockStaffId());
                map.put("lock_date",beans[i].getLockDate() == null ? "" : beans[i].getLockDate());
                map.put("task_staff",beans[i].getTaskStaffId() == null ? "" : beans[i].getTaskStaffId());
                map.put("station_id",beans[i].getStationId() == null ? "" : beans[i].getStationId());
                map.put("warning_date",beans[i].getWarningDate() == null ? "" : beans[i].getWarningDate());
                map.put("warning_times",beans[i].getWarningTimes());
                mapList.add(map);
            }
        }
        retMap.put("DATAS", mapList);
        retMap.put("RESULT_CODE", "1");
        retMap.put("RESULT_MSG", "操作成功!");

        return retMap;
    }
}
