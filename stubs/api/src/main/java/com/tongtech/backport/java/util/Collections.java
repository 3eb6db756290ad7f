/* Stand-in (host platform): a library class served by no registry (a backport of java.util): the empty map. */
package com.tongtech.backport.java.util;

import java.util.Map;

public class Collections {

    public static <K, V> Map<K, V> emptyMap() {
        return java.util.Collections.emptyMap();
    }
}
