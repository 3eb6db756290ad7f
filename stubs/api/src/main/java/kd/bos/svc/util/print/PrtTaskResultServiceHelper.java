/*
 * Stand-in (host platform): print results, kept in the print module's entity "bos_print_result"
 * (table t_svc_printresult; its files in the entry "bos_print_result_detail"). A result's id is its
 * task id (when numeric) and its field "taskid" holds the task id too; a file's id is its entry row's
 * id, also kept in the row's "attachid". Fields written when the entity has them: taskid, formid,
 * org|orgid, appid, user|userid|creator, disktype, taskname, exptype (the export type), servicen,
 * printer, status, istemp, createtime; per file: attachid, filepath, filename, source, extparam.
 * Saving a task again updates it and adds the files it does not hold yet.
 */
package kd.bos.svc.util.print;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class PrtTaskResultServiceHelper {

    private static final String ENTITY = "bos_print_result";
    private static final String DETAIL = "bos_print_result_detail";

    public static void savePrtResult(PrtTaskResult result) {
        DynamicObject obj = load(result.getTaskId());
        if (obj == null) {
            obj = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            if (result.getTaskId() != null && result.getTaskId().matches("\\d{1,18}")
                    && obj.getDynamicObjectType().getPrimaryKey().getPropertyType() != String.class) {
                obj.setPkValue(Long.parseLong(result.getTaskId()));
            } else if (obj.getDynamicObjectType().getPrimaryKey().getPropertyType() == String.class) {
                obj.setPkValue(result.getTaskId());
            }
            put(obj, new Date(), "createtime");
        }
        put(obj, result.getTaskId(), "taskid");
        put(obj, result.getFormId(), "formid");
        put(obj, result.getOrgId(), "org", "orgid");
        put(obj, result.getAppId(), "appid");
        put(obj, result.getUserId(), "user", "userid", "creator");
        put(obj, result.getDiskType(), "disktype");
        put(obj, result.getTaskName(), "taskname");
        put(obj, result.getExtType(), "exptype");
        put(obj, result.getServiceN(), "servicen");
        put(obj, result.getPrinter(), "printer");
        put(obj, result.getStatus(), "status");
        put(obj, result.isTemp(), "istemp");
        DynamicObjectCollection rows = obj.getDynamicObjectCollection(DETAIL);
        for (PrtTaskResult.Attach attach : result.getAttach()) {
            if (attach.getAttachId() != null && rows.stream().anyMatch(r -> attach.getAttachId().equals(String.valueOf(r.getPkValue())))) {
                continue;
            }
            DynamicObject row = rows.addNew();
            if (attach.getAttachId() != null && attach.getAttachId().matches("\\d{1,18}")) {
                row.setPkValue(Long.parseLong(attach.getAttachId()));
            }
            put(row, attach.getFilePath(), "filepath");
            put(row, attach.getFileName(), "filename");
            put(row, attach.getSource(), "source");
            put(row, attach.getExtParam(), "extparam");
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        if (rows.getDynamicObjectType().getProperty("attachid") != null) {
            for (DynamicObject row : rows) {
                put(row, String.valueOf(row.getPkValue()), "attachid");
            }
            SaveServiceHelper.save(new DynamicObject[]{obj});
        }
    }

    /** The result of a task with its files, or null when there is none. */
    public static PrtTaskResult getPrtResult(String taskId) {
        DynamicObject obj = load(taskId);
        if (obj == null) {
            return null;
        }
        PrtTaskResult result = new PrtTaskResult();
        result.setTaskId(taskId);
        result.setFormId(text(obj, "formid"));
        String org = text(obj, "org", "orgid");
        result.setOrgId(org == null || org.isEmpty() ? null : Long.valueOf(org));
        result.setAppId(text(obj, "appid"));
        result.setUserId(text(obj, "user", "userid", "creator"));
        result.setDiskType(text(obj, "disktype"));
        result.setTaskName(text(obj, "taskname"));
        result.setExtType(text(obj, "exptype"));
        result.setServiceN(text(obj, "servicen"));
        result.setPrinter(text(obj, "printer"));
        result.setStatus(text(obj, "status"));
        result.setTemp(Boolean.parseBoolean(text(obj, "istemp")));
        for (DynamicObject row : obj.getDynamicObjectCollection(DETAIL)) {
            PrtTaskResult.Attach attach = new PrtTaskResult.Attach();
            attach.setAttachId(String.valueOf(row.getPkValue()));
            attach.setFilePath(text(row, "filepath"));
            attach.setFileName(text(row, "filename"));
            attach.setSource(text(row, "source"));
            attach.setExtParam(text(row, "extparam"));
            result.addAttach(attach);
        }
        return result;
    }

    private static DynamicObject load(String taskId) {
        if (taskId == null || taskId.isEmpty()) {
            return null;
        }
        DynamicObject obj = BusinessDataServiceHelper.loadSingle(ENTITY, new QFilter[]{new QFilter("taskid", "=", taskId)});
        if (obj == null && taskId.matches("\\d{1,18}")) {
            obj = BusinessDataServiceHelper.loadSingle(ENTITY, new QFilter[]{new QFilter("id", "=", Long.parseLong(taskId))});
        }
        return obj;
    }

    /** Sets the value on the first of the keys the entity has (a reference by its id); none: nothing. */
    private static void put(DynamicObject obj, Object value, String... keys) {
        DynamicObjectType type = obj.getDynamicObjectType();
        for (String key : keys) {
            DynamicProperty p = type.getProperty(key);
            if (p != null) {
                obj.set(p instanceof DynamicComplexProperty ? key + "_id" : key, value);
                return;
            }
        }
    }

    /** The text of the first of the keys the entity has (a reference: its id); none: null. */
    private static String text(DynamicObject obj, String... keys) {
        DynamicObjectType type = obj.getDynamicObjectType();
        for (String key : keys) {
            DynamicProperty p = type.getProperty(key);
            if (p != null) {
                Object v = obj.get(p instanceof DynamicComplexProperty ? key + "_id" : key);
                return v == null ? null : v.toString();
            }
        }
        return null;
    }
}
