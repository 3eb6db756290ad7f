/* Stand-in (host platform): reads and creates business entities of the entity definitions through the stand-in's ORM. */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.host.orm.Definitions;
import kd.bos.host.orm.Orm;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(Definitions.type(entity));
    }

    /**
     * A registered definition of the same name replaces the given type, so a narrowed type still
     * loads every property in this stub, unlike the platform, which loads only that type's
     * properties.
     */
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        DynamicObjectType full = Definitions.exists(type.getName()) ? Definitions.type(type.getName()) : type;
        return Arrays.stream(Orm.load(full, pks)).toArray(DynamicObject[]::new);
    }

    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        return load(entity, selectProperties, filters, null);
    }

    /**
     * This stub ignores selectProperties and loads every property, unlike the platform, which
     * loads only the named ones.
     */
    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters, String orderBy) {
        List<DynamicObject> found = Orm.find(entity, filters);
        if (orderBy != null && !orderBy.isBlank()) {
            List<DynamicObject> sorted = new ArrayList<>();
            for (DynamicObject row : Orm.query(entity, "id", filters, orderBy, 0)) {
                for (DynamicObject o : found) {
                    if (String.valueOf(o.getPkValue()).equals(String.valueOf(row.get("id"))) && !sorted.contains(o)) {
                        sorted.add(o);
                    }
                }
            }
            found = sorted;
        }
        return found.toArray(new DynamicObject[0]);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        DynamicObject[] found = load(new Object[]{pk}, Definitions.type(entity));
        return found.length == 0 ? null : found[0];
    }

    public static DynamicObject loadSingle(Object pk, String entity, String selectProperties) {
        return loadSingle(pk, entity);
    }

    public static DynamicObject loadSingle(String entity, String selectProperties, QFilter[] filters) {
        DynamicObject[] found = load(entity, selectProperties, filters);
        return found.length == 0 ? null : found[0];
    }

    public static DynamicObject loadSingle(String entity, QFilter[] filters) {
        return loadSingle(entity, null, filters);
    }

    /**
     * The FromCache methods in this stub read the store on each call and keep no cache.
     */
    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return loadSingle(pk, entity);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity, String selectProperties) {
        return loadSingle(pk, entity);
    }

    public static DynamicObject loadSingleFromCache(String entity, String selectProperties, QFilter[] filters) {
        return loadSingle(entity, selectProperties, filters);
    }

    public static DynamicObject loadSingleFromCache(String entity, QFilter[] filters) {
        return loadSingle(entity, null, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, QFilter[] filters) {
        return loadFromCache(entity, null, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectProperties, QFilter[] filters) {
        return toMap(load(entity, selectProperties, filters));
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectProperties, QFilter[] filters, String orderBy) {
        return toMap(load(entity, selectProperties, filters, orderBy));
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entity) {
        return toMap(load(pks, Definitions.type(entity)));
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, DynamicObjectType type) {
        return toMap(load(pks, type));
    }

    private static Map<Object, DynamicObject> toMap(DynamicObject[] objs) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject o : objs) {
            map.put(o.getPkValue(), o);
        }
        return map;
    }
}
