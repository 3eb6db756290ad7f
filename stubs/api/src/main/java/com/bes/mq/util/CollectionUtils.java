/* Stand-in (host platform): a library class served by no registry (message-queue utilities): whether a collection is empty. */
package com.bes.mq.util;

import java.util.Collection;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
