/*
 * Stand-in (host platform): the print services' access to the host: which apps are deployed (setting
 * "apps.deployed", comma-separated app ids, default none), the distributed cache by region, and the
 * i18n service.
 */
package kd.bos.svc.acl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.host.Settings;
import kd.bos.svc.acl.i18n.DefaultI18nService;
import kd.bos.svc.acl.i18n.I18nService;

public class AclAdapter {

    private static final ServiceLookup LOOKUP = new ServiceLookup();
    private static final CacheService CACHES = new CacheService();
    private static final I18nService I18N = new DefaultI18nService();

    public static ServiceLookup getAclServiceLookup() {
        return LOOKUP;
    }

    public static CacheService getCacheService() {
        return CACHES;
    }

    public static I18nService getI18nService() {
        return I18N;
    }

    /** Which apps are deployed in the cluster. */
    public static class ServiceLookup {

        public boolean hasDeployedAppId(String appId) {
            return Settings.getList("apps.deployed", "").contains(appId);
        }
    }

    /** The distributed caches, one per region. */
    public static class CacheService {

        private final Map<String, DistributeSessionlessCache> regions = new ConcurrentHashMap<>();

        public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
            return regions.computeIfAbsent(region, r -> new DistributeSessionlessCache());
        }
    }
}
