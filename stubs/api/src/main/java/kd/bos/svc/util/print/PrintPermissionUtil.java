/*
 * Stand-in (host platform): which template resources (of the inner scope) the current user may read
 * through "/api/print/download.do?rcId=": those of the templates a designer opened for that user.
 */
package kd.bos.svc.util.print;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;

public class PrintPermissionUtil {

    private static final Map<String, Set<String>> GRANTED = new ConcurrentHashMap<>();

    public static void setMetaRcPermission(java.util.List<String> resIds) {
        if (resIds != null) {
            GRANTED.computeIfAbsent(RequestContext.get().getUserId(), u -> ConcurrentHashMap.newKeySet()).addAll(resIds);
        }
    }

    /** Whether the current user may read the resource. */
    public static boolean isGranted(String rcId) {
        Set<String> ids = GRANTED.get(RequestContext.get().getUserId());
        return ids != null && ids.contains(rcId);
    }
}
