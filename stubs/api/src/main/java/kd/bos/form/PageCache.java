/* Stand-in (host platform): the page cache of one view, kept in memory. */
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

public class PageCache implements IPageCache {
    private final Map<String, String> values = new HashMap<>();

    @Override
    public String get(String key) {
        return values.get(key);
    }

    @Override
    public void put(String key, String value) {
        values.put(key, value);
    }

    @Override
    public void remove(String key) {
        values.remove(key);
    }

    @Override
    public String getBigObject(String key) {
        return values.get("$big." + key);
    }

    @Override
    public void putBigObject(String key, String value) {
        values.put("$big." + key, value);
    }

    @Override
    public void removeBigObject(String key) {
        values.remove("$big." + key);
    }
}
