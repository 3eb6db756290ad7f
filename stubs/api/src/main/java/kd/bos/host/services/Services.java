/*
 * Stand-in (host platform): the registry of (micro)services. The class-path resource
 * "host/services.properties" maps a service name (the simple name of its interface, or the name the
 * platform dispatches by, e.g. "BosPrintBusinessService") to its implementation class: the project's
 * own where it has one, else the stand-in's. An implementation is created once (no-argument
 * constructor) and called by reflection: the public method of that name whose parameters take the
 * arguments (by count, then by type, boxing allowed).
 */
package kd.bos.host.services;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.TypesContainer;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public final class Services {

    private static final Properties NAMES = new Properties();
    private static final Map<String, Object> INSTANCES = new ConcurrentHashMap<>();

    static {
        try (InputStream in = Services.class.getClassLoader().getResourceAsStream("host/services.properties")) {
            if (in != null) {
                NAMES.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private Services() {
    }

    /** Registers (or replaces) the implementation class of a service name for this run. */
    public static void register(String name, String implementationClass) {
        NAMES.setProperty(name, implementationClass);
        INSTANCES.remove(name);
    }

    /** The implementation of a service name; a name without one is an error. */
    public static Object get(String name) {
        Object service = INSTANCES.get(name);
        if (service == null) {
            String cls = NAMES.getProperty(name);
            if (cls == null || cls.trim().isEmpty()) {
                throw new KDException(new ErrorCode("service.notfound", "no implementation of the service %s"), name);
            }
            try {
                service = TypesContainer.getOrRegister(cls.trim()).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new KDException(e, new ErrorCode("service.create", "cannot create the service %s: %s"), name, e);
            }
            Object first = INSTANCES.putIfAbsent(name, service);
            service = first != null ? first : service;
        }
        return service;
    }

    /** Calls a method of a service by name with the arguments; the method's own exceptions pass as they are. */
    public static Object invoke(String name, String method, Object... args) {
        Object service = get(name);
        Object[] a = args == null ? new Object[0] : args;
        Method m = find(service.getClass(), method, a);
        try {
            return m.invoke(service, a);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new KDException(cause, new ErrorCode("service.invoke", "%s.%s failed: %s"), name, method, cause);
        } catch (IllegalAccessException e) {
            throw new KDException(e, new ErrorCode("service.invoke", "%s.%s failed: %s"), name, method, e);
        }
    }

    private static Method find(Class<?> type, String name, Object[] args) {
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length && takes(m.getParameterTypes(), args)) {
                return m;
            }
        }
        throw new KDException(new ErrorCode("service.method", "%s has no method %s for %d arguments"),
                type.getName(), name, args.length);
    }

    private static boolean takes(Class<?>[] types, Object[] args) {
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i].isPrimitive() ? box(types[i]) : types[i];
            if (args[i] == null ? types[i].isPrimitive() : !t.isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> p) {
        if (p == int.class) {
            return Integer.class;
        } else if (p == long.class) {
            return Long.class;
        } else if (p == boolean.class) {
            return Boolean.class;
        } else if (p == double.class) {
            return Double.class;
        } else if (p == float.class) {
            return Float.class;
        } else if (p == short.class) {
            return Short.class;
        } else if (p == byte.class) {
            return Byte.class;
        }
        return Character.class;
    }
}
