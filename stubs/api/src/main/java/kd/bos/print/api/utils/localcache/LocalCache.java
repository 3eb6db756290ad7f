/*
 * Stand-in (print engine): a small in-memory cache of one JVM. An entry expires timeout seconds after
 * it was put; beyond maxSize entries the least recently used one is dropped.
 */
package kd.bos.print.api.utils.localcache;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocalCache<V> {

    private final long timeoutMillis;
    private final Map<String, Object[]> entries;

    public LocalCache(long timeoutSeconds, int maxSize) {
        this.timeoutMillis = timeoutSeconds * 1000L;
        this.entries = new LinkedHashMap<String, Object[]>(16, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Object[]> eldest) {
                return size() > maxSize;
            }
        };
    }

    @SuppressWarnings("unchecked")
    public synchronized V get(String key) {
        Object[] entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        if (timeoutMillis > 0 && System.currentTimeMillis() > (Long) entry[1]) {
            entries.remove(key);
            return null;
        }
        return (V) entry[0];
    }

    public synchronized void put(String key, V value) {
        entries.put(key, new Object[] {value, System.currentTimeMillis() + timeoutMillis});
    }
}
