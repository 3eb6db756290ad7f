/*
 * Stand-in (host platform): a DynamicObject to a map (or JSON) and back: plain values as they are,
 * references as their id, multi-language texts as a map of languages (when full) or the current text,
 * entries and multi-select rows as lists of maps.
 */
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DcJsonSerializer {
    private final DynamicObjectSerializationBinder binder;
    private boolean localeValueFull;

    public DcJsonSerializer(DynamicObjectSerializationBinder binder) {
        this.binder = binder;
    }

    public void setIsLocaleValueFull(boolean full) {
        this.localeValueFull = full;
    }

    public Map<String, Object> serializeToMap(DynamicObject obj, Object option) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (IDataEntityProperty p : obj.getDynamicObjectType().getProperties()) {
            if (binder.isOnlyDbProperty() && p.isDbIgnore()) {
                continue;
            }
            Object v;
            if (p instanceof DynamicCollectionProperty) {
                List<Object> rows = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) obj.get(p)) {
                    rows.add(serializeToMap(row, option));
                }
                v = rows;
            } else if (p instanceof DynamicComplexProperty) {
                v = ((DynamicComplexProperty) p).getRefId(obj);
            } else {
                v = obj.get(p);
                if (v instanceof ILocaleString && !localeValueFull) {
                    v = ((ILocaleString) v).getLocaleValue();
                }
            }
            map.put(p.getName(), v);
        }
        return map;
    }

    public String serializeToString(DynamicObject obj, Object option) {
        return JSON.toJSONString(serializeToMap(obj, option));
    }

    public Object deserializeFromString(String json, Object option) {
        return fromMap(JSON.parseObject(json), binder.getType());
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject fromMap(Map<String, Object> map, DynamicObjectType type) {
        DynamicObject obj = new DynamicObject(type);
        for (IDataEntityProperty p : type.getProperties()) {
            if (!map.containsKey(p.getName())) {
                continue;
            }
            Object v = map.get(p.getName());
            if (p instanceof DynamicCollectionProperty) {
                DynamicObjectCollection rows = (DynamicObjectCollection) obj.get(p);
                DynamicObjectType item = ((DynamicCollectionProperty) p).getDynamicCollectionItemPropertyType();
                for (Object row : v instanceof List ? (List<Object>) v : List.of()) {
                    rows.add(fromMap((Map<String, Object>) row, item));
                }
            } else {
                obj.set(p, v);
            }
        }
        return obj;
    }
}
