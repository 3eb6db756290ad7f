/*
 * Stand-in (host platform): the privacy (data masking) rules. The setting "privacy.fields" lists the
 * masked fields as "<entity>.<field>" (comma-separated; an entry's field under the entry's name);
 * privacy is on when it lists any. A masked value keeps its first and last character, the others are "*".
 */
package kd.bos.servicehelper.privacy;

import kd.bos.host.Settings;

public class PrivacyServiceHelper {

    public static boolean isEnablePrivacy() {
        return !Settings.get("privacy.fields", "").trim().isEmpty();
    }

    /** The masked value of a field of an entity, or null when no rule masks the field. */
    public static String desensitize(String entity, String field, String value) {
        boolean masked = Settings.getList("privacy.fields", "").contains(entity + "." + field);
        if (!masked || value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value);
        for (int i = 1; i < sb.length() - 1; i++) {
            sb.setCharAt(i, '*');
        }
        return sb.toString();
    }
}
