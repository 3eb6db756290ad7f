/*
 * Finds concrete classes that can be assigned to a given type by listing class names under that
 * type's package on its class loader and loading each one. Directories are walked recursively and
 * jar entries are filtered by the package path prefix, so subpackages are included. Names
 * containing '$' are skipped, so nested and anonymous classes never appear. Classes are loaded
 * without initialization, and load or I/O failures are logged and skipped, so the result can be
 * partial or empty rather than an error.
 */
package kd.bos.print.business.metedata.transformer.convert;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 类扫描工具：查找转换器包中实现指定类型的具体类
 */
public class ClassUtils {

    private static final Log log = LogFactory.getLog(ClassUtils.class);

    private ClassUtils() {
    }

    /**
     * 获取与指定类型同一包（含子包）中实现该类型的所有具体类
     */
    public static List<Class<?>> getAllInterfaceAchieveClass(Class<?> type) {
        List<Class<?>> result = new ArrayList<>();
        String pkg = type.getPackage().getName();
        // Every matching resource URL on the loader is scanned, so a package present in both a
        // directory and a jar yields names from both, and a class found twice is returned twice.
        for (String name : scanClassNames(pkg, type.getClassLoader())) {
            try {
                // Passing false loads the class without running its static initializers.
                Class<?> cls = Class.forName(name, false, type.getClassLoader());
                // Drops the type itself, interfaces and abstract classes; for interface X,
                // abstract B implementing X and C extending B, only C is kept.
                if (type.isAssignableFrom(cls) && !cls.equals(type) && !cls.isInterface()
                        && !Modifier.isAbstract(cls.getModifiers())) {
                    result.add(cls);
                }
            } catch (ClassNotFoundException | LinkageError e) {
                log.warn(e);
            }
        }
        return result;
    }

    private static List<String> scanClassNames(String pkg, ClassLoader loader) {
        List<String> names = new ArrayList<>();
        String path = pkg.replace('.', '/');
        try {
            for (URL url : Collections.list(loader.getResources(path))) {
                // Only file and jar URLs are read; any other protocol adds nothing.
                if ("file".equals(url.getProtocol())) {
                    collect(new File(url.toURI()), pkg, names);
                } else if ("jar".equals(url.getProtocol())) {
                    // The jar is closed once its entries have been listed.
                    try (JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile()) {
                        for (JarEntry entry : Collections.list(jar.entries())) {
                            String n = entry.getName();
                            if (n.startsWith(path + "/") && n.endsWith(".class") && !n.contains("$")) {
                                // Removes the 6-character ".class" suffix and turns slashes into
                                // dots, so a/b/C.class becomes a.b.C.
                                names.add(n.substring(0, n.length() - 6).replace('/', '.'));
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            log.warn(e);
        }
        return names;
    }

    private static void collect(File dir, String pkg, List<String> names) {
        File[] files = dir.listFiles();
        // listFiles returns null for a non-directory or on an I/O error, which ends this branch
        // quietly.
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // The package name grows by one segment per directory level, so sub/Foo.class
                // under pkg becomes pkg.sub.Foo.
                collect(f, pkg + "." + f.getName(), names);
            } else if (f.getName().endsWith(".class") && !f.getName().contains("$")) {
                names.add(pkg + "." + f.getName().substring(0, f.getName().length() - 6));
            }
        }
    }
}
