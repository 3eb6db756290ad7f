/* Stand-in (host platform): system properties of a tenant: the setting of the same name (one tenant per run). */
package kd.bos.login.utils;

import kd.bos.host.Settings;

public class SystemPropertyUtils {

    public static String getProptyByTenant(String key, String tenantId) {
        return Settings.get(key, null);
    }
}
