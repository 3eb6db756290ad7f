/*
 * Stand-in (host platform): the distributed cache that is shared by all sessions, held in this
 * process. Values are text, as the platform's cache stores them. A key may hold a text, or be a hash
 * (type) of fields with texts; every key lives for the timeout (seconds) of its last write.
 */
package kd.bos.cache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {

    private final Map<String, Object> values = new ConcurrentHashMap<>();
    private final Map<String, Long> expires = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        Object v = live(key);
        return v instanceof Map ? null : (T) v;
    }

    public String get(String type, String key) {
        Map<String, String> hash = hash(type, false);
        return hash == null ? null : hash.get(key);
    }

    public Map<String, String> getAll(String type) {
        Map<String, String> hash = hash(type, false);
        return hash == null ? new LinkedHashMap<>() : new LinkedHashMap<>(hash);
    }

    public void put(String key, String value, int timeout) {
        values.put(key, value);
        touch(key, timeout);
    }

    public void put(String type, String key, String value, int timeout) {
        synchronized (values) {
            hash(type, true).put(key, value);
            touch(type, timeout);
        }
    }

    public void put(String type, Map<String, String> keyValues, int timeout) {
        synchronized (values) {
            hash(type, true).putAll(keyValues);
            touch(type, timeout);
        }
    }

    public void remove(String key) {
        values.remove(key);
        expires.remove(key);
    }

    public void remove(String type, String key) {
        remove(type, new String[]{key});
    }

    public void remove(String type, String[] keys) {
        synchronized (values) {
            Map<String, String> hash = hash(type, false);
            if (hash != null) {
                for (String k : keys) {
                    hash.remove(k);
                }
            }
        }
    }

    private Object live(String key) {
        Long until = expires.get(key);
        if (until != null && until < System.currentTimeMillis()) {
            remove(key);
        }
        return values.get(key);
    }

    @SuppressWarnings("unchecked")
    private Map<String, String> hash(String type, boolean create) {
        Object v = live(type);
        if (!(v instanceof Map)) {
            if (!create) {
                return null;
            }
            v = new ConcurrentHashMap<String, String>();
            values.put(type, v);
        }
        return (Map<String, String>) v;
    }

    private void touch(String key, int timeout) {
        if (timeout > 0) {
            expires.put(key, System.currentTimeMillis() + timeout * 1000L);
        } else {
            expires.remove(key);
        }
    }
}
