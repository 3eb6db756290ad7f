/* Stand-in (host platform): the workflow service, as printing reads approval data. */
package kd.bos.workflow.api;

import java.util.Collection;
import java.util.Map;

public interface IWorkflowService {

    /** Whether a process is defined for the entity. */
    Boolean existProcDefByEntityNumber(String entityNumber);

    /** The fields of an approval record: key -> name. */
    Map<String, String> getApprovalRecordMeta();

    /** The activities of the entity's processes, each with "bizIdentifyKey" and "activityName". */
    Collection<Map<String, Object>> getPrintMetaEntityNumber(String entityNumber);

    /** The approval line of a bill: one record per approval, by type ("all", "allContainHiComment") and parameters. */
    Collection<Map<String, String>> getPrintCommentWithParam(String businessKey, String approveLineType, Map<String, Object> printParam);

    /** The approval records of one activity of a bill (by its key), or the latest consent of each ("lastedConsent"). */
    Collection<Map<String, String>> getCommentForPrintByType(String businessKey, String type);
}
