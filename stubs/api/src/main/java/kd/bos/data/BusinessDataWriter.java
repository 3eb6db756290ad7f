/* Stand-in (host platform): writes and deletes entities of an ORM type (entity definitions or mapped beans). */
package kd.bos.data;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.host.orm.Definitions;
import kd.bos.host.orm.Orm;
import kd.bos.orm.query.QFilter;

public class BusinessDataWriter {

    public static Object[] save(IDataEntityType type, Object[] entities) {
        Orm.save(type, entities);
        return entities;
    }

    public static void delete(IDataEntityType type, Object[] pks) {
        Orm.delete(type, pks);
    }

    public static void delete(String entity, QFilter[] filters) {
        Object[] ids = Orm.find(entity, filters).stream().map(DynamicObject::getPkValue).toArray();
        Orm.delete(Definitions.type(entity), ids);
    }
}
