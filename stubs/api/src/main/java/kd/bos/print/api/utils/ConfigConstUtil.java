/*
 * Stand-in (print engine): the engine's settings, read from kd.bos.host.Settings on each call.
 *   print.useSimpleDs     (default true)  - build designer data sources with the simple builders
 *   print.oldPrintClose   (default false) - old-style templates are switched off
 *   print.showStackTrace  (default false) - print errors go to the user as they are, not wrapped
 */
package kd.bos.print.api.utils;

import kd.bos.host.Settings;

public final class ConfigConstUtil {

    private ConfigConstUtil() {
    }

    public static boolean isUseSimpleDs() {
        return Settings.getBoolean("print.useSimpleDs", true);
    }

    public static boolean isOldPrintClose() {
        return Settings.getBoolean("print.oldPrintClose", false);
    }

    public static boolean isShowStackTrace() {
        return Settings.getBoolean("print.showStackTrace", false);
    }
}
