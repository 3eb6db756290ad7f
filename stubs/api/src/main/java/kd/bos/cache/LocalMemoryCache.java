/*
 * Stand-in (host platform): a cache of objects in this process's memory (kept as they are, not
 * serialized). A value lives for the configured timeout (seconds; 0: for ever); beyond the configured
 * size the least recently used value goes.
 */
package kd.bos.cache;

import java.util.LinkedHashMap;
import java.util.Map;

public class LocalMemoryCache {

    private final long timeoutMillis;
    private final int maxSize;
    private final Map<String, Object[]> values;

    public LocalMemoryCache(CacheConfigInfo config) {
        this.timeoutMillis = config == null ? 0 : config.getTimeout() * 1000L;
        this.maxSize = config == null ? 0 : config.getMaxMemSize();
        this.values = new LinkedHashMap<String, Object[]>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Object[]> eldest) {
                return maxSize > 0 && size() > maxSize;
            }
        };
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> T get(String key) {
        Object[] entry = values.get(key);
        if (entry == null) {
            return null;
        }
        if ((Long) entry[1] < System.currentTimeMillis()) {
            values.remove(key);
            return null;
        }
        return (T) entry[0];
    }

    public synchronized void put(String key, Object value) {
        values.put(key, new Object[]{value, timeoutMillis > 0 ? System.currentTimeMillis() + timeoutMillis : Long.MAX_VALUE});
    }

    public synchronized void remove(String key) {
        values.remove(key);
    }
}
