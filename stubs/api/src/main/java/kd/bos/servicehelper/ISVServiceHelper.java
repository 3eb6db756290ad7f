/*
 * Stand-in (host platform): whether the registered developer is the platform maker's own. The maker's
 * developer id is the setting "isv.maker" (default "kingdee", the id the project's data uses for it).
 */
package kd.bos.servicehelper;

import kd.bos.host.Settings;
import kd.bos.isv.ISVService;

public class ISVServiceHelper {

    public static boolean isKingdeeISV() {
        return Settings.get("isv.maker", "kingdee").equalsIgnoreCase(ISVService.getISVInfo().getId());
    }
}
