/* Stand-in (host platform): text utilities; blank checks take any value (its text, null being blank). */
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static String defaultString(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static boolean isNumeric(String value) {
        return org.apache.commons.lang.StringUtils.isNumeric(value);
    }

    public static String join(Object[] array, String separator) {
        return org.apache.commons.lang.StringUtils.join(array, separator);
    }

    public static String substringAfter(String value, String separator) {
        return org.apache.commons.lang.StringUtils.substringAfter(value, separator);
    }

    public static String substringBefore(String value, String separator) {
        return org.apache.commons.lang.StringUtils.substringBefore(value, separator);
    }
}
