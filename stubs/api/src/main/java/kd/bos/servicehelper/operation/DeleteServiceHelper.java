/* Stand-in (host platform): deletes business entities that a filter finds; returns how many. */
package kd.bos.servicehelper.operation;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.orm.Definitions;
import kd.bos.host.orm.Orm;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    public static int delete(String entity, QFilter[] filters) {
        List<DynamicObject> found = Orm.find(entity, filters);
        Orm.delete(Definitions.type(entity), found.stream().map(DynamicObject::getPkValue).toArray());
        return found.size();
    }

    public static void delete(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type, Object[] pks) {
        Orm.delete(type, pks);
    }
}
