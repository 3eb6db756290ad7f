/*
 * Stand-in (host platform): the workflow service over rows a run loads (schema/svc.sql):
 *   t_wf_procdef  (fid, fentitynumber, fkey, fname)                   a process of an entity;
 *   t_wf_activity (fid, fentitynumber, fbizidentifykey, factivityname, fseq)  its activities;
 *   t_wf_comment  (fid, fbusinesskey, fbizidentifykey, factivityname, fassignee, fresultname, fdecision,
 *                  fmessage, ftime, fhistory '0'|'1', fnodetype 'audit'|'user'|'ssc'|'call')  approvals of a bill.
 * An approval record has the fields of getApprovalRecordMeta (time as "yyyy-MM-dd HH:mm:ss") and its
 * activity's "bizIdentifyKey". No rows: no process, no activities, no records.
 */
package kd.bos.host.services;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.KDDateUtils;
import kd.bos.workflow.api.IWorkflowService;

public class HostWorkflowService implements IWorkflowService {

    private static final String RECORD = "select fbizidentifykey, factivityname, fassignee, fresultname, fmessage, ftime,"
            + " fdecision, fnodetype, fhistory from t_wf_comment where fbusinesskey = ?";

    @Override
    public Boolean existProcDefByEntityNumber(String entityNumber) {
        return DB.query(DBRoute.basedata, "select 1 from t_wf_procdef where fentitynumber = ?", new Object[]{entityNumber},
                rs -> rs.next());
    }

    @Override
    public Map<String, String> getApprovalRecordMeta() {
        Map<String, String> meta = new LinkedHashMap<>();
        meta.put("activityName", "节点名称");
        meta.put("assignee", "处理人");
        meta.put("resultName", "处理结果");
        meta.put("message", "审批意见");
        meta.put("time", "处理时间");
        return meta;
    }

    @Override
    public Collection<Map<String, Object>> getPrintMetaEntityNumber(String entityNumber) {
        return DB.query(DBRoute.basedata, "select fbizidentifykey, factivityname from t_wf_activity where fentitynumber = ?"
                + " order by fseq, fid", new Object[]{entityNumber}, rs -> {
                    List<Map<String, Object>> list = new ArrayList<>();
                    while (rs.next()) {
                        Map<String, Object> activity = new LinkedHashMap<>();
                        activity.put("bizIdentifyKey", rs.getString(1));
                        activity.put("activityName", rs.getString(2));
                        activity.put("printMeta", new LinkedHashMap<String, Object>(getApprovalRecordMeta()));
                        list.add(activity);
                    }
                    return list;
                });
    }

    /** Records of the current process ("all"), or with those of earlier ones ("allContainHiComment"); order "desc" gives the latest first. */
    @Override
    public Collection<Map<String, String>> getPrintCommentWithParam(String businessKey, String approveLineType,
            Map<String, Object> printParam) {
        Map<String, Object> p = printParam == null ? Map.of() : printParam;
        boolean history = "allContainHiComment".equals(approveLineType);
        List<Map<String, String>> records = new ArrayList<>();
        for (Map<String, String> r : records(businessKey, "desc".equals(String.valueOf(p.get("order"))))) {
            String type = r.remove("nodeType");
            boolean included = "user".equals(type) ? Boolean.TRUE.equals(p.get("includeUserTask"))
                    : "ssc".equals(type) ? !Boolean.FALSE.equals(p.get("includeSSCImageUpload"))
                    : "call".equals(type) ? Boolean.TRUE.equals(p.get("includeCallActivity")) : true;
            boolean old = "1".equals(r.remove("history"));
            r.remove("decision");
            if (included && (history || !old)) {
                records.add(r);
            }
        }
        return records;
    }

    @Override
    public Collection<Map<String, String>> getCommentForPrintByType(String businessKey, String type) {
        Map<String, Map<String, String>> latest = new LinkedHashMap<>();
        List<Map<String, String>> records = new ArrayList<>();
        for (Map<String, String> r : records(businessKey, false)) {
            boolean old = "1".equals(r.remove("history"));
            String decision = r.remove("decision");
            r.remove("nodeType");
            if (old) {
                continue;
            }
            if ("lastedConsent".equals(type)) {
                if ("approve".equals(decision)) {
                    latest.put(r.get("bizIdentifyKey"), r);
                }
            } else if (r.get("bizIdentifyKey") != null && r.get("bizIdentifyKey").equals(type)) {
                records.add(r);
            }
        }
        return "lastedConsent".equals(type) ? new ArrayList<>(latest.values()) : records;
    }

    private static List<Map<String, String>> records(String businessKey, boolean latestFirst) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(KDDateUtils.getSysTimeZone());
        return DB.query(DBRoute.basedata, RECORD + " order by ftime " + (latestFirst ? "desc" : "asc") + ", fid",
                new Object[]{businessKey}, rs -> {
                    List<Map<String, String>> list = new ArrayList<>();
                    while (rs.next()) {
                        Map<String, String> r = new LinkedHashMap<>();
                        r.put("bizIdentifyKey", rs.getString(1));
                        r.put("activityName", rs.getString(2));
                        r.put("assignee", rs.getString(3));
                        r.put("resultName", rs.getString(4));
                        r.put("message", rs.getString(5));
                        r.put("time", rs.getTimestamp(6) == null ? "" : format.format(rs.getTimestamp(6)));
                        r.put("decision", rs.getString(7));
                        r.put("nodeType", rs.getString(8));
                        r.put("history", rs.getString(9));
                        list.add(r);
                    }
                    return list;
                });
    }
}
