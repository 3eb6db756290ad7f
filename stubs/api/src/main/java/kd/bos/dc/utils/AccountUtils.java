/* Stand-in (host platform): tenants and accounts; the instance number comes from the setting "tenant.instance" (default "instance_demo"). */
package kd.bos.dc.utils;

import kd.bos.host.Settings;
import kd.bos.tenant.TenantInfo;

public class AccountUtils {

    public static TenantInfo getTenantByid(String tenantId) {
        return new TenantInfo(tenantId, Settings.get("tenant.instance", "instance_demo"));
    }
}
