/* Stand-in (host platform): argument checks. */
package kd.bos.entity.plugin.support.util;

public class Assert {

    public static void isTrue(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
