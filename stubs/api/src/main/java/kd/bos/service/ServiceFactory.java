/* Stand-in (host platform): the service of an interface (by its simple name) or of a name, from the registry kd.bos.host.services.Services. */
package kd.bos.service;

import kd.bos.host.services.Services;

public class ServiceFactory {

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        return (T) Services.get(type.getSimpleName());
    }
}
