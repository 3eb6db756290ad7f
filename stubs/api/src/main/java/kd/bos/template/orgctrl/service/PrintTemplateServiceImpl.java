/*
 * Stand-in (host platform): the print templates a user may use, by form (the print module calls it by
 * reflection): the form's enabled templates in the template list (bos_manageprinttpl), less those whose
 * template id the setting "permission.denied" lists.
 */
package kd.bos.template.orgctrl.service;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class PrintTemplateServiceImpl {

    /** Template id -> template name. */
    public Map<String, String> getUserPermPrintTemplateMap(String formId) {
        Map<String, String> templates = new LinkedHashMap<>();
        List<String> denied = PermissionServiceHelper.denied();
        QFilter[] filters = {new QFilter("billformid", "=", formId), new QFilter("enable", "=", "1")};
        for (DynamicObject row : QueryServiceHelper.query("bos_manageprinttpl", "printtplid_id,name", filters, "number")) {
            String id = row.getString("printtplid_id");
            if (id != null && !denied.contains(id)) {
                templates.put(id, row.getString("name"));
            }
        }
        return templates;
    }
}
