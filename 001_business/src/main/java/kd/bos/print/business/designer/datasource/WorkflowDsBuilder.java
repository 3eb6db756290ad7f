/*
 * Builds the workflow branch of the print designer's data source tree. It has up to two child
 * menus: the approval activities defined for the current entity and the fields of an approval
 * record. Each menu is added only when it has at least one child. Both lists come from the
 * workflow service, which getWFService looks up again on every call. init fills the inherited key,
 * name and dsType that identify this branch.
 */
package kd.bos.print.business.designer.datasource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.ServiceFactory;
import kd.bos.workflow.api.IWorkflowService;

/**
 * 工作流数据源构造
 */
public class WorkflowDsBuilder extends BaseDsBuilder{
    private static Log log = LogFactory.getLog(WorkflowDsBuilder.class);

    @Override
    public void init() {
        key = "workflow";
        name = ResManager.loadKDString("工作流", "WorkflowDsBuilder_0", "bos-print-business", new Object[0]);
        dsType = DsType.Workflow;
    }

    /**
     * 是否存在工作流
     */
    public static boolean existWorkflow(String entityNumber){
        Boolean exist = getWFService().existProcDefByEntityNumber(entityNumber);
        log.info("工作流数据源构造：entityNumber=%s，exist=%s", entityNumber, exist);
        return exist;
    }

    @Override
    public List buildItems() {
        List nodes = new ArrayList();

        // entityNum is inherited. Each activity becomes one container node, and that container
        // holds its own print fields.
        List<Object> activityNodes = buildActivityNodes(entityNum);
        // 没有审批节点时，不显示“审批节点”菜单
        if (!activityNodes.isEmpty()) {
            // The activity menu is marked with IsDs and carries the DsType code for approval
            // activities. Its Items hold the containers built above.
            Map<String, Object> activityNode = new HashMap<>();
            activityNode.put("Key", "activity");
            activityNode.put("Name", ResManager.loadKDString("审批节点", "WorkflowDsBuilder_2", "bos-print-business", new Object[0]));
            activityNode.put("DsType", DsType.Approveactivity.getCode());
            activityNode.put("IsDs", true);
            activityNode.put("Items", activityNodes);
            nodes.add(activityNode);
        }

        List<Object> eleNodes = buildApproveLineNodes();
        // 审批线路
        if (!eleNodes.isEmpty()) {
            // Unlike the activity menu, the approval-line menu also carries IsDataGridDs, and each
            // of its fields is a plain text field.
            Map<String, Object> aplNode = new HashMap<>();
            aplNode.put("Key", "approveline");
            aplNode.put("Name", ResManager.loadKDString("审批线路", "WorkflowDsBuilder_1", "bos-print-business", new Object[0]));
            aplNode.put("DsType", DsType.Approveline.getCode());
            aplNode.put("IsDs", Boolean.TRUE);
            aplNode.put("IsDataGridDs", Boolean.TRUE);
            aplNode.put("Items", eleNodes);
            nodes.add(aplNode);
        }
        return nodes;
    }


    /**
     * Each key/value pair of the approval record metadata is passed as the first two arguments to
     * createFieldNode, and each becomes a Text field. The node order follows the iteration order
     * of the returned map.
     */
    private List<Object> buildApproveLineNodes(){
        List<Object> eleNodes = new ArrayList<>(10);
        IWorkflowService workflowService = getWFService();
        Map<String, String> approvalRecord = workflowService.getApprovalRecordMeta();
        for (Map.Entry<String, String> entry : approvalRecord.entrySet()) {
            eleNodes.add(createFieldNode(entry.getKey(), entry.getValue(), FieldType.Text));
        }
        return eleNodes;
    }

    /**
     * 审批节点以及打印追踪字段
     */
    private List<Object> buildActivityNodes(final String entityNumber){
        IWorkflowService workflowService = getWFService();
        Collection<Map<String, Object>> activities = workflowService.getPrintMetaEntityNumber(entityNumber);
        log.info("打印审批节点：" + SerializationUtils.toJsonString(activities));

        List<Object> activityNodes = new ArrayList<>(10);
        // Each activity map is read by the keys bizIdentifyKey, activityName and printMeta. If
        // printMeta or bizIdentifyKey is missing, a NullPointerException is thrown.
        for (Map<String, Object> active : activities) {
            Object bizIdentifyKey = active.get("bizIdentifyKey");
            Object activityName = active.get("activityName");
            Map<String, Object> printMeta = (Map)active.get("printMeta");
            List<Object> detailNodes = new ArrayList<>(10);
            for (Map.Entry<String, Object> entry : printMeta.entrySet()) {
                // The third argument joins the activity name and the meta value with a dot. For
                // example, activity "Review" with value "Opinion" gives "Review.Opinion". A null
                // value becomes the text "null" through string concatenation.
                detailNodes.add(createFieldNode(entry.getKey(),
                        entry.getValue() + "",
                        activityName + "." + entry.getValue(),
                        FieldType.Text));
            }
            // 构造审批节点容器
            activityNodes.add(createContainNode(bizIdentifyKey.toString(), activityName.toString(), detailNodes));
        }
        return activityNodes;
    }

    /**
     * The service is fetched from ServiceFactory on each call and is not cached here.
     */
    private static IWorkflowService getWFService() {
        return ServiceFactory.getService(IWorkflowService.class);
    }
}
