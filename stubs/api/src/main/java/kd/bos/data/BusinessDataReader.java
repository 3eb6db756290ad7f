/* Stand-in (host platform): reads entities of an ORM type (entity definitions or mapped beans) by id. */
package kd.bos.data;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.host.orm.Definitions;
import kd.bos.host.orm.Orm;
import kd.bos.orm.query.QFilter;

public class BusinessDataReader {

    @SuppressWarnings("unchecked")
    public static <T> T read(Object pk, IDataEntityType type, Boolean loadReferenceData) {
        // loadReferenceData is ignored here, whereas on the platform it chooses whether referenced
        // data is loaded as well.
        Object[] found = Orm.load(type, new Object[]{pk});
        return found.length == 0 ? null : (T) found[0];
    }

    public static Object[] load(Object[] pks, IDataEntityType type) {
        return Orm.load(type, pks);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, QFilter[] filters) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject o : Orm.find(entity, filters)) {
            map.put(o.getPkValue(), o);
        }
        return map;
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, IDataEntityType type) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        IDataEntityType full = Definitions.exists(type.getName()) ? Definitions.type(type.getName()) : type;
        for (Object o : Orm.load(full, pks)) {
            map.put(((DynamicObject) o).getPkValue(), (DynamicObject) o);
        }
        return map;
    }
}
