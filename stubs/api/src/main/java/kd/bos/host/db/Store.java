/*
 * Stand-in (host platform): the one database of a run, an embedded H2 database (setting "db.url",
 * default an in-memory one). On first use it runs every schema file found on the class path under
 * "schema/" (plain CREATE TABLE statements: the print module's own with the main code, the
 * platform's in the stand-in). One connection serves the process; transactions nest on it.
 */
package kd.bos.host.db;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import kd.bos.host.Settings;

public final class Store {

    private static Connection connection;

    private Store() {
    }

    public static synchronized Connection connection() {
        try {
            if (connection == null || connection.isClosed()) {
                String url = Settings.get("db.url",
                        "jdbc:h2:mem:print;MODE=MSSQLServer;DB_CLOSE_DELAY=-1;NON_KEYWORDS=VALUE,KEY,TYPE,USER,YEAR,MONTH,DAY");
                connection = DriverManager.getConnection(url, "sa", "");
                runSchema(connection);
            }
            return connection;
        } catch (SQLException e) {
            throw new IllegalStateException("cannot open the database: " + e.getMessage(), e);
        }
    }

    /** Drops everything and starts again from the schema (tests start each case on an empty store). */
    public static synchronized void reset() {
        try (Statement st = connection().createStatement()) {
            connection.setAutoCommit(true);
            st.execute("DROP ALL OBJECTS");
            runSchema(connection);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void runSchema(Connection c) throws SQLException {
        for (String res : listResources("schema/", ".sql")) {
            String text = read(res);
            try (Statement st = c.createStatement()) {
                for (String stmt : text.split(";\\s*(\\r?\\n|$)")) {
                    String s = stmt.replaceAll("(?m)^\\s*--.*$", "").trim();
                    if (!s.isEmpty()) {
                        st.execute(s);
                    }
                }
            }
        }
    }

    public static String read(String resource) {
        try (InputStream in = Store.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IllegalArgumentException("no resource " + resource);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The resources on the class path under a folder (e.g. "schema/") whose names end with the suffix, sorted. */
    public static List<String> listResources(String folder, String suffix) {
        TreeSet<String> found = new TreeSet<>();
        try {
            Enumeration<URL> roots = Store.class.getClassLoader().getResources(folder);
            for (URL url : Collections.list(roots)) {
                if ("file".equals(url.getProtocol())) {
                    File[] files = new File(url.toURI()).listFiles();
                    if (files != null) {
                        for (File f : files) {
                            if (f.getName().endsWith(suffix)) {
                                found.add(folder + f.getName());
                            }
                        }
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarURLConnection conn = (JarURLConnection) url.openConnection();
                    conn.setUseCaches(false);
                    try (JarFile jar = conn.getJarFile()) {
                        for (JarEntry e : Collections.list(jar.entries())) {
                            String n = e.getName();
                            if (n.startsWith(folder) && n.endsWith(suffix) && n.indexOf('/', folder.length()) < 0) {
                                found.add(n);
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return new ArrayList<>(found);
    }
}
