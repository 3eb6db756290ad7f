/*
 * Stand-in (host platform): function permissions. Everything is granted unless the setting
 * "permission.denied" (comma-separated) lists the permission item id or the form id; the ids it lists
 * are also the menus a user may not see. A field is hidden from the user when it lists "<formId>.<field>".
 */
package kd.bos.servicehelper.permission;

import java.util.List;

import kd.bos.host.Settings;

public class PermissionServiceHelper {

    /** 1 when the user has the permission item on the form, else 0. */
    public static int checkFunctionPermission(long userId, long orgId, String formId, String permissionItemId) {
        List<String> denied = denied();
        return denied.contains(formId) || denied.contains(permissionItemId) ? 0 : 1;
    }

    /** Whether the user may see the field of the form. */
    public static boolean hasFieldViewPermission(long userId, long orgId, String formId, String fieldKey) {
        return !denied().contains(formId + "." + fieldKey);
    }

    public static List<String> getAllNoPermMenuIdsByAppId(long userId, String appId) {
        return denied();
    }

    /** The ids the setting "permission.denied" lists. */
    public static List<String> denied() {
        return Settings.getList("permission.denied", "");
    }
}
