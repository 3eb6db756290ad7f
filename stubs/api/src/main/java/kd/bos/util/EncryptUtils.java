/*
 * Stand-in (host platform): decryption of texts the platform hands out encrypted (e.g. image keys of
 * a form). The stand-in's encrypted form is "enc:" followed by the Base64 of the UTF-8 text; any other
 * text is no cipher text and makes decrypt throw, as the platform's does (callers then keep the text).
 */
package kd.bos.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class EncryptUtils {

    private static final String PREFIX = "enc:";

    public static String decrypt(String text) {
        if (text == null || !text.startsWith(PREFIX)) {
            throw new IllegalArgumentException("not an encrypted text");
        }
        return new String(Base64.getDecoder().decode(text.substring(PREFIX.length())), StandardCharsets.UTF_8);
    }
}
