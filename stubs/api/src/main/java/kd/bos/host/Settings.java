/*
 * Stand-in (host platform): the settings of a run. A value comes from a system property of the same
 * name, else from the properties file that the runner reads (system property "host.settings"), else
 * from the default given by the caller. Defaults work on a clean checkout.
 */
package kd.bos.host;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class Settings {

    private static final Properties FILE = new Properties();

    static {
        String path = System.getProperty("host.settings");
        if (path != null && !path.isEmpty()) {
            load(path);
        }
    }

    private Settings() {
    }

    /** Reads a properties file (UTF-8); its values count after the system properties. */
    public static void load(String path) {
        try (InputStream in = new FileInputStream(path)) {
            FILE.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read settings " + path, e);
        }
    }

    /** Sets a value for this run (as the runner's `sql`-free actions and tests do). */
    public static void put(String key, String value) {
        if (value == null) {
            FILE.remove(key);
            System.clearProperty(key);
        } else {
            FILE.setProperty(key, value);
            System.clearProperty(key);
        }
    }

    public static String get(String key, String def) {
        String v = System.getProperty(key);
        if (v == null) {
            v = FILE.getProperty(key);
        }
        return v == null ? def : v;
    }

    /** The names of all settings of the run: the properties file's and the system properties. */
    public static java.util.Set<String> names() {
        java.util.Set<String> names = new java.util.TreeSet<>(FILE.stringPropertyNames());
        names.addAll(System.getProperties().stringPropertyNames());
        return names;
    }

    public static boolean getBoolean(String key, boolean def) {
        return Boolean.parseBoolean(get(key, String.valueOf(def)));
    }

    public static long getLong(String key, long def) {
        return Long.parseLong(get(key, String.valueOf(def)).trim());
    }

    /** A comma-separated setting as its trimmed, non-empty items. */
    public static java.util.List<String> getList(String key, String def) {
        java.util.List<String> items = new java.util.ArrayList<>();
        for (String item : get(key, def).split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }
}
