/* Stand-in (host platform): the system's time zone, from the setting "timezone" (default: the JVM's, in which the database keeps its times). */
package kd.bos.service;

import java.util.TimeZone;

import kd.bos.host.Settings;

public class KDDateUtils {

    public static TimeZone getSysTimeZone() {
        String id = Settings.get("timezone", null);
        return id == null ? TimeZone.getDefault() : TimeZone.getTimeZone(id);
    }
}
