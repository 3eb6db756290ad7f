/* Stand-in (host platform): calls a microservice of an app by service and method name (one process: the app id only names where it runs). */
package kd.bos.login.service;

import kd.bos.host.services.Services;

public class DispatchServiceHelper {

    public static Object invokeBOSServiceByAppId(String appId, String serviceName, String methodName, Object... params) {
        return Services.invoke(serviceName, methodName, params);
    }
}
