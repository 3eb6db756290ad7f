/*
 * Asks the workflow service for the approval comments of one business record and turns them into
 * print row sets. getWorkflowApproveLine reads optional settings from the data source's workflow
 * parameters, fills in defaults, and returns one row set per returned map.
 * getWorkflowApproveActivity asks for a single kind of node and merges every returned map into one
 * row set whose keys are prefixed with each map's bizIdentifyKey. Both entry points return an
 * empty list when the business key is blank. Both also catch any exception from the service call,
 * log it and return the list built so far.
 */
package kd.bos.print.service.dataprovider;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.WorkflowDataSource;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.service.ServiceFactory;
import kd.bos.workflow.api.IWorkflowService;

/**
 * 流程审批意见的数据提供
 *
 */
public class WorkflowDataProvider {

    /**
     * Shared static logger for the request and result logs and for the error logs of both entry
     * points.
     */
    private static final Log log = LogFactory.getLog(WorkflowDataProvider.class);

    /**
     * When printScope equals this value, approveLineType is forced to ALL_CONTAIN_HI_COMMENT.
     */
    private static final String WITH_HISTORY = "withHistory";
    private static final String ALL_CONTAIN_HI_COMMENT = "allContainHiComment";

    /**
     * 获取流程审批字段数据
     * @param dataSource 提供业务key和wfParams
     * @return
     */
    static List<DataRowSet> getWorkflowApproveLine(WorkflowDataSource dataSource) {
        String businessKey = dataSource.getBusinessKey();
        // A blank key returns the immutable Collections.EMPTY_LIST, so callers must not add to the
        // result in this case.
        if (StringUtils.isBlank(businessKey)) {
            return Collections.EMPTY_LIST;
        }

        List<DataRowSet> dataRowSets = new ArrayList<>();

        // Defaults used when no parameters are given or a value is blank: with no parameters the
        // request asks for type "all" in "default" order, leaves out user nodes and call
        // activities, and includes images.
        String printScope = "";
        String approveLineType = "all";
        String approveLineSort = "default";
        boolean includeUserNode = false;
        boolean includeImage = true;
        boolean includeCall = false;
        //参数获取
        Map<String, Object> wfParams = dataSource.getWorkFlowParams();
        if(wfParams != null && !wfParams.isEmpty()){
            Object printScopeObj = wfParams.get("printScope");
            Object approveLineTypeObj = wfParams.get("approveLineType");
            Object approveLineSortObj = wfParams.get("approveLineSort");
            Object includeUserNodeObj = wfParams.get("includeUserNode");
            Object includeImgObj = wfParams.get("includeImg");
            Object includeCallObj = wfParams.get("includeCall");
            if(StringUtils.isNotBlank(printScopeObj)){
                printScope = printScopeObj.toString();
            }
            if(StringUtils.isNotBlank(approveLineTypeObj)){
                approveLineType = approveLineTypeObj.toString();
            }
            if(StringUtils.isNotBlank(approveLineSortObj)){
                approveLineSort = approveLineSortObj.toString();
            }
            // Boolean.parseBoolean accepts only "true" in any letter case, so a non-null value
            // such as "yes" or 1 gives false. For includeImg this turns off its default of true.
            if(includeUserNodeObj != null){
                includeUserNode = Boolean.parseBoolean(String.valueOf(includeUserNodeObj));
            }
            if(includeImgObj != null){
                includeImage = Boolean.parseBoolean(String.valueOf(includeImgObj));
            }
            if(includeCallObj != null){
                includeCall = Boolean.parseBoolean(String.valueOf(includeCallObj));
            }
        }
        // Checked after the parameters are read, so "withHistory" overrides any explicit
        // approveLineType.
        if(WITH_HISTORY.equals(printScope)){
            approveLineType = ALL_CONTAIN_HI_COMMENT;
        }
        try {
            // 按排序和任务参数获取审批路线
            Map<String, Object> printParam = new HashMap<>(3);
            // These keys make up the option map the workflow service reads alongside the business
            // key and the line type.
            printParam.put("order", approveLineSort);
            printParam.put("includeUserTask", includeUserNode);
            printParam.put("includeSSCImageUpload", includeImage);
            printParam.put("includeCallActivity", includeCall);
            printParam.put("entityNumber", dataSource.getFormId());

            // Built only for the two log messages below; it is not sent to the service.
            StringBuilder requestParams = new StringBuilder();
            requestParams.append(ResManager.loadKDString("请求参数：【businessKey:", "WorkflowDataProvider_0", "bos-print-service"))
                    .append(businessKey)
                    .append(",approveLineType:")
                    .append(approveLineType)
                    .append(",printParam:")
                    .append(JSON.toJSONString(printParam))
                    .append('】');
            // Any exception from the lookup or the remote call is caught below.
            Collection<Map<String, String>> wfDatas = getWFService().getPrintCommentWithParam(businessKey, approveLineType, printParam);
            if (wfDatas != null) {
                log.info(new StringBuilder("新打印获取审批路线数据：").append(requestParams).append("---返回结果:").append(JSON.toJSONString(wfDatas)).toString());
                // The empty list is replaced only after the conversion finishes. If it throws, the
                // catch returns the empty list.
                dataRowSets = lineNodesToDataRowSets(wfDatas);
            } else {
                log.info(new StringBuilder("新打印获取审批路线数据：").append(requestParams).append("---返回结果为空").toString());
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so the caller sees an empty result rather than an
            // exception.
            log.error("新打印：获取审批线路出错, businessKey:" + businessKey, e);
        }
        return dataRowSets;
    }

    /**
     * 获取制定的审批节点数据
     * @param dataSource 提供业务key和wfParams
     * @return
     */
    static List<DataRowSet> getWorkflowApproveActivity(WorkflowDataSource dataSource) {
        String businessKey = dataSource.getBusinessKey();
        // Same blank-key short cut as the approval line lookup, returning the immutable empty
        // list.
        if (StringUtils.isBlank(businessKey)) {
            return Collections.EMPTY_LIST;
        }

        List<DataRowSet> dataRowSets = new ArrayList<>();
        try {
            //获取是哪个节点
            String type = "lastedConsent";
            Map<String, Object> wfParams = dataSource.getWorkFlowParams();
            if(wfParams != null && !wfParams.isEmpty() && StringUtils.isNotBlank(wfParams.get("singleactivity"))){
                type = wfParams.get("singleactivity").toString();
            }
            //获取数据
            Collection<Map<String, String>> wfDatas = getWFService().getCommentForPrintByType(businessKey, type);
            // A null or empty result leaves the list empty; otherwise it holds exactly one merged
            // row set.
            if (wfDatas != null && wfDatas.size() > 0) {
                log.info("新打印：获取审批节点结果为："+wfDatas);
                dataRowSets.add(activeNodesToRowSet(wfDatas));
            } else {
                log.info("新打印：获取审批节点结果为：空");
            }
        } catch (Exception e) {
            log.error("新打印：获取审批线路出错, businessKey:" + businessKey, e);
        }
        return dataRowSets;
    }


    /**
     * 工作流节点数据转RowSet
     * @param wfDatas
     * @return
     */
    private static DataRowSet activeNodesToRowSet(Collection<Map<String, String>> wfDatas) {
        // Merges all activity maps into one row set keyed "bizIdentifyKey.key". A map without
        // bizIdentifyKey produces keys starting with "null.".
        DataRowSet rowSet = new DataRowSet();

        Iterator<Map<String, String>> it = wfDatas.iterator();
        while (it.hasNext()) {
            Map<String, String> activity = it.next();
            String bizKey = activity.get("bizIdentifyKey");
            Iterator<Map.Entry<String, String>> activityIt = activity.entrySet().iterator();

            while (activityIt.hasNext()) {
                Map.Entry<String, String> e = activityIt.next();
                String fieldKey = bizKey + "." + e.getKey();
                // A key containing lowercase "resultname" is always set to the localized agree
                // text, whatever value was returned. The match is case-sensitive, so "resultName"
                // keys go through the rules below instead.
                if (fieldKey.contains("resultname")) {
                    rowSet.put(fieldKey, new TextField(ResManager.loadKDString("同意", "WorkflowDataProvider_1", "bos-print-service")));
                    continue;
                }
                Field oldField = rowSet.getField(fieldKey);
                // The first value for a key is stored when the existing field is a NullField or a
                // blank TextField.
                if (oldField instanceof NullField || oldField instanceof TextField && StringUtils.isBlank(oldField.getValue())) {
                    rowSet.put(fieldKey, new TextField(e.getValue()));
                    continue;
                }
                // For a repeated key matching these substrings, the values are joined with a
                // newline. For example, two maps with bizIdentifyKey "a" and messages "ok" and
                // "fine" give "a.message" = "ok\nfine". The match runs on the whole key, prefix
                // included, so any key containing "time" also joins.
                if (fieldKey.contains("assignee") || fieldKey.contains("message") || fieldKey.contains("usernameformatter") || fieldKey.contains("activityName")
                        || fieldKey.contains("userNameFormatter") || fieldKey.contains("time") || fieldKey.contains("resultName")) {
                    String newValue = oldField.getValue() + "\n" + e.getValue();
                    rowSet.put(fieldKey, new TextField(newValue));
                    continue;
                }

                // Any other repeated key keeps its first value; the later value is only logged.
                log.info("activeNodesToRowSet:" + fieldKey + '=' + e.getValue());
            }
        }
        return rowSet;
    }

    /**
     * 返回流程审批路线的给定数据
     * @param wfDatas 返回数据
     * @return List<DataRowSet>
     */
    private static List<DataRowSet> lineNodesToDataRowSets(Collection<Map<String, String>> wfDatas) {
        // Each map becomes its own row set, in the collection's iteration order. The keys are used
        // unprefixed.
        List<DataRowSet> dataRowSets = new ArrayList<>(10);

        for (Map<String, String> wfData : wfDatas) {
            DataRowSet rowSet = new DataRowSet();
            for (Map.Entry<String, String> e : wfData.entrySet()) {
                rowSet.add(e.getKey(), new TextField(e.getValue()));
            }

            dataRowSets.add(rowSet);
        }
        return dataRowSets;
    }

    /**
     * Looked up from ServiceFactory on every call rather than cached.
     */
    private static IWorkflowService getWFService() {
        return ServiceFactory.getService(IWorkflowService.class);
    }

}
