/*
 * Stand-in (host platform): whether the registered developer is the platform maker's own. The maker's
 * developer id is the setting "isv.maker" (none by default).
 */
package kd.bos.servicehelper;

import kd.bos.host.Settings;
import kd.bos.isv.ISVService;

public class ISVServiceHelper {

    public static boolean isKingdeeISV() {
        String maker = Settings.get("isv.maker", null);
        return maker != null && maker.equalsIgnoreCase(ISVService.getISVInfo().getId());
    }
}
