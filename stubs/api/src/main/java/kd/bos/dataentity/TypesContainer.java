/* Stand-in (host platform): the class of a name, loaded once and kept. */
package kd.bos.dataentity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TypesContainer {

    private static final Map<String, Class<?>> TYPES = new ConcurrentHashMap<>();

    public static Class<?> getOrRegister(String className) {
        Class<?> type = TYPES.get(className);
        if (type == null) {
            try {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                type = Class.forName(className, true, loader != null ? loader : TypesContainer.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("class not found: " + className, e);
            }
            TYPES.put(className, type);
        }
        return type;
    }
}
