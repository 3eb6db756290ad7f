/*
 * Stand-in (host platform): a user's organisations, from the platform's user entity bos_user: the
 * default organisation is its field "defaultorg"; the main one is the organisation of its first
 * position (entry "entryentity", field "dpt") that is no part-time job ("ispartjob"). 0 when none.
 */
package kd.bos.servicehelper.user;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class UserServiceHelper {

    public static long getUserDefaultOrgID(long userId) {
        DynamicObject user = BusinessDataServiceHelper.loadSingle(userId, "bos_user");
        return user == null ? 0L : user.getLong("defaultorg_id");
    }

    public static long getUserMainOrgId(long userId) {
        DynamicObject user = BusinessDataServiceHelper.loadSingle(userId, "bos_user");
        if (user != null) {
            for (DynamicObject position : user.getDynamicObjectCollection("entryentity")) {
                if (!position.getBoolean("ispartjob") && position.getLong("dpt_id") != 0) {
                    return position.getLong("dpt_id");
                }
            }
        }
        return 0L;
    }
}
